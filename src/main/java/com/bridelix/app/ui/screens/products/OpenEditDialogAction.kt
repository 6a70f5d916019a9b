/*
 * When invoked, asks the view model to open its edit dialog for the captured product.
 */
package com.bridelix.app.ui.screens.products

import com.bridelix.app.data.local.dao.ProductWithBatches

internal class OpenEditDialogAction(
    private val viewModel: ProductsViewModel,
    private val item: ProductWithBatches
) : () -> Unit {
    override operator fun invoke() {
        viewModel.openEditDialog(item)
    }
}
