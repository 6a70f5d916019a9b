/*
 * When invoked, passes this product's barcode (an empty string if it has none) and its id to the
 * add-stock callback.
 */
package com.bridelix.app.ui.screens.products

import com.bridelix.app.data.local.dao.ProductWithBatches

internal class OpenAddStockAction(
    private val onNavigateToAddStock: (String, Long) -> Unit,
    private val item: ProductWithBatches
) : () -> Unit {
    override operator fun invoke() {
        onNavigateToAddStock(item.product.barcode ?: "", item.product.id)
    }
}
