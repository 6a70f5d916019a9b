/*
 * Places AddStockSaveContent, the save button's label for the current quantity mode, within the
 * button's RowScope.
 */
package com.bridelix.app.ui.screens.stock

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
fun RowScope.SaveButtonLabel(quantityMode: State<StockQuantityMode>) {
    AddStockSaveContent(quantityMode)
}
