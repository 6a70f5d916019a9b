package com.bridelix.app.ui.screens.stock

/**
 * How a stock entry changes a product's stock: ADDITIVE adds to it, OVERWRITE replaces it.
 */
enum class StockQuantityMode {
    ADDITIVE,
    OVERWRITE
}
