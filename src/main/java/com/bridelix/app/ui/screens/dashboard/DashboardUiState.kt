/*
 * Holds one immutable snapshot of the dashboard values: the selected range, revenue metrics,
 * expense and cash totals, stock alert counts, user role and sync status.
 */
package com.bridelix.app.ui.screens.dashboard

import com.bridelix.app.data.local.dao.RevenueMetrics

/**
 * With no arguments this starts on the Today range with null custom bounds and label, and a
 * RevenueMetrics built from a zero count and six zero amounts.
 */
data class DashboardUiState(
    val selectedDateRange: DashboardDateRange = DashboardDateRange.TODAY,
    val customStartTimestamp: Long? = null,
    val customEndTimestamp: Long? = null,
    val customRangeLabel: String? = null,
    val rangeMetrics: RevenueMetrics = RevenueMetrics(0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0),
    val expensesTotal: Double = 0.0,
    val cashExpenses: Double = 0.0,
    val cashSales: Double = 0.0,
    val expectedCashInDrawer: Double = 0.0,
    val lowStockCount: Int = 0,
    val expiringSoonCount: Int = 0,
    val currencySymbol: String = "₹",
    val userRole: String = "SUPER_ADMIN",
    val isSyncing: Boolean = false,
    val lastSyncTime: Long = 0L
)
