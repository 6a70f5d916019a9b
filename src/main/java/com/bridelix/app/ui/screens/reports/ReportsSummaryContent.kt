/*
 * Renders a monthly summary from the reports UI state as three label-amount rows: revenue,
 * expenses paid and real net profit. Reading state.value here makes Compose redraw this block
 * whenever that State changes.
 */
package com.bridelix.app.ui.screens.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.bridelix.app.ui.theme.EmeraldAccent

/**
 * Declared on ColumnScope, so it can only be called inside a Column, yet it lays out its own
 * padded Column.
 */
@Composable
fun ColumnScope.ReportsSummaryContent(state: State<ReportsUiState>) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "Monthly Cumulative Summary",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        Divider(
            modifier = Modifier.padding(vertical = 4.dp)
        )

        // SpaceBetween across the full width pushes each label to the left edge and its amount to
        // the right edge.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("Month Sales Revenue:")
            // "%.2f" rounds to two decimals in the default locale, so 1234.567 shows as the symbol
            // followed by 1234.57.
            Text("${state.value.currencySymbol}${"%.2f".format(state.value.monthlyMetrics.totalRevenue)}", fontWeight = FontWeight.Bold)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("Month Expenses Paid:")
            // The minus sign is fixed text, so a stored expense of 50.0 displays as "- " plus the
            // symbol and 50.00.
            Text("- ${state.value.currencySymbol}${"%.2f".format(state.value.monthlyExpenses)}", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("Month Real Net Profit:", fontWeight = FontWeight.Bold)
            // Zero counts as a profit and uses the accent colour, while any value below zero, even
            // -0.01, uses the error colour.
            Text("${state.value.currencySymbol}${"%.2f".format(state.value.monthlyRealNetProfit)}", fontWeight = FontWeight.ExtraBold, color = if (state.value.monthlyRealNetProfit >= 0.0) EmeraldAccent else MaterialTheme.colorScheme.error)
        }
    }
}
