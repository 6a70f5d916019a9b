/*
 * Immutable state for the reports screen, pairing daily and monthly revenue metrics with expense
 * totals and the net profit left after expenses.
 */
package com.bridelix.app.ui.screens.reports

import com.bridelix.app.data.local.dao.RevenueMetrics
import com.bridelix.app.data.local.entity.ExpenseEntity

/**
 * Defaults are all-zero metrics and totals, no recent expenses, and the rupee symbol.
 */
data class ReportsUiState(
    val dailyMetrics: RevenueMetrics = RevenueMetrics(0,0.0,0.0,0.0,0.0,0.0,0.0),
    val monthlyMetrics: RevenueMetrics = RevenueMetrics(0,0.0,0.0,0.0,0.0,0.0,0.0),
    val dailyExpenses: Double = 0.0,
    val monthlyExpenses: Double = 0.0,
    val dailyRealNetProfit: Double = 0.0,
    val monthlyRealNetProfit: Double = 0.0,
    val recentExpenses: List<ExpenseEntity> = emptyList(),
    val currencySymbol: String = "₹",
    val userRole: String = "SUPER_ADMIN"
)
