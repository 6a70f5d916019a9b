/*
 * Draws a small bold "Total:" label for a value the caller has already formatted, tinted by
 * quantity mode.
 */
package com.bridelix.app.ui.screens.stock

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun AddStockTotalLabel(finalFormatted: String, quantityMode: State<StockQuantityMode>) {
    // The error colour is used only in OVERWRITE mode and primary otherwise, so the total matches
    // the warning tint of the overwrite segment.
    Text(
        text = "Total: $finalFormatted",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
        color = if (quantityMode.value == StockQuantityMode.OVERWRITE)
            MaterialTheme.colorScheme.error
        else
            MaterialTheme.colorScheme.primary
    )
}
