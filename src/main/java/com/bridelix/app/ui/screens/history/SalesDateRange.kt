/*
 * Preset and custom date windows for sales history, each with a display label.
 */
package com.bridelix.app.ui.screens.history

enum class SalesDateRange(val displayName: String) {
    TODAY("Today"),
    YESTERDAY("Yesterday"),
    THIS_WEEK("7 Days"),
    THIS_MONTH("This Month"),
    CUSTOM("Custom"),
    ALL_TIME("All Time")
}
