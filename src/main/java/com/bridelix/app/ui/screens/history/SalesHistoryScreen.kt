/*
 * Shows the bill history as two tabs driven by SalesHistoryViewModel. All Bills lists salesList
 * for a chosen date range, and Unpaid lists pendingSales under a card giving their summed
 * pendingAmount. Tab, range, list and selected-bill state come from the view model as collected
 * flows. Locally the screen keeps only the range-dialog flag, the bill awaiting settlement and a
 * date formatter. Three dialogs sit outside the main column: the custom range picker, the bill
 * details while selectedSale is non-null, and the settle dialog while saleToSettle holds a bill.
 */
package com.bridelix.app.ui.screens.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bridelix.app.data.local.dao.SaleWithItems
import com.bridelix.app.data.local.entity.PackagingUnit
import com.bridelix.app.data.local.entity.SaleStatus
import com.bridelix.app.ui.components.EasyDateRangeDialog
import com.bridelix.app.ui.components.SettleDueDialog
import com.bridelix.app.util.WhatsAppShareHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Bills: all bills in a date range (All Time by default) and the unpaid ones with the total
 * outstanding. A bill opens in a details dialog to share, print, remind or cancel it; an unpaid
 * one is settled from the Unpaid tab.
 */
@Composable
fun SalesHistoryScreen(viewModel: SalesHistoryViewModel = hiltViewModel()) {
    val context = LocalContext.current
    // These flows are kept as State objects rather than delegated with by, so they can be handed
    // to child composables that read .value themselves.
    val storeSettings = viewModel.storeSettings.collectAsStateWithLifecycle()
    val selectedRange = viewModel.selectedRange.collectAsStateWithLifecycle()
    val customRange by viewModel.customRange.collectAsStateWithLifecycle()
    val customRangeLabel = viewModel.customRangeLabel.collectAsStateWithLifecycle()
    val salesList by viewModel.salesList.collectAsStateWithLifecycle()
    val pendingSales = viewModel.pendingSales.collectAsStateWithLifecycle()
    val selectedSale by viewModel.selectedSale.collectAsStateWithLifecycle()
    val selectedTab by viewModel.selectedTab.collectAsStateWithLifecycle()
    // Held here rather than in the view model so the settle cards can set it directly. Because it
    // is only remember-ed, it is lost when this composable leaves composition.
    val saleToSettle = remember { mutableStateOf<SaleWithItems?>(null) }
    var showRangeDialog by remember { mutableStateOf(false) }
    // The formatter is created once with the device locale and reused by every card and by the
    // details dialog; hh with a gives 12-hour time with AM/PM.
    val dateFormatter = remember { SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()) }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        // selectedTab is an index, where 0 is All Bills; any other value shows the Unpaid content
        // below.
        TabRow(selectedTabIndex = selectedTab) {
            Tab(selected = selectedTab == 0, onClick = { viewModel.setSelectedTab(0) }, text = { Text("All Bills") })
            Tab(selected = selectedTab == 1, onClick = { viewModel.setSelectedTab(1) }, text = {
                Surface(shape = RoundedCornerShape(10.dp), color = MaterialTheme.colorScheme.error) {
                    UnpaidBillsCountLabel(pendingSales)()
                }
            })
        }
        if (selectedTab == 0) {
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                RangeButton(selectedRange.value == SalesDateRange.TODAY, { viewModel.setDateRange(SalesDateRange.TODAY) }) {
                    TodayRangeLabel(selectedRange)()
                }
                RangeButton(selectedRange.value == SalesDateRange.THIS_MONTH, { viewModel.setDateRange(SalesDateRange.THIS_MONTH) }) {
                    MonthRangeLabel(selectedRange)()
                }
                // Custom only opens the dialog. The range changes only when onApplyRange calls
                // setCustomDateRange, so dismissing the dialog leaves the previous selection in
                // place.
                RangeButton(selectedRange.value == SalesDateRange.CUSTOM, { showRangeDialog = true }) {
                    CustomRangeButtonLabel(selectedRange.value == SalesDateRange.CUSTOM, customRangeLabel)()
                }
                RangeButton(selectedRange.value == SalesDateRange.ALL_TIME, { viewModel.setDateRange(SalesDateRange.ALL_TIME) }) {
                    Text(
                        text = "All Time",
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 12.sp,
                        fontWeight = if (selectedRange.value == SalesDateRange.ALL_TIME) FontWeight.Bold else FontWeight.Normal,
                        textAlign = TextAlign.Center
                    )
                }
            }
            // The empty message sits above the LazyColumn, which is still composed, just with no
            // items.
            if (salesList.isEmpty()) Text("No bills in this range", color = MaterialTheme.colorScheme.onSurfaceVariant)
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(bottom = 16.dp)) {
                // Rows are keyed by sale.id so they keep their identity when the range changes;
                // duplicate ids in one list would make LazyColumn throw.
                items(salesList.size, key = { salesList[it].sale.id }) { index ->
                    with(SalesHistorySaleItem(salesList, viewModel, dateFormatter, storeSettings, context)) { Content(index) }
                }
            }
        } else {
            Card(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
            ) {
                // The outstanding total is summed here, so dues of 150.0 and 49.5 give 199.5, and
                // an empty list gives 0.0.
                with(PendingDueCardContent(pendingSales.value.sumOf { it.sale.pendingAmount }, pendingSales)) { Content() }
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(bottom = 16.dp)) {
                // Uses the same sale.id keys as the All list. saleToSettle is passed down so a
                // card's Settle button can open the dialog further below.
                items(pendingSales.value.size, key = { pendingSales.value[it].sale.id }) { index ->
                    with(SalesHistorySettleItem(pendingSales.value, dateFormatter, storeSettings, context, saleToSettle)) { Content(index) }
                }
            }
        }
    }

    if (showRangeDialog) {
        // customRange may be null, and the dialog then opens with no preset start or end.
        EasyDateRangeDialog(
            initialStartMillis = customRange?.first,
            initialEndMillis = customRange?.second,
            onDismiss = { showRangeDialog = false },
            onApplyRange = { start, end ->
                viewModel.setCustomDateRange(start, end)
                showRangeDialog = false
            }
        )
    }

    // Both outside dismissal and Close call closeSaleDetails, which is what hides this dialog
    // again.
    selectedSale?.let { item ->
        val sale = item.sale
        AlertDialog(
            onDismissRequest = viewModel::closeSaleDetails,
            title = { Text("Bill #${sale.saleNumber}") },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    SalesHistorySaleRow(item)()
                    Text(dateFormatter.format(Date(sale.createdAt)), style = MaterialTheme.typography.bodySmall)
                    HorizontalDivider()
                    item.items.forEach { line ->
                        // unitSold holds a PackagingUnit name; anything else is shown as stored.
                        val unit = PackagingUnit.entries.find { it.name == line.unitSold }?.label ?: line.unitSold
                        // Each line shows its stored totalPrice rather than multiplying the
                        // quantity by a price here.
                        AmountLine("${line.productName} × ${line.quantity} $unit", line.totalPrice)
                    }
                    HorizontalDivider()
                    AmountLine("Subtotal", sale.totalAmount)
                    // The Discount and Due lines appear only for positive amounts, so zero hides
                    // them.
                    if (sale.discountAmount > 0) AmountLine("Discount", sale.discountAmount)
                    AmountLine("Net Total", sale.netAmount, bold = true)
                    AmountLine("Paid (${sale.paymentMethod.name})", sale.amountPaid)
                    if (sale.pendingAmount > 0) AmountLine("Due", sale.pendingAmount)
                    if (sale.status == SaleStatus.CANCELLED) {
                        Text("CANCELLED", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
                    }
                    HorizontalDivider()
                    // The onClick value is built at each composition and receives the
                    // storeSettings State itself, not a snapshot of its value.
                    OutlinedButton(onClick = SharePdfInvoiceAction(item, context, storeSettings), modifier = Modifier.fillMaxWidth()) {
                        Text("Share PDF")
                    }
                    OutlinedButton(
                        onClick = {
                            WhatsAppShareHelper.shareInvoice(
                                context,
                                sale.customerPhone,
                                WhatsAppShareHelper.formatBillFromSaleWithItems(storeSettings.value, item)
                            )
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("WhatsApp Text") }
                    OutlinedButton(onClick = { printReceipt(context, item, storeSettings.value) }, modifier = Modifier.fillMaxWidth()) {
                        Text("Print")
                    }
                    // The reminder is offered only for a live bill with a positive due, the same
                    // split the card uses between Cancelled and Due.
                    if (sale.status != SaleStatus.CANCELLED && sale.pendingAmount > 0) {
                        OutlinedButton(onClick = SharePendingInvoiceAction(item, context, sale, storeSettings), modifier = Modifier.fillMaxWidth()) {
                            Text("Send Due Reminder")
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = viewModel::closeSaleDetails) { Text("Close") } },
            dismissButton = {
                // Only a live bill can be cancelled, so its stock goes back once.
                if (sale.status != SaleStatus.CANCELLED) {
                    // Only the sale id goes to cancelRefundSale; everything the cancel does
                    // happens in the view model.
                    TextButton(onClick = { viewModel.cancelRefundSale(sale.id) }) {
                        Text("Cancel Bill", color = MaterialTheme.colorScheme.error)
                    }
                }
            }
        )
    }

    // Both paths clear saleToSettle: settling does so right after handing the amount and method to
    // the view model, and dismissing does so without settling.
    saleToSettle.value?.let { item ->
        SettleDueDialog(
            sale = item.sale,
            onDismiss = { saleToSettle.value = null },
            onSettle = { amount, method ->
                viewModel.settlePendingSale(item.sale.id, amount, method)
                saleToSettle.value = null
            }
        )
    }
}

/**
 * One of the range buttons; the selected one is filled.
 */
@Composable
private fun RowScope.RangeButton(selected: Boolean, onClick: () -> Unit, label: @Composable () -> Unit) {
    // Each button takes weight 1f within the row, so the four share the width equally, and the 4dp
    // side padding leaves room for the labels.
    val padding = PaddingValues(horizontal = 4.dp)
    if (selected) {
        Button(onClick = onClick, modifier = Modifier.weight(1f), contentPadding = padding) { label() }
    } else {
        OutlinedButton(onClick = onClick, modifier = Modifier.weight(1f), contentPadding = padding) { label() }
    }
}

/**
 * A label with a rupee amount at the far end.
 */
@Composable
private fun AmountLine(label: String, amount: Double, bold: Boolean = false) {
    // The label takes weight 1f, so a long product line wraps instead of pushing the amount off.
    // The amount uses Locale.US with two decimals, so the separator is always a dot.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        val weight = if (bold) FontWeight.Bold else FontWeight.Normal
        Text(label, modifier = Modifier.weight(1f), fontWeight = weight)
        Text("₹${"%.2f".format(Locale.US, amount)}", fontWeight = weight)
    }
}
