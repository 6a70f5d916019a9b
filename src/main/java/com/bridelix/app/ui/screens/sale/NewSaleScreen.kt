/*
 * Runs the billing screen from NewSaleViewModel's uiState. Cart lines, discount mode, customer
 * fields, earlier dues, payment choices and the completed flag all live there, and each control
 * calls one view model update. The discount, amount-paid and cash fields keep their raw text
 * locally and forward a parsed number, sending 0 for text that does not parse. Local flags open
 * the scanner, product search, batch picker and settle-due dialogs, and each dialog closes itself
 * after acting. Once isCompleted is true, the Complete button is disabled and SaleCompletedDialog
 * covers the screen until onDone.
 */
package com.bridelix.app.ui.screens.sale

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bridelix.app.barcode.BarcodeScannerDialog
import com.bridelix.app.data.local.dao.ProductWithBatches
import com.bridelix.app.data.local.dao.SaleWithItems
import com.bridelix.app.data.local.entity.PackagingUnit
import com.bridelix.app.data.local.entity.PaymentMethod
import com.bridelix.app.data.local.entity.PaymentStatus
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import com.bridelix.app.data.local.repository.CartItem
import com.bridelix.app.ui.components.SettleDueDialog
import com.bridelix.app.util.PdfInvoiceGenerator
import com.bridelix.app.util.WhatsAppShareHelper
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Billing: items come from the scanner or the catalogue search, each line with its batch, unit and
 * quantity; then discount, customer (with their earlier dues), payment and Complete Sale. The
 * finished bill can be sent as WhatsApp text or PDF, or viewed/printed; [onDone] leaves the screen.
 */
