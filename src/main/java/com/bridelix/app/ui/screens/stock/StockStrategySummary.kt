package com.bridelix.app.ui.screens.stock

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * What the save will do: add the entered stock to the current stock, or replace it, and the
 * resulting total.
 */
@Composable
fun StockStrategySummary(
    quantityMode: State<StockQuantityMode>,
    projFormatted: String,
    oldFormatted: String,
    newFormatted: String
) {
    Column(modifier = Modifier.padding(8.dp)) {
        Text(
            if (quantityMode.value == StockQuantityMode.OVERWRITE) "Current $oldFormatted will be replaced by $newFormatted"
            else "Current $oldFormatted + $newFormatted",
            modifier = Modifier.padding(horizontal = 8.dp),
            style = MaterialTheme.typography.bodySmall
        )
        AddStockTotalLabel(projFormatted, quantityMode)
    }
}
