package com.bridelix.app.ui.screens.stock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * The additive / overwrite switch inside the strategy strip.
 */
@Composable
fun StockStrategyContent(viewModel: AddStockViewModel, quantityMode: State<StockQuantityMode>) {
    AddStockModeButtons(viewModel, quantityMode)
}
