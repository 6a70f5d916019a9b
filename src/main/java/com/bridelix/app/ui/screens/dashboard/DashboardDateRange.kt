package com.bridelix.app.ui.screens.dashboard

/**
 * Represents the date range for dashboard metrics.
 */
enum class DashboardDateRange(val displayName: String) {
    TODAY("Today"),
    YESTERDAY("Yesterday"),
    /**
     * Users see the label "7 Days", not the constant name.
     */
    THIS_WEEK("7 Days"),
    THIS_MONTH("This Month"),
    CUSTOM("Custom"),
    ALL_TIME("All Time")
}
