/*
 * Builds the dashboard as one scrolling list driven by DashboardViewModel's state: a date-range
 * chip row, two summary items, stock alert cards, quick actions, an expense button and a sync
 * card. User choices go either to the view model (setDateRange, setCustomDateRange, logExpense,
 * syncNow) or out through the navigation callbacks. New state from the view model then recomposes
 * the list. Three local boolean flags decide whether the custom range, expense or scanner dialog
 * is drawn over the list, and each dialog clears its own flag when dismissed or completed.
 */
package com.bridelix.app.ui.screens.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bridelix.app.barcode.BarcodeScannerDialog
import com.bridelix.app.data.local.entity.ExpenseCategory
import com.bridelix.app.data.local.entity.PaymentMethod
import com.bridelix.app.ui.components.EasyDateRangeDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The home screen: totals for the chosen date range, stock alerts that open Products filtered,
 * quick actions, expense logging and cloud sync.
 */
@Composable
fun DashboardScreen(
    onNewSale: () -> Unit,
    onViewProducts: () -> Unit,
    onSearch: (String) -> Unit,
    onAddStock: (String) -> Unit,
    viewModel: DashboardViewModel = hiltViewModel()
) {
    // Collected only while the lifecycle is at least STARTED. It is kept as the State holder
    // rather than unwrapped with by, so it can be handed to the item objects below and read
    // through state.value.
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    // The holder returned above is the same object across recompositions, so with it as the key
    // each item object is created once and is given the holder, not a snapshot of the value.
    val salesItem = remember(state) { DashboardSalesItem(state) }
    val cashAndExpensesItem = remember(state) { DashboardCashAndExpensesItem(state) }
    // These flags use plain remember, not rememberSaveable, so an open dialog disappears after a
    // configuration change.
    var showRangeDialog by remember { mutableStateOf(false) }
    var showExpenseDialog by remember { mutableStateOf(false) }
    var showScanner by remember { mutableStateOf(false) }
    // Same pattern as the Settings screen's sync status: day, short month and 12-hour time.
    val dateFormatter = remember { SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            // Custom asks for its dates first; the other ranges apply at once.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // entries yields the ranges in declaration order, so the chips follow the enum's
                // order. Tapping CUSTOM tells the view model nothing; if the dialog is cancelled,
                // the previous selection stays.
                DashboardDateRange.entries.forEach { range ->
                    FilterChip(
                        selected = state.value.selectedDateRange == range,
                        onClick = {
                            if (range == DashboardDateRange.CUSTOM) showRangeDialog = true else viewModel.setDateRange(range)
                        },
                        label = { Text(range.displayName) }
                    )
                }
            }
        }
        // Each summary item is invoked with the current LazyItemScope as its argument.
        item { salesItem(this) }
        item { cashAndExpensesItem(this) }
        item {
            // The filter names are the ones the Products route understands.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // weight comes from the Row's scope, so the two cards split the width evenly.
                // clickable sits on the whole card, so tapping anywhere passes the filter key to
                // onSearch.
                MetricCard(
                    title = "Low Stock",
                    value = state.value.lowStockCount.toString(),
                    subtitle = "Products to reorder",
                    icon = Icons.Filled.Warning,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.weight(1f).clickable { onSearch("LOW_STOCK") }
                )
                MetricCard(
                    title = "Expiring Soon",
                    value = state.value.expiringSoonCount.toString(),
                    subtitle = "Batches to check",
                    icon = Icons.Filled.EventBusy,
                    color = MaterialTheme.colorScheme.tertiary,
                    modifier = Modifier.weight(1f).clickable { onSearch("EXPIRING") }
                )
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // New Sale and Add Product only call out to navigation; the Add Product button
                // calls onViewProducts. Scan opens the scanner dialog here instead.
                Button(onClick = onNewSale, modifier = Modifier.weight(1f)) { Text("New Sale") }
                OutlinedButton(onClick = onViewProducts, modifier = Modifier.weight(1f)) { Text("Add Product") }
                OutlinedButton(onClick = { showScanner = true }, modifier = Modifier.weight(1f)) { Text("Scan") }
            }
        }
        item {
            // Only raises the flag. The expense reaches the view model when LogExpenseDialog's
            // Save calls viewModel.logExpense.
            OutlinedButton(onClick = { showExpenseDialog = true }, modifier = Modifier.fillMaxWidth()) {
                Text("Log Expense")
            }
        }
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Cloud Sync", fontWeight = FontWeight.Bold)
                        // A last sync time of 0 means no sync has finished since the app started.
                        val status = when {
                            // isSyncing is checked first, so during a sync the earlier sync time
                            // is replaced by "Syncing…".
                            state.value.isSyncing -> "Syncing…"
                            // Formatted in the device's default locale and time zone.
                            state.value.lastSyncTime > 0L -> "Last synced ${dateFormatter.format(Date(state.value.lastSyncTime))}"
                            else -> "Not synced yet"
                        }
                        Text(status, style = MaterialTheme.typography.bodySmall)
                    }
                    // The spinner and the button switch on the same isSyncing flag, so Sync Now is
                    // removed while a sync runs and cannot be pressed again until it ends.
                    if (state.value.isSyncing) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp))
                    } else {
                        Button(onClick = { viewModel.syncNow() }) { Text("Sync Now") }
                    }
                }
            }
        }
    }

    // The dialog opens seeded with the view model's last custom timestamps. Applying sends the
    // range to setCustomDateRange and closes the dialog; dismissing only clears the flag.
    if (showRangeDialog) {
        EasyDateRangeDialog(
            initialStartMillis = state.value.customStartTimestamp,
            initialEndMillis = state.value.customEndTimestamp,
            onDismiss = { showRangeDialog = false },
            onApplyRange = { start, end ->
                viewModel.setCustomDateRange(start, end)
                showRangeDialog = false
            }
        )
    }
    // The dialog's fields are remembered inside it, so they are dropped when the flag turns false,
    // and the next opening starts with empty fields.
    if (showExpenseDialog) {
        LogExpenseDialog(
            onDismiss = { showExpenseDialog = false },
            onSave = { category, title, amount, paymentMethod, notes ->
                viewModel.logExpense(category, title, amount, paymentMethod, notes)
                showExpenseDialog = false
            }
        )
    }
    if (showScanner) {
        // A scanned code opens Add Stock with that code.
        BarcodeScannerDialog(
            onDismiss = { showScanner = false },
            onBarcodeScanned = { code ->
                showScanner = false
                onAddStock(code)
            }
        )
    }
}

