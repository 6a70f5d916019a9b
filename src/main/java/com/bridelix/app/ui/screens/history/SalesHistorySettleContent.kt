/*
 * Renders one sale as a card body inside a caller's column: customer and bill number, optional
 * phone, the formatted timestamp, then the money figures beside two actions. The composable keeps
 * no state of its own and reads the sale's fields directly, so each recomposition reflects the
 * SaleEntity the caller passes. Tapping the icon passes the sale, its items and the current store
 * settings to printReceipt. Tapping Settle writes the sale into the shared saleToSettle state for
 * the caller to react to.
 */
package com.bridelix.app.ui.screens.history

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridelix.app.data.local.dao.SaleWithItems
import com.bridelix.app.data.local.entity.SaleEntity
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The display reads fields from sale, while printing and settling both use saleWithItems; the
 * ColumnScope receiver means this can only be called from inside a Column.
 */
@Composable
internal fun ColumnScope.SalesHistorySettleContent(
    sale: SaleEntity,
    saleWithItems: SaleWithItems,
    storeSettings: State<StoreSettingsEntity?>,
    dateFormatter: SimpleDateFormat,
    context: Context,
    saleToSettle: MutableState<SaleWithItems?>
) {
    // Gives 16dp inner padding and a 6dp gap between each child, including around the divider.
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Row 1: customer name + bill number
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // Only a null name falls back to "Customer"; an empty or blank name is shown as is,
            // because the elvis operator only checks for null.
            Text(sale.customerName ?: "Customer", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text("Bill #${sale.saleNumber}", style = MaterialTheme.typography.labelSmall)
        }
        // Row 2: phone number
        if (!sale.customerPhone.isNullOrBlank()) {
            // A phone that is null, empty or only whitespace is skipped, so this line leaves no
            // gap when absent.
            Text("Phone: ${sale.customerPhone}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Row 3: date and time
        Text(dateFormatter.format(Date(sale.createdAt)), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)

        // The 4dp vertical padding adds to the 6dp column spacing on both sides.
        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))

        // Row 4: total / paid / due on left; buttons on right
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // The weight makes this column take the width left after the button row is measured,
            // so the buttons keep their natural size.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                // Locale.US forces a period as the decimal separator on every device; for example,
                // 1234.5 becomes "1234.50", with no thousands grouping.
                Text("Total Bill: ₹${"%.2f".format(Locale.US, sale.netAmount)}", style = MaterialTheme.typography.labelSmall)
                // The three amounts are shown as stored on the entity; no arithmetic is done here.
                Text("Paid: ₹${"%.2f".format(Locale.US, sale.amountPaid)} | Due: ₹${"%.2f".format(Locale.US, sale.pendingAmount)}", fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
            }
            // Settings are read when Print is tapped, not when the card is composed, so the latest
            // store details apply. Until settings load, the value is null and blank defaults are
            // printed.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Print button
                IconButton(onClick = {
                    printReceipt(context, saleWithItems, storeSettings.value)
                }, modifier = Modifier.size(36.dp)) {
                    // The 20dp icon sits inside the 36dp touch target set on the IconButton.
                    Icon(Icons.Filled.Menu, contentDescription = "Sale options", modifier = Modifier.size(20.dp))
                }
                // Settle button — blue background + white bold text
                Button(onClick = { saleToSettle.value = saleWithItems }, shape = RoundedCornerShape(10.dp), colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)) { Text("Settle", fontWeight = FontWeight.Bold, color = Color.White) }
            }
        }
    }
}
