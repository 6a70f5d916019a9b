/*
 * Builds the dashboard screen state from sales metrics, products with their batches, expenses,
 * settings and sync status, and exposes it as one StateFlow. The selected range and the optional
 * custom bounds feed a chain that resolves start and end bounds, either from the custom pair or
 * from calculateTimeRange, and then queries the repositories for that window. Sync state and last
 * sync time are merged in after the data, so a sync in progress shows even while the figures stay
 * the same. Creation starts this collection and may start a sync; logExpense and syncNow each
 * launch their work in viewModelScope.
 */
package com.bridelix.app.ui.screens.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bridelix.app.data.local.repository.ExpenseRepository
import com.bridelix.app.data.local.repository.ProductRepository
import com.bridelix.app.data.local.repository.SaleRepository
import com.bridelix.app.data.local.repository.SettingsRepository
import com.bridelix.app.data.sync.SyncState
import com.bridelix.app.data.sync.TursoSyncManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val saleRepository: SaleRepository,
    private val productRepository: ProductRepository,
    private val expenseRepository: ExpenseRepository,
    private val settingsRepository: SettingsRepository,
    private val tursoSyncManager: TursoSyncManager
) : ViewModel() {

    private val _selectedRange = MutableStateFlow(DashboardDateRange.TODAY)
    /**
     * Stays null until setCustomDateRange runs; if CUSTOM is selected through setDateRange with no
     * pair stored, the range falls back to calculateTimeRange(CUSTOM).
     */
    private val _customRange = MutableStateFlow<Pair<Long, Long>?>(null)

    private val _uiState = MutableStateFlow(DashboardUiState())
    val uiState = _uiState.asStateFlow()

    init {
        // Collection starts before any sync is launched, so the isSyncing flag from that sync
        // reaches the UI state.
        loadDashboardData()
        
        // Trigger a sync on creation if the last sync is older than 5 minutes
        val currentTime = System.currentTimeMillis()
        val lastSync = tursoSyncManager.lastSyncTime.value
        val cooldownMs = 5 * 60 * 1000L // 5 minutes
        // Example: a last sync four minutes ago gives 240000 ms, which is not above 300000, so no
        // sync starts.
        if (currentTime - lastSync > cooldownMs) {
            syncNow()
        }
    }

    /**
     * A StateFlow skips a value equal to its current one, so picking the same range again does not
     * restart the queries.
     */
    fun setDateRange(range: DashboardDateRange) {
        _selectedRange.value = range
    }

    fun setCustomDateRange(startMillis: Long, endMillis: Long) {
        // The pair is stored before the range switches, so a combine emission in between still
        // carries the old range and ignores the pair.
        _customRange.value = Pair(startMillis, endMillis)
        _selectedRange.value = DashboardDateRange.CUSTOM
    }

    private fun loadDashboardData() {
        viewModelScope.launch {
            // flatMapLatest cancels the previous repository queries whenever the range or custom
            // pair changes, so only the newest window feeds the state.
            _selectedRange.combine(_customRange) { range, custom ->
                Pair(range, custom)
            }.flatMapLatest { (range, custom) ->
                // Determine actual boundaries
                val (startBoundary, endBoundary) = if (range == DashboardDateRange.CUSTOM && custom != null) {
                    custom
                } else {
                    calculateTimeRange(range)
                }

                val dateLabel = if (range == DashboardDateRange.CUSTOM && custom != null) {
                    // The label shows the day number and short month name of both ends, following
                    // the device locale.
                    val sdf = SimpleDateFormat("dd MMM", Locale.getDefault())
                    "${sdf.format(Date(custom.first))} - ${sdf.format(Date(custom.second))}"
                } else {
                    null
                }

                combine(
                    saleRepository.getMetricsForRange(startBoundary, endBoundary),
                    productRepository.getAllProductsWithBatches(),
                    expenseRepository.getExpensesBetween(startBoundary, endBoundary),
                    settingsRepository.getSettingsFlow()
                ) { metrics, allProductsWithBatches, expenses, settings ->
                    // Count products at or below the low-stock threshold
                    val lowStockLimit = settings?.defaultLowStockThreshold ?: 10
                    // The comparison is inclusive: with the default limit of 10, a product holding
                    // exactly 10 units counts as low stock.
                    val lowStockCount = allProductsWithBatches.count { it.totalStock <= lowStockLimit }
                    
                    // Calculate expiring-soon batches
                    val alertWindowDays = settings?.expiryAlertWindowDays ?: 60
                    // With the default 60 days this adds 5,184,000,000 ms to the current time,
                    // which is read each time the combined flows emit. Batches that have already
                    // expired also pass the check below, but only those with quantity above zero
                    // count.
                    val thresholdTimestamp = System.currentTimeMillis() + (alertWindowDays.toLong() * 24 * 60 * 60 * 1000L)
                    val expiringSoonCount = allProductsWithBatches.sumOf { product ->
                        product.batches.count { it.quantity > 0 && it.expiryDate <= thresholdTimestamp }
                    }

                    // Calculate expense metrics
                    val totalExpensesSum = expenses.sumOf { it.amount }
                    val cashExpensesSum = expenses.filter { it.paymentMethod == com.bridelix.app.data.local.entity.PaymentMethod.CASH }.sumOf { it.amount }
                    
                    // Expected cash in drawer = Cash Sales (cashTotal) - Cash Expenses, never below zero
                    val cashSalesTotal = metrics.cashTotal
                    // Example: cash sales of 500 and cash expenses of 700 give -200, which is
                    // shown as 0.
                    val expectedCashInDrawer = (cashSalesTotal - cashExpensesSum).coerceAtLeast(0.0)

                    DashboardUiState(
                        selectedDateRange = range,
                        customStartTimestamp = if (range == DashboardDateRange.CUSTOM) startBoundary else null,
                        customEndTimestamp = if (range == DashboardDateRange.CUSTOM) endBoundary else null,
                        customRangeLabel = dateLabel,
                        rangeMetrics = metrics,
                        expensesTotal = totalExpensesSum,
                        cashExpenses = cashExpensesSum,
                        cashSales = cashSalesTotal,
                        expectedCashInDrawer = expectedCashInDrawer,
                        lowStockCount = lowStockCount,
                        expiringSoonCount = expiringSoonCount,
                        currencySymbol = settings?.currencySymbol ?: "₹",
                        userRole = settings?.loggedInUserRole ?: "SUPER_ADMIN"
                    )
                }
            }.flowOn(Dispatchers.IO).combine(tursoSyncManager.syncState.combine(tursoSyncManager.lastSyncTime, ::Pair)) { state, (syncState, lastSyncTime) ->
                // Attach the sync status, which follows each sync even while the data stays the same
                state.copy(
                    isSyncing = syncState == SyncState.SYNCING,
                    lastSyncTime = lastSyncTime
                )
            }.collect { state ->
                _uiState.value = state
            }
        }
    }

    /**
     * Bounds are inclusive and based on local midnight from the default Calendar. Every range
     * except ALL_TIME and CUSTOM ends at the last millisecond of today.
     */
    internal fun calculateTimeRange(range: DashboardDateRange): Pair<Long, Long> {
        val now = System.currentTimeMillis()
        val calendar = Calendar.getInstance()

        // Truncates the current time to local midnight; startOfDay clones this calendar, so other
        // day starts are counted from this point.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        val startOfToday = calendar.timeInMillis
        // Other midnights come from the calendar, so a day next to a daylight-saving change keeps
        // its real length.
        fun startOfDay(daysFromToday: Int) = (calendar.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, daysFromToday) }.timeInMillis
        // Bounds are inclusive: today ends one millisecond before tomorrow's midnight.
        val endOfToday = startOfDay(1) - 1L

        return when (range) {
            DashboardDateRange.TODAY -> Pair(startOfToday, endOfToday)
            DashboardDateRange.YESTERDAY -> {
                val startOfYesterday = startOfDay(-1)
                val endOfYesterday = startOfToday - 1L
                Pair(startOfYesterday, endOfYesterday)
            }
            DashboardDateRange.THIS_WEEK -> {
                // Six days back plus today spans seven calendar days.
                val startOfWeek = startOfDay(-6) // Last 7 days
                Pair(startOfWeek, endOfToday)
            }
            DashboardDateRange.THIS_MONTH -> {
                // This changes the shared calendar, which is safe only because endOfToday was
                // computed from a clone before this line.
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                val startOfMonth = calendar.timeInMillis
                Pair(startOfMonth, endOfToday)
            }
            DashboardDateRange.CUSTOM, DashboardDateRange.ALL_TIME -> {
                // Runs from the epoch to one day past now. CUSTOM only gets here when no custom
                // pair is stored.
                Pair(0L, now + (24 * 60 * 60 * 1000L))
            }
        }
    }

    fun logExpense(
        category: com.bridelix.app.data.local.entity.ExpenseCategory,
        title: String,
        amount: Double,
        paymentMethod: com.bridelix.app.data.local.entity.PaymentMethod,
        notes: String?
    ) {
        viewModelScope.launch {
            // The expense is written in a coroutine, and the caller gets no result or error back.
            expenseRepository.logExpense(category, title, amount, paymentMethod, notes)
        }
    }

    fun syncNow() {
        viewModelScope.launch {
            // Every call starts a new coroutine; nothing here stops two syncs from running at
            // once.
            tursoSyncManager.performTursoSync()
        }
    }
}
