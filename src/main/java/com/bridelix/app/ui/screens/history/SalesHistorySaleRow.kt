/*
 * Lays out one horizontal line for a sale, with the customer's name at the start and, when there
 * is one, the phone number pushed to the far end by SpaceBetween. The class holds a single
 * SaleWithItems and draws it when invoked as a composable function.
 */
package com.bridelix.app.ui.screens.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bridelix.app.data.local.dao.SaleWithItems

internal class SalesHistorySaleRow(
    private val saleWithItems: SaleWithItems
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null customerName falls back to the literal word, so the text then reads
            // "Customer: Customer".
            Text(
                text = "Customer: ${saleWithItems.sale.customerName ?: "Customer"}",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium
            )
            // A null, empty or whitespace-only phone is skipped, and the row then holds only the
            // name text.
            saleWithItems.sale.customerPhone?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
