/*
 * Draws ReportsViewModel's state as one lazy list: a heading, a Today card, an optional month
 * summary card, a payment-split card, then one card per recent expense. All money goes through a
 * local helper that puts the store's currency symbol before a two-decimal amount. The role string
 * is checked on each recomposition. For cashiers it removes the profit lines and the month
 * summary, while revenue, bill count, expenses and the payment split stay. An expense's delete
 * button calls the view model directly, without a confirmation step.
 */
package com.bridelix.app.ui.screens.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Today's figures, this month's summary and payment split, and the recent expenses with a delete
 * on each. As on the Dashboard, a CASHIER sees no profit figures, so the month summary, whose
 * last line is the net profit, is hidden from cashiers too.
 */
@Composable
fun ReportsScreen(viewModel: ReportsViewModel = hiltViewModel()) {
    val state = viewModel.uiState.collectAsState()
    // ui is one snapshot of the state for this recomposition, and the money helper formats with
    // it: symbol "₹" and 1234.5 give "₹1234.50", with no grouping separators.
    val ui = state.value
    val isCashier = ui.userRole.equals("CASHIER", ignoreCase = true)
    // Locale.US pins "." as the decimal separator, as the Dashboard does.
    fun money(amount: Double) = "${ui.currencySymbol}${String.format(Locale.US, "%.2f", amount)}"
    // The formatter is not remembered, so a new one is made on each recomposition; month names
    // follow the device locale, while money stays pinned to Locale.US.
    val dateFormatter = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            Text("Business Reports", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        }
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Today", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    ReportRow("Today Sales Revenue:", money(ui.dailyMetrics.totalRevenue))
                    // Cashiers get revenue, bill count and expenses for today, but neither profit
                    // line.
                    if (!isCashier) {
                        ReportRow("Today Gross Profit:", money(ui.dailyMetrics.totalProfit))
                    }
                    ReportRow("Today Bills:", "${ui.dailyMetrics.totalSalesCount}")
                    ReportRow("Today Expenses:", money(ui.dailyExpenses))
                    if (!isCashier) {
                        ReportRow("Today Real Net Profit:", money(ui.dailyRealNetProfit))
                    }
                }
            }
        }
        // For cashiers the month summary card is left out of the list entirely, not just hidden
        // inside it.
        if (!isCashier) {
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    // ReportsSummaryContent is handed the State holder rather than the ui
                    // snapshot.
                    ReportsSummaryContent(state)
                }
            }
        }
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Payment Split (This Month)", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    ReportRow("Cash:", money(ui.monthlyMetrics.cashTotal))
                    ReportRow("UPI:", money(ui.monthlyMetrics.upiTotal))
                    ReportRow("Card:", money(ui.monthlyMetrics.cardTotal))
                    // All four totals come from the month's metrics, so this card covers the month
                    // even for cashiers, who see no month summary.
                    ReportRow("Credit (Unpaid):", money(ui.monthlyMetrics.creditTotal))
                }
            }
        }
        item {
            Text("Recent Expenses", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        }
        // With no expenses the message is shown, and the items call below draws nothing for the
        // empty list.
        if (ui.recentExpenses.isEmpty()) {
            item { Text("No expenses recorded yet.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        // Keyed by expense id; LazyColumn rejects duplicate keys, so ids in recentExpenses must be
        // unique.
        items(ui.recentExpenses, key = { it.id }) { expense ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(expense.title, fontWeight = FontWeight.Bold)
                        Text("${expense.category.name} · ${dateFormatter.format(Date(expense.timestamp))}", style = MaterialTheme.typography.bodySmall)
                    }
                    Text(money(expense.amount), color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
                    // Deletes at once by id; the card goes away only when uiState no longer lists
                    // the expense.
                    IconButton(onClick = { viewModel.deleteExpense(expense.id) }) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete ${expense.title}", tint = MaterialTheme.colorScheme.error)
                    }
                }
            }
        }
    }
}

/**
 * A label on the left and its figure on the right, as in the month summary.
 */
@Composable
private fun ReportRow(label: String, value: String) {
    // SpaceBetween pushes the label to the start and the bold value to the end of the full width.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label)
        Text(value, fontWeight = FontWeight.Bold)
    }
}