/**
 * Asks for an expense; Save stays disabled until there is a title and an amount above zero.
 * Blank notes are passed as null.
 */
@Composable
private fun LogExpenseDialog(
    onDismiss: () -> Unit,
    onSave: (ExpenseCategory, String, Double, PaymentMethod, String?) -> Unit
) {
    // Defaults are the OTHER category and CASH payment. None of these values is keyed, so they
    // reset only when the dialog leaves composition.
    var category by remember { mutableStateOf(ExpenseCategory.OTHER) }
    var title by remember { mutableStateOf("") }
    var amountText by remember { mutableStateOf("") }
    var paymentMethod by remember { mutableStateOf(PaymentMethod.CASH) }
    var notes by remember { mutableStateOf("") }
    val amount = amountText.toDoubleOrNull()

    // On Save the title is passed trimmed, so "  Rent " becomes "Rent". The 0.0 fallback for the
    // amount is never used, because the button is disabled whenever the amount is null.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Log Expense") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Every ExpenseCategory entry gets a chip in declaration order, labelled with
                    // its enum name. The row scrolls sideways when the chips do not fit.
                    ExpenseCategory.entries.forEach {
                        FilterChip(selected = category == it, onClick = { category = it }, label = { Text(it.name) })
                    }
                }
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text("Title") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = amountText,
                    onValueChange = { amountText = it },
                    label = { Text("Amount") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth()
                )
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Unlike the settle dialog's fixed three methods, this row lists every
                    // PaymentMethod entry.
                    PaymentMethod.entries.forEach {
                        FilterChip(selected = paymentMethod == it, onClick = { paymentMethod = it }, label = { Text(it.name) })
                    }
                }
                // Not singleLine, so notes may span several lines. Nothing in the enable condition
                // depends on this field.
                OutlinedTextField(
                    value = notes,
                    onValueChange = { notes = it },
                    label = { Text("Notes") },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        },
        confirmButton = {
            Button(
                onClick = { onSave(category, title.trim(), amount ?: 0.0, paymentMethod, notes.trim().ifBlank { null }) },
                enabled = title.isNotBlank() && amount != null && amount > 0.0
            ) {
                Text("Save Expense")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        }
    )
}
