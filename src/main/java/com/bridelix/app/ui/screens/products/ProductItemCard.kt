/*
 * Builds a card for one ProductWithBatches and works out two flags from it on each recomposition.
 * Low stock compares total stock with the product's own threshold. Expiring looks at the earliest
 * expiry among batches that still hold stock and compares it with now plus the given window. The
 * flags only change colours and whether the expiry line shows; the buttons call straight through
 * to the callbacks passed in.
 */
package com.bridelix.app.ui.screens.products

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddBox
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bridelix.app.data.local.dao.ProductWithBatches
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One row of the products list: name, maker, prices and stock, with the row's actions. A CASHIER
 * may only add stock; editing and deleting are left to admins.
 */
@Composable
fun ProductItemCard(
    data: ProductWithBatches,
    expiryWindowDays: Int,
    activeFilter: ProductFilter,
    userRole: String,
    onEdit: () -> Unit,
    onAddStock: () -> Unit,
    onDelete: () -> Unit
) {
    val product = data.product
    // Same rule as the Low stock pill for products with their own threshold.
    val isLow = data.totalStock <= product.lowStockThreshold
    // The factors are Long, so the product cannot overflow Int: a 30-day window is 30 × 86,400,000
    // = 2,592,000,000 ms, which is beyond Int's maximum.
    val windowEnd = System.currentTimeMillis() + expiryWindowDays * 24L * 60L * 60L * 1000L
    // Empty batches are skipped so a sold-out batch's date does not count; with no stocked batch
    // the result is null and no expiry line is drawn.
    val nearestExpiry = data.batches.filter { it.quantity > 0 }.minOfOrNull { it.expiryDate }
    // A date already in the past is also under windowEnd, so expired stock counts as expiring too.
    val isExpiring = nearestExpiry != null && nearestExpiry <= windowEnd
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(product.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                // A blank manufacturer leaves the line out rather than drawing an empty one.
                if (product.manufacturer.isNotBlank()) {
                    Text(product.manufacturer, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Text("MRP ₹${"%.2f".format(product.mrp)} · Sell ₹${"%.2f".format(product.sellingPrice)}", style = MaterialTheme.typography.bodySmall)
                Text(
                    "Stock: ${data.formattedStock}",
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                    color = if (isLow) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
                )
                // Under the Expiring filter every row shows its nearest expiry, not only those in
                // the window.
                if (nearestExpiry != null && (isExpiring || activeFilter == ProductFilter.EXPIRING)) {
                    // The date is written day/month/year in the device locale. It turns red only
                    // inside the window and stays grey when shown only because the Expiring filter
                    // is on.
                    Text(
                        "Expires: ${SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(nearestExpiry))}",
                        style = MaterialTheme.typography.labelSmall,
                        color = if (isExpiring) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            IconButton(onClick = onAddStock) { Icon(Icons.Default.AddBox, contentDescription = "Add Stock") }
            // The role comparison ignores case, so "cashier" hides the buttons as well.
            if (!userRole.equals("CASHIER", ignoreCase = true)) {
                IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, contentDescription = "Edit") }
                IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "Delete") }
            }
        }
    }
}
