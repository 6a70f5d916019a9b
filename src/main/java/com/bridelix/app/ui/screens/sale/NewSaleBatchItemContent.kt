/*
 * Lays out one product batch as a full-width row, with its batch number and expiry date stacked on
 * the left and the available quantity highlighted on the right. The batch and the date formatter
 * are fixed at construction, and Content only reads them while composing.
 */
package com.bridelix.app.ui.screens.sale

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.bridelix.app.data.local.entity.ProductBatchEntity

import java.text.SimpleDateFormat
import java.util.Date

class NewSaleBatchItemContent(
    private val batch: ProductBatchEntity,
    private val dateFormatter: SimpleDateFormat
) {
    @Composable
    fun Content(
        columnScope: ColumnScope
    ) {
        // SpaceBetween pushes the details column and the quantity text to opposite edges, and
        // CenterVertically centres the one-line quantity against the two-line column.
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text("Batch ${batch.batchNumber}", fontWeight = FontWeight.Bold)
                // Date(Long) reads expiryDate as milliseconds since the epoch, so the day shown
                // depends on the formatter's pattern and time zone.
                Text(
                    "Exp: ${dateFormatter.format(Date(batch.expiryDate))}",
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The quantity is printed as stored, with no unit or plural handling.
            Text(
                "${batch.quantity} available",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
