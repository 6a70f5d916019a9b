/*
 * Renders the body of one sale card: a header row with the customer name and bill number, an
 * optional phone line, and a footer row that pairs a money summary with a Settle button. Display
 * text is read only from sale, while the button's click handler is built from saleWithItems and
 * the shared selectedSaleToSettle state holder.
 */
package com.bridelix.app.ui.screens.sale

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridelix.app.data.local.dao.SaleWithItems
import com.bridelix.app.data.local.entity.SaleEntity
import java.util.Locale

/**
 * Callers should pass a sale and saleWithItems for the same bill, otherwise the card shows one
 * bill while Settle acts on another.
 */
@Composable
internal fun ColumnScope.SaleCardContent(
    sale: SaleEntity,
    saleWithItems: SaleWithItems,
    selectedSaleToSettle: MutableState<SaleWithItems?>
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // A null customerName falls back to "Customer", but a blank name is shown as it is,
            // unlike the phone check below.
            Text(
                text = sale.customerName ?: "Customer",
                fontWeight = FontWeight.Bold
            )

            Text(
                text = "Bill #${sale.saleNumber}",
                style = MaterialTheme.typography.labelSmall
            )
        }
        // The phone line is left out when the phone is null, empty or only whitespace.
        if (!sale.customerPhone.isNullOrBlank()) {
            Text(
                text = "Phone: ${sale.customerPhone}",
                style = MaterialTheme.typography.bodySmall
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
        Column {
            // Locale.US keeps a dot as the decimal mark on every device, so a netAmount of 1250.5
            // shows as ₹1250.50, with no grouping separators.
            Text(
                text = "Bill Total: ₹${String.format(Locale.US, "%.2f", sale.netAmount)}",
                style = MaterialTheme.typography.labelSmall
            )
            // Due shows pendingAmount as stored and is not worked out here from the total minus
            // the amount paid.
            Text(
                text = "Paid: ₹${String.format(Locale.US, "%.2f", sale.amountPaid)} | Due: ₹${String.format(Locale.US, "%.2f", sale.pendingAmount)}",
                color = MaterialTheme.colorScheme.error,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // The click handler is an object built once per composition that holds this card's
        // saleWithItems and the shared state holder.
        Button(
            onClick = NewSaleSettleAction(saleWithItems, selectedSaleToSettle),
            shape = RoundedCornerShape(8.dp),
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp),
        ) { Text("Settle", fontSize = 11.sp) }
        }
    }
}
