/*
 * Renders one dashboard list row with two equal-width metric cards: expected cash in the drawer
 * and the expense total for the selected date range. It holds a Compose State of the dashboard UI
 * state and reads its value when invoked, so the row recomposes whenever that state changes.
 */
package com.bridelix.app.ui.screens.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingDown
import androidx.compose.material.icons.filled.Money
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bridelix.app.ui.theme.EmeraldAccent

internal class DashboardCashAndExpensesItem(private val state: State<DashboardUiState>) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The custom label is used only when the custom range is selected and a label is present.
        // In every other case the range's display name is shown.
        val rangeLabel = if (state.value.selectedDateRange == DashboardDateRange.CUSTOM && state.value.customRangeLabel != null) {
            state.value.customRangeLabel ?: "Custom"
        } else {
            state.value.selectedDateRange.displayName
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Amounts are formatted with Locale.US to two decimals, so the decimal separator is a
            // dot on any device locale. For example, 1234.5 is shown as 1234.50 after the currency
            // symbol.
            MetricCard(
                title = "Cash in Drawer",
                value = "${state.value.currencySymbol}${String.format(java.util.Locale.US, "%.2f", state.value.expectedCashInDrawer)}",
                subtitle = "Net After Cash Expenses",
                icon = Icons.Filled.Money,
                color = EmeraldAccent,
                modifier = Modifier.weight(1f)
            )
            // Both cards use weight 1f, so they split the row width evenly after the 12dp gap.
            MetricCard(
                title = "Expenses ($rangeLabel)",
                value = "${state.value.currencySymbol}${String.format(java.util.Locale.US, "%.2f", state.value.expensesTotal)}",
                subtitle = "Distributor & Overheads",
                icon = Icons.AutoMirrored.Filled.TrendingDown,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.weight(1f)
            )
        }
    }
}
