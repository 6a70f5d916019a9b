/*
 * A dialog that collects an amount and a payment method against one sale's pending due and passes
 * both to onSettle. It stores nothing itself and does not close on confirm, so the caller must
 * hide it after onSettle.
 */
package com.bridelix.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.bridelix.app.data.local.entity.PaymentMethod
import com.bridelix.app.data.local.entity.SaleEntity

import java.util.Locale

/**
 * Asks how much of a bill's due is received now and how it was paid. The amount starts at the
 * whole due; a part payment leaves the rest pending.
 */
@Composable
fun SettleDueDialog(
    sale: SaleEntity,
    onDismiss: () -> Unit,
    onSettle: (amount: Double, method: PaymentMethod) -> Unit
) {
    var amountText by remember(sale.id) { mutableStateOf("%.2f".format(Locale.US, sale.pendingAmount)) }
    var method by remember(sale.id) { mutableStateOf(PaymentMethod.CASH) }
    // Parsed again on every recomposition. Blank or non-numeric text gives null, which disables
    // the confirm button, and only values above zero enable it. So the 0.0 fallback in onClick is
    // never passed. The dialog does not compare the amount with the due; onSettle receives it as
    // typed.
    val amount = amountText.toDoubleOrNull()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Settle Bill #${sale.saleNumber}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Due: ₹${"%.2f".format(Locale.US, sale.pendingAmount)}")
                OutlinedTextField(
                    value = amountText,
                    onValueChange = { amountText = it },
                    label = { Text("Amount received") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Offers only these three methods as a fixed list, labelled with each enum
                    // constant's name.
                    listOf(PaymentMethod.CASH, PaymentMethod.UPI, PaymentMethod.CARD).forEach {
                        FilterChip(selected = method == it, onClick = { method = it }, label = { Text(it.name) })
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = { onSettle(amount ?: 0.0, method) }, enabled = amount != null && amount > 0) {
                Text("Receive Payment")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}
