/*
 * Renders a two-segment toggle for choosing between adding to stock and overwriting it. Each
 * segment is a clickable Surface that calls setQuantityMode on the view model. The view model's
 * state then comes back in through quantityMode, which decides which segment is filled. No
 * selection is held here, so the highlight moves only after the passed State changes.
 */
package com.bridelix.app.ui.screens.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun AddStockModeButtons(viewModel: AddStockViewModel, quantityMode: State<StockQuantityMode>) {
    // Both segments take weight 1f, so they split the row's width equally after the 4dp gap, and
    // fillMaxHeight stretches each to the parent's height.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Surface(
            onClick = { viewModel.setQuantityMode(StockQuantityMode.ADDITIVE) },
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            shape = RoundedCornerShape(10.dp),
            color = if (quantityMode.value == StockQuantityMode.ADDITIVE)
                MaterialTheme.colorScheme.primaryContainer
            else
                Color.Transparent
        ) { AddStockModeAdditiveContent(quantityMode.value == StockQuantityMode.ADDITIVE) }

        // When selected, the overwrite segment uses the error container colour at 80% alpha,
        // setting it apart from the primary-tinted additive segment.
        Surface(
            onClick = { viewModel.setQuantityMode(StockQuantityMode.OVERWRITE) },
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            shape = RoundedCornerShape(10.dp),
            color = if (quantityMode.value == StockQuantityMode.OVERWRITE)
                MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.8f)
            else
                Color.Transparent
        ) { AddStockModeOverwriteContent(quantityMode.value == StockQuantityMode.OVERWRITE) }
    }
}
