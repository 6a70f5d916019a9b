/*
 * Builds the whole report state by combining five flows: today's sales metrics, the month's sales
 * metrics, the month's expenses, all expenses and the store settings. The date bounds are computed
 * once in init, before the flows are created, and combine rebuilds the state whenever any source
 * emits. The result is shared eagerly in viewModelScope and starts as an empty ReportsUiState,
 * since combine emits only after every source has emitted once.
 */
package com.bridelix.app.ui.screens.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bridelix.app.data.local.repository.ExpenseRepository
import com.bridelix.app.data.local.repository.SaleRepository
import com.bridelix.app.data.local.repository.SettingsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Today's and this month's takings, expenses and real net profit (gross profit less expenses).
 */
@HiltViewModel
class ReportsViewModel @Inject constructor(
    private val saleRepository: SaleRepository,
    private val expenseRepository: ExpenseRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    /**
     * The bounds are fixed when the ViewModel is made: today from local midnight, the month from
     * the 1st, both up to the end of today.
     */
    val uiState: StateFlow<ReportsUiState>

    init {
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val startOfToday = calendar.timeInMillis
        // One day in milliseconds, less one, keeps the range inclusive: the end of today is start
        // + 86,400,000 − 1.
        val endOfToday = startOfToday + 24 * 60 * 60 * 1000L - 1L
        // The calendar still holds midnight, so setting the day to the 1st gives midnight at the
        // start of the month.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val startOfMonth = calendar.timeInMillis

        // Today's expenses come from the month's list filtered by startOfToday, with no separate
        // query. Example: expenses of 200 yesterday and 150 today give daily 150 and monthly 350.
        uiState = combine(
            saleRepository.getMetricsForRange(startOfToday, endOfToday),
            saleRepository.getMetricsForRange(startOfMonth, endOfToday),
            expenseRepository.getExpensesBetween(startOfMonth, endOfToday),
            expenseRepository.getAllExpenses(),
            settingsRepository.getSettingsFlow()
        ) { daily, monthly, monthExpenses, allExpenses, settings ->
            val dailyExpenses = monthExpenses.filter { it.timestamp >= startOfToday }.sumOf { it.amount }
            val monthlyExpenses = monthExpenses.sumOf { it.amount }
            // Real net profit subtracts expenses from gross profit, for example 1000 − 150 = 850,
            // and can go below zero. recentExpenses keeps the first 20 in the order getAllExpenses
            // gives. When settings are missing, the currency falls back to "₹" and the role to
            // SUPER_ADMIN.
            ReportsUiState(
                dailyMetrics = daily,
                monthlyMetrics = monthly,
                dailyExpenses = dailyExpenses,
                monthlyExpenses = monthlyExpenses,
                dailyRealNetProfit = daily.totalProfit - dailyExpenses,
                monthlyRealNetProfit = monthly.totalProfit - monthlyExpenses,
                recentExpenses = allExpenses.take(20),
                currencySymbol = settings?.currencySymbol ?: "₹",
                userRole = settings?.loggedInUserRole ?: "SUPER_ADMIN"
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, ReportsUiState())
    }

    /**
     * Launched in viewModelScope and not awaited; the screen's list changes only through uiState.
     */
    fun deleteExpense(id: Long) {
        viewModelScope.launch {
            expenseRepository.deleteExpense(id)
        }
    }
}