@Composable
fun NewSaleScreen(
    onDone: () -> Unit,
    viewModel: NewSaleViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the screen is below the started state and
    // resumes with the latest values.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val allProducts by viewModel.allProducts.collectAsStateWithLifecycle()
    val storeSettings by viewModel.storeSettings.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Remembered once and shared by every batch row in the picker dialog.
    val dateFormatter = remember { SimpleDateFormat("dd MMM yyyy", Locale.getDefault()) }
    var showScanner by remember { mutableStateOf(false) }
    var showSearch by remember { mutableStateOf(false) }
    // The cart line whose batch is being changed; a non-null value shows the batch picker.
    var batchPickerFor by remember { mutableStateOf<CartItem?>(null) }
    val selectedSaleToSettle = remember { mutableStateOf<SaleWithItems?>(null) }
    // These three hold what was typed, so input such as "12." stays as typed while the view model
    // gets 12.0. The view model does not reset them, so a hidden field shows its old text when it
    // comes back.
    var discountText by remember { mutableStateOf("") }
    var amountPaidText by remember { mutableStateOf("") }
    var cashText by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("New Sale", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            OutlinedButton(onClick = { showScanner = true }) {
                Icon(Icons.Default.QrCodeScanner, contentDescription = null)
                Text(" Scan")
            }
            Spacer(Modifier.width(6.dp))
            Button(onClick = { showSearch = true }) {
                Icon(Icons.Default.Search, contentDescription = null)
                Text(" Add Item")
            }
        }

        // The effect is keyed on the notice text, so only a change of text restarts it; when the
        // 2,500 ms wait ends, it calls clearLastAddedNotice.
        uiState.lastAddedItemNotice?.let { notice ->
            // The notice fades on its own; a newer notice restarts the wait.
            LaunchedEffect(notice) {
                delay(2500)
                viewModel.clearLastAddedNotice()
            }
            Text(notice, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
        }
        // The error stays until the close button calls clearErrorMessage; unlike the notice, it
        // has no timer.
        uiState.errorMessage?.let { error ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
                IconButton(onClick = viewModel::clearErrorMessage) {
                    Icon(Icons.Default.Close, contentDescription = "Dismiss error")
                }
            }
        }

        if (uiState.cartItems.isEmpty()) {
            Text("No items yet: scan a barcode or add an item.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Lines are composed with forEach because the whole Column scrolls, and verticalScroll
        // would give a LazyColumn unbounded height. Each callback captures its own item so the
        // view model knows which line changed.
        uiState.cartItems.forEach { item ->
            CartLine(
                item = item,
                onBatch = { batchPickerFor = item },
                onUnit = { viewModel.updateCartItemUnit(item, it) },
                onQuantity = { viewModel.updateCartItemQuantity(item, it) },
                onRemove = { viewModel.removeCartItem(item) }
            )
        }

        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Every keystroke sends the parsed value again in the current mode: "10" with %
            // selected calls updateDiscountPercentage(10.0), and empty or unreadable text sends
            // 0.0.
            OutlinedTextField(
                value = discountText,
                onValueChange = { text ->
                    discountText = text
                    val value = text.toDoubleOrNull() ?: 0.0
                    if (uiState.isPercentageDiscount) viewModel.updateDiscountPercentage(value) else viewModel.updateDiscountAmount(value)
                },
                label = { Text("Discount") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.weight(1f)
            )
            // Each chip sends the current discount text again through its own update call, so the
            // same number is applied again as a flat amount or as a percentage; which chip is
            // selected is read back from isPercentageDiscount.
            FilterChip(
                selected = !uiState.isPercentageDiscount,
                onClick = { viewModel.updateDiscountAmount(discountText.toDoubleOrNull() ?: 0.0) },
                label = { Text("₹ Flat") }
            )
            FilterChip(
                selected = uiState.isPercentageDiscount,
                onClick = { viewModel.updateDiscountPercentage(discountText.toDoubleOrNull() ?: 0.0) },
                label = { Text("%") }
            )
        }
        // These three figures come from uiState's getters and refresh with every state change.
        AmountRow("Subtotal", uiState.getSubtotal())
        AmountRow("Discount", uiState.getCalculatedDiscount())
        AmountRow("Net Total", uiState.getNetTotal(), bold = true)

        // updateCustomerInfo takes all three fields, so each field passes the other two current
        // values unchanged.
        OutlinedTextField(
            value = uiState.customerName,
            onValueChange = { viewModel.updateCustomerInfo(it, uiState.customerPhone, uiState.customerAddress) },
            label = { Text("Customer name") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = uiState.customerPhone,
            onValueChange = { viewModel.updateCustomerInfo(uiState.customerName, it, uiState.customerAddress) },
            label = { Text("Customer phone") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = uiState.customerAddress,
            onValueChange = { viewModel.updateCustomerInfo(uiState.customerName, uiState.customerPhone, it) },
            label = { Text("Customer address") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // money returns digits only, so the rupee sign is added here; the total comes from
        // getTotalPendingDuesAmount, and each due gets its own card.
        if (uiState.pendingDuesForCustomer.isNotEmpty()) {
            Text(
                "Earlier dues: ₹${money(uiState.getTotalPendingDuesAmount())}",
                color = MaterialTheme.colorScheme.error,
                fontWeight = FontWeight.Bold
            )
            uiState.pendingDuesForCustomer.forEach { due ->
                Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
                    // Each due card gets selectedSaleToSettle, the same holder that shows the
                    // SettleDueDialog further down when set.
                    SaleCardContent(due.sale, due, selectedSaleToSettle)
                }
            }
        }

        // Paid versus credit is read from paymentStatus alone; the two cards below set it and take
        // their colour from it.
        val isPaid = uiState.paymentStatus == PaymentStatus.PAID
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Card(
                onClick = { viewModel.updatePaymentStatus(PaymentStatus.PAID) },
                modifier = Modifier.weight(1f),
                colors = CardDefaults.cardColors(
                    containerColor = if (isPaid) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant
                )
            ) { PaidStatusRow(isPaid) }
            Card(
                onClick = { viewModel.updatePaymentStatus(PaymentStatus.UNPAID) },
                modifier = Modifier.weight(1f),
                colors = CardDefaults.cardColors(
                    containerColor = if (!isPaid) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.surfaceVariant
                )
            ) { CreditUnpaidContent(!isPaid)() }
        }
        // Only a credit sale asks for a part payment; getCurrentPendingAmount works out Pending
        // from that figure.
        if (!isPaid) {
            OutlinedTextField(
                value = amountPaidText,
                onValueChange = {
                    amountPaidText = it
                    viewModel.updateAmountPaidInput(it.toDoubleOrNull() ?: 0.0)
                },
                label = { Text("Amount paid now") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.fillMaxWidth()
            )
            AmountRow("Pending (Udhar)", uiState.getCurrentPendingAmount(), bold = true)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The chips list three methods explicitly rather than all PaymentMethod entries.
            listOf(PaymentMethod.CASH, PaymentMethod.UPI, PaymentMethod.CARD).forEach { method ->
                FilterChip(
                    selected = uiState.paymentMethod == method,
                    onClick = { viewModel.updatePaymentMethod(method) },
                    label = { Text(method.name) }
                )
            }
        }
        // Cash received and change appear only for a paid cash sale.
        if (isPaid && uiState.paymentMethod == PaymentMethod.CASH) {
            OutlinedTextField(
                value = cashText,
                onValueChange = {
                    cashText = it
                    viewModel.updateCashTendered(it.toDoubleOrNull() ?: 0.0)
                },
                label = { Text("Cash received") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.fillMaxWidth()
            )
            AmountRow("Change to return", uiState.getChangeToReturn(), bold = true)
        }

        // The button is disabled while the cart is empty and after completion, so a finished sale
        // cannot be completed a second time from here.
        Button(
            onClick = viewModel::completeSale,
            enabled = uiState.cartItems.isNotEmpty() && !uiState.isCompleted,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Complete Sale • ₹${money(uiState.getNetTotal())}") }
    }

    // showScanner is cleared only in onDismiss; each scan goes straight to onBarcodeScanned.
    if (showScanner) {
        BarcodeScannerDialog(
            onDismiss = { showScanner = false },
            onBarcodeScanned = viewModel::onBarcodeScanned,
            continuous = true
        )
    }

    // query is remembered inside this branch, so it starts empty each time the dialog opens. Names
    // match ignoring case, while barcodes must match case and products without one fail that test.
    // A blank query lists every product, since every string contains the empty string.
    if (showSearch) {
        var query by remember { mutableStateOf("") }
        val results = allProducts.filter {
            it.product.name.contains(query.trim(), ignoreCase = true) || it.product.barcode?.contains(query.trim()) == true
        }
        AlertDialog(
            onDismissRequest = { showSearch = false },
            title = { Text("Add Item") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = query,
                        onValueChange = { query = it },
                        label = { Text("Search medicine") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    LazyColumn(modifier = Modifier.heightIn(max = 360.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Rows are keyed by product id; choosing one adds it to the cart and
                        // closes the dialog.
                        items(results, key = { it.product.id }) { p ->
                            val onSelect = { picked: ProductWithBatches ->
                                viewModel.addProductToCart(picked)
                                showSearch = false
                            }
                            Card(onClick = ProductSelectAction(onSelect, p), modifier = Modifier.fillMaxWidth()) {
                                Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                    Text(p.product.name, fontWeight = FontWeight.Bold)
                                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                        // The size badge appears only for items with a non-blank
                                        // size.
                                        if (!p.product.size.isNullOrBlank()) {
                                            Surface(shape = RoundedCornerShape(6.dp), color = MaterialTheme.colorScheme.secondaryContainer) {
                                                ProductSizeLabel(p)()
                                            }
                                        }
                                        Text("Stock: ${p.formattedStock}", style = MaterialTheme.typography.bodySmall)
                                    }
                                }
                            }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showSearch = false }) { Text("Close") } }
        )
    }

    // Batches are looked up fresh in allProducts, not taken from the cart line, and only those
    // with stock remain. If the product is gone, the list is empty and only Close is left.
    // Choosing a batch calls changeBatch and closes the picker.
    batchPickerFor?.let { item ->
        val batches = allProducts.find { it.product.id == item.product.id }?.batches.orEmpty().filter { it.quantity > 0 }
        AlertDialog(
            onDismissRequest = { batchPickerFor = null },
            title = { Text("Choose Batch") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    batches.forEach { batch ->
                        Card(
                            onClick = {
                                viewModel.changeBatch(item, batch)
                                batchPickerFor = null
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) { NewSaleBatchItemContent(batch, dateFormatter).Content(this) }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { batchPickerFor = null }) { Text("Close") } }
        )
    }

    // Settling calls the view model with the sale id, amount and method, then clears the holder,
    // which closes the dialog.
    selectedSaleToSettle.value?.let { due ->
        SettleDueDialog(
            sale = due.sale,
            onDismiss = { selectedSaleToSettle.value = null },
            onSettle = { amount, method ->
                viewModel.settlePendingSale(due.sale.id, amount, method)
                selectedSaleToSettle.value = null
            }
        )
    }

    // Stays composed while isCompleted is true; only onDone leads away.
    if (uiState.isCompleted) {
        SaleCompletedDialog(uiState, storeSettings, context, onDone)
    }
}

/**
 * One cart line: product, batch (tap to change), unit, quantity in that unit, line total, remove.
 */
@Composable
private fun CartLine(
    item: CartItem,
    onBatch: () -> Unit,
    onUnit: (PackagingUnit) -> Unit,
    onQuantity: (Int) -> Unit,
    onRemove: () -> Unit
) {
    val name = item.product.name
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(name, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                IconButton(onClick = onRemove) { Icon(Icons.Default.Delete, contentDescription = "Remove $name") }
            }
            // The batch button shows the chosen batch number and opens the picker through onBatch.
            TextButton(onClick = onBatch) { Text("Batch ${item.selectedBatch.batchNumber} ▾") }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // One chip per PackagingUnit entry, in declaration order; the selected chip
                // matches item.selectedUnit.
                PackagingUnit.entries.forEach { unit ->
                    FilterChip(selected = item.selectedUnit == unit, onClick = { onUnit(unit) }, label = { Text(unit.label) })
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The steppers send quantity ± 1 with no bound here, so from 1 the minus sends 0;
                // updateCartItemQuantity decides what happens to that line.
                IconButton(onClick = { onQuantity(item.quantity - 1) }) { Icon(Icons.Default.Remove, contentDescription = "Decrease $name") }
                Text("${item.quantity}", fontWeight = FontWeight.Bold)
                IconButton(onClick = { onQuantity(item.quantity + 1) }) { Icon(Icons.Default.Add, contentDescription = "Increase $name") }
                // Unit price and line total come from the cart item; money formats them and the
                // rupee sign is added here.
                Text(
                    "× ₹${money(item.unitPrice)} = ₹${money(item.totalPrice)}",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}

/**
 * Shown once the sale is saved: the bill as WhatsApp text, as a PDF, or to view/print, then Done.
 * The bill figures are the ones the sale was saved with.
 */
@Composable
private fun SaleCompletedDialog(
    uiState: NewSaleUiState,
    storeSettings: StoreSettingsEntity,
    context: Context,
    onDone: () -> Unit
) {
    // A missing sale number becomes an empty string on the bill.
    val billNumber = uiState.completedSaleNumber.orEmpty()
    // Only a credit sale uses the typed part payment; a paid sale counts the full net total as
    // paid. Example: net 500 on credit with 200 paid gives pending 300 and status UNPAID, while
    // 600 paid on credit gives pending 0 and status PAID.
    val amountPaid = if (uiState.paymentStatus == PaymentStatus.UNPAID) uiState.amountPaidInput else uiState.getNetTotal()
    val pending = (uiState.getNetTotal() - amountPaid).coerceAtLeast(0.0)
    val paymentStatus = if (pending > 0.0) PaymentStatus.UNPAID else PaymentStatus.PAID
    // Blank customer fields become null, so the text, PDF and share helpers all receive null
    // instead of blank text.
    val customerName = uiState.customerName.takeIf { it.isNotBlank() }
    val customerPhone = uiState.customerPhone.takeIf { it.isNotBlank() }
    val customerAddress = uiState.customerAddress.takeIf { it.isNotBlank() }
    // pdfData is a lambda, so the PDF data is built only when a PDF button is pressed, and afresh
    // on each press.
    val pdfData = {
        PdfInvoiceGenerator.fromCart(
            storeSettings, billNumber, uiState.cartItems, uiState.getSubtotal(), uiState.getCalculatedDiscount(),
            uiState.getNetTotal(), uiState.paymentMethod.name, paymentStatus.name, amountPaid, pending,
            customerName, customerPhone, customerAddress
        )
    }
    // An empty onDismissRequest means tapping outside or pressing back does nothing; only Done
    // leaves.
    AlertDialog(
        onDismissRequest = {},
        title = { Text("Sale Completed") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                AmountRow("Bill total", uiState.getNetTotal(), bold = true)
                if (pending > 0.0) AmountRow("Pending (Udhar)", pending)
                // Change is shown only when the recomputed status is PAID and the method is cash.
                if (paymentStatus == PaymentStatus.PAID && uiState.paymentMethod == PaymentMethod.CASH) {
                    AmountRow("Change to return", uiState.getChangeToReturn())
                }
                // The text bill uses the same figures as the PDF, and customerPhone, possibly
                // null, is passed to the share helper as well.
                OutlinedButton(
                    onClick = {
                        val text = WhatsAppShareHelper.formatBillFromCart(
                            storeSettings, billNumber, uiState.cartItems, uiState.getSubtotal(), uiState.getCalculatedDiscount(),
                            uiState.getNetTotal(), uiState.paymentMethod.name, paymentStatus.name, amountPaid, pending,
                            customerName, customerPhone, customerAddress
                        )
                        WhatsAppShareHelper.shareInvoice(context, customerPhone, text)
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("WhatsApp Text") }
                // Both PDF buttons call generateInvoicePdf with fresh pdfData on each tap; one
                // passes the result to the share helper, the other to view or print.
                OutlinedButton(
                    onClick = {
                        WhatsAppShareHelper.sharePdfInvoice(context, customerPhone, PdfInvoiceGenerator.generateInvoicePdf(context, pdfData()))
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Share PDF") }
                OutlinedButton(
                    onClick = { WhatsAppShareHelper.viewOrPrintPdf(context, PdfInvoiceGenerator.generateInvoicePdf(context, pdfData())) },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("View / Print") }
            }
        },
        confirmButton = { Button(onClick = onDone) { Text("Done") } }
    )
}

/**
 * A label with a rupee amount at the far end.
 */
@Composable
private fun AmountRow(label: String, amount: Double, bold: Boolean = false) {
    // bold sets the weight of both the label and the amount together.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        val weight = if (bold) FontWeight.Bold else FontWeight.Normal
        Text(label, fontWeight = weight)
        Text("₹${money(amount)}", fontWeight = weight)
    }
}

/**
 * Locale.US keeps "." as the decimal point, and the format adds no grouping or symbol: 1234.5
 * becomes "1234.50", and callers put the rupee sign in front.
 */
private fun money(amount: Double): String = "%.2f".format(Locale.US, amount)
