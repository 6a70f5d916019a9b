/*
 * Holds the state for the sales history screen. The selected range and the custom bounds are
 * combined to choose a repository query, and its results are pushed into salesList until the
 * selection changes again. setCustomDateRange stores the bounds before switching to CUSTOM.
 * Pending sales and store settings are shared as soon as the view model is created. Detail
 * selection and tab index are plain holders, and the cancel and settle actions start repository
 * calls in viewModelScope.
 */
package com.bridelix.app.ui.screens.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bridelix.app.data.local.dao.SaleWithItems
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import com.bridelix.app.data.local.repository.SaleRepository
import com.bridelix.app.data.local.repository.SettingsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

@HiltViewModel
class SalesHistoryViewModel @Inject constructor(
    private val saleRepository: SaleRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    /**
     * filterNotNull skips null emissions, so the default StoreSettingsEntity stays in place until
     * a real settings value arrives.
     */
    val storeSettings: StateFlow<StoreSettingsEntity> = settingsRepository.getSettingsFlow()
        .filterNotNull()
        .stateIn(
            scope = viewModelScope,
            started = kotlinx.coroutines.flow.SharingStarted.Eagerly,
            initialValue = StoreSettingsEntity()
        )

    /**
     * Starts at ALL_TIME, so the first load started from init queries getAllSales.
     */
    private val _selectedRange = MutableStateFlow(SalesDateRange.ALL_TIME)
    val selectedRange: StateFlow<SalesDateRange> = _selectedRange.asStateFlow()

    /**
     * Stays null until setCustomDateRange runs. While it is null, CUSTOM falls back to
     * calculateTimeRange, which returns 0 up to one day past now.
     */
    private val _customRange = MutableStateFlow<Pair<Long, Long>?>(null)
    val customRange: StateFlow<Pair<Long, Long>?> = _customRange.asStateFlow()

    /**
     * Holds a label such as "05 Mar - 12 Mar". It is formatted with the default time zone.
     */
    private val _customRangeLabel = MutableStateFlow<String?>(null)
    val customRangeLabel: StateFlow<String?> = _customRangeLabel.asStateFlow()

    private val _salesList = MutableStateFlow<List<SaleWithItems>>(emptyList())
    val salesList: StateFlow<List<SaleWithItems>> = _salesList.asStateFlow()

    /**
     * flowOn moves the repository flow to IO. Eagerly keeps collecting for the whole life of the
     * view model.
     */
    val pendingSales: StateFlow<List<SaleWithItems>> = saleRepository.getAllPendingSales()
        .flowOn(Dispatchers.IO)
        .stateIn(
            scope = viewModelScope,
            started = kotlinx.coroutines.flow.SharingStarted.Eagerly,
            initialValue = emptyList()
        )

    private val _selectedSale = MutableStateFlow<SaleWithItems?>(null)
    val selectedSale: StateFlow<SaleWithItems?> = _selectedSale.asStateFlow()

    /**
     * Holds the index exactly as passed, with no range check.
     */
    private val _selectedTab = MutableStateFlow(0)
    val selectedTab: StateFlow<Int> = _selectedTab.asStateFlow()

    init {
        loadSalesHistory()
    }

    fun setDateRange(range: SalesDateRange) {
        _selectedRange.value = range
    }

    /**
     * The range is switched last, so by the time CUSTOM is emitted the new bounds are already in
     * place. Locale.US keeps the month abbreviations in English.
     */
    fun setCustomDateRange(startMillis: Long, endMillis: Long) {
        _customRange.value = Pair(startMillis, endMillis)
        val sdf = java.text.SimpleDateFormat("dd MMM", java.util.Locale.US)
        _customRangeLabel.value = "${sdf.format(java.util.Date(startMillis))} - ${sdf.format(java.util.Date(endMillis))}"
        _selectedRange.value = SalesDateRange.CUSTOM
    }

    private fun loadSalesHistory() {
        viewModelScope.launch {
            // combine re-emits on a change to either flow. transformLatest cancels the previous
            // repository flow, so results for an old selection cannot overwrite newer ones.
            combine(_selectedRange, _customRange) { range, custom -> range to custom }
                .transformLatest { (range, custom) ->
                    val flow = if (range == SalesDateRange.ALL_TIME) {
                        saleRepository.getAllSales()
                    } else {
                        // CUSTOM without stored bounds takes the calculateTimeRange fallback.
                        val timeRange = if (range == SalesDateRange.CUSTOM && custom != null) {
                            custom
                        } else {
                            calculateTimeRange(range)
                        }
                        saleRepository.getSalesInRange(timeRange.first, timeRange.second)
                    }
                    // Forwards every update from the database query until the next selection
                    // cancels it.
                    emitAll(flow)
                }
                .flowOn(Dispatchers.IO)
                .collect { sales ->
                    _salesList.value = sales
                }
        }
    }

    /**
     * Returns inclusive start and end epoch milliseconds in the device's default time zone.
     */
    private fun calculateTimeRange(range: SalesDateRange): Pair<Long, Long> {
        val now = System.currentTimeMillis()
        val calendar = Calendar.getInstance()

        // Reset to today's midnight start
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val startOfToday = calendar.timeInMillis
        // Other midnights come from the calendar, so a day next to a daylight-saving change keeps
        // its real length.
        fun startOfDay(daysFromToday: Int) = (calendar.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, daysFromToday) }.timeInMillis
        // Tomorrow's midnight less 1 gives an inclusive end at 23:59:59.999.
        val endOfToday = startOfDay(1) - 1L // Today end

        return when (range) {
            SalesDateRange.TODAY -> {
                Pair(startOfToday, endOfToday)
            }
            SalesDateRange.YESTERDAY -> {
                val startOfYesterday = startOfDay(-1)
                val endOfYesterday = startOfToday - 1L
                Pair(startOfYesterday, endOfYesterday)
            }
            SalesDateRange.THIS_WEEK -> {
                // Last 7 days including today (Today and 6 days before)
                val startOfWeek = startOfDay(-6)
                Pair(startOfWeek, endOfToday)
            }
            SalesDateRange.THIS_MONTH -> {
                // Start of current month
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                val startOfMonth = calendar.timeInMillis
                Pair(startOfMonth, endOfToday)
            }
            SalesDateRange.CUSTOM, SalesDateRange.ALL_TIME -> {
                // The fallback runs from 0 to now plus 86,400,000 ms, one day ahead.
                Pair(0L, now + 86400000L)
            }
        }
    }

    fun setSelectedTab(index: Int) {
        _selectedTab.value = index
    }

    fun openSaleDetails(sale: SaleWithItems) {
        _selectedSale.value = sale
    }

    fun closeSaleDetails() {
        _selectedSale.value = null
    }

    fun cancelRefundSale(saleId: Long) {
        viewModelScope.launch {
            // The details close only after cancelSale returns.
            saleRepository.cancelSale(saleId)
            closeSaleDetails()
        }
    }

    fun settlePendingSale(saleId: Long, amountPaid: Double, method: com.bridelix.app.data.local.entity.PaymentMethod) {
        viewModelScope.launch {
            try {
                // Exceptions are caught and only printed. Nothing in this class records a failed
                // settlement.
                saleRepository.settlePendingSale(saleId, amountPaid, method)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
