/*
 * Renders the dashboard row for sales in the selected date range: revenue with its bill count and,
 * for non-cashier roles, gross profit. It reads the shared State on each invocation, so the row
 * recomposes when the role, range or metrics change.
 */
package com.bridelix.app.ui.screens.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bridelix.app.ui.theme.EmeraldAccent

internal class DashboardSalesItem(private val state: State<DashboardUiState>) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The role check ignores case, so "cashier" also counts as a cashier. Any other role
        // string, including an empty one, gets the profit card.
        val isCashier = state.value.userRole.equals("CASHIER", ignoreCase = true)
        // Same label rule as the cash and expenses row: the custom label applies only when the
        // range is CUSTOM and the label is non-null.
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
            // Revenue uses the same Locale.US two-decimal formatting. The subtitle is the raw
            // sales count, for example "3 Bills", with no singular form.
            MetricCard(
                title = "Sales ($rangeLabel)",
                value = "${state.value.currencySymbol}${String.format(java.util.Locale.US, "%.2f", state.value.rangeMetrics.totalRevenue)}",
                subtitle = "${state.value.rangeMetrics.totalSalesCount} Bills",
                icon = Icons.Filled.Payments,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.weight(1f)
            )
            // Profit figures are hidden from cashiers.
            if (!isCashier) {
                // With weight 1f on each card, the two cards share the row equally. When this card
                // is omitted for cashiers, the sales card alone fills the full width.
                MetricCard(
                    title = "Gross Profit",
                    value = "${state.value.currencySymbol}${String.format(java.util.Locale.US, "%.2f", state.value.rangeMetrics.totalProfit)}",
                    subtitle = "Margin ($rangeLabel)",
                    icon = Icons.Filled.AccountBalanceWallet,
                    color = EmeraldAccent,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}
