/*
 * Lays out one bill card for the All Bills list from the sale inside a SaleWithItems. The top row
 * holds the name and bill number, then comes the creation time, then the net total with the
 * payment method and a coloured status beside a print button. The status is chosen in a fixed
 * order, so a cancellation outranks the payment state. Printing passes the whole SaleWithItems,
 * and the store settings read at tap time, to printReceipt, which builds the invoice PDF and opens
 * it.
 */
package com.bridelix.app.ui.screens.history

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bridelix.app.data.local.dao.SaleWithItems
import com.bridelix.app.data.local.entity.PaymentStatus
import com.bridelix.app.data.local.entity.SaleStatus
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Body of a bill card in the All list: customer, bill number, date, net total and payment state,
 * with a print button for the receipt.
 */
@Composable
internal fun SalesHistorySaleCardContent(
    saleWithItems: SaleWithItems,
    dateFormatter: SimpleDateFormat,
    storeSettings: State<StoreSettingsEntity>,
    context: Context
) {
    val sale = saleWithItems.sale
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text(sale.customerName ?: "Customer", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text("Bill #${sale.saleNumber}", style = MaterialTheme.typography.labelSmall)
        }
        // Date reads createdAt as epoch milliseconds; the formatter passed in by the screen
        // decides the pattern and the time zone.
        Text(dateFormatter.format(Date(sale.createdAt)), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column {
                // The amount always has two decimals, so 99.5 shows as "₹99.50".
                // paymentMethod.name shows the enum constant exactly as it is declared.
                Text("₹${"%.2f".format(Locale.US, sale.netAmount)} • ${sale.paymentMethod.name}", fontWeight = FontWeight.Bold)
                // A cancelled bill owes nothing, whatever its payment fields still say.
                val (status, color) = when {
                    sale.status == SaleStatus.CANCELLED -> "Cancelled" to MaterialTheme.colorScheme.error
                    // A bill that is neither cancelled nor PAID falls to the else branch and shows
                    // its stored pendingAmount, so pendingAmount 300.0 reads "Due ₹300.00" in the
                    // error colour.
                    sale.paymentStatus == PaymentStatus.PAID -> "Paid" to MaterialTheme.colorScheme.primary
                    else -> "Due ₹${"%.2f".format(Locale.US, sale.pendingAmount)}" to MaterialTheme.colorScheme.error
                }
                Text(status, color = color, style = MaterialTheme.typography.labelMedium)
            }
            // storeSettings.value is read inside the click lambda, so a print uses the settings
            // current at the tap, not those at composition.
            IconButton(onClick = { printReceipt(context, saleWithItems, storeSettings.value) }, modifier = Modifier.size(36.dp)) {
                Icon(Icons.Filled.Print, contentDescription = "Print receipt", modifier = Modifier.size(20.dp))
            }
        }
    }
}
