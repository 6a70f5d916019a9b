/*
 * When invoked, stores this captured product in the shared nullable state as the product to
 * delete.
 */
package com.bridelix.app.ui.screens.products

import androidx.compose.runtime.MutableState
import com.bridelix.app.data.local.dao.ProductWithBatches

internal class DeleteProductAction(
    private val item: ProductWithBatches,
    private val productToDelete: MutableState<ProductWithBatches?>
) : () -> Unit {
    override operator fun invoke() {
        productToDelete.value = item
    }
}
