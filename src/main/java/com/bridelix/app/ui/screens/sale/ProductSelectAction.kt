/*
 * Binds one product to a selection callback, giving a no-argument action that passes that product
 * to onSelect when invoked.
 */
package com.bridelix.app.ui.screens.sale

import com.bridelix.app.data.local.dao.ProductWithBatches

// ── Catalog Search Modal ──────────────────────────────────────────────────────
class ProductSelectAction(
    private val onSelect: (ProductWithBatches) -> Unit,
    private val productWithBatches: ProductWithBatches
) : () -> Unit {
    override fun invoke() { onSelect(productWithBatches) }
}
