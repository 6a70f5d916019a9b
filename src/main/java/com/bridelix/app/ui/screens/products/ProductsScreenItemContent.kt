/*
 * Renders one product row of a lazy list by index. It reads the expiry window, active filter and
 * user role from the shared UI state and passes them, with three remembered callbacks, to
 * ProductItemCard. Delete only stores the row in productToDelete.
 */
package com.bridelix.app.ui.screens.products

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.bridelix.app.data.local.dao.ProductWithBatches

private class ProductsScreenItemContent(
    val items: List<ProductWithBatches>,
    val viewModel: ProductsViewModel,
    val onNavigateToAddStock: (String, Long) -> Unit,
    val uiState: State<FilteredProductsUiState>,
    val productToDelete: MutableState<ProductWithBatches?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the lookup throws.
        val data = items[index]
        val expiryWindowDays = uiState.value.expiryWindowDays
        val activeFilter = uiState.value.activeFilter
        val role = uiState.value.userRole
        val onEdit = remember(viewModel, data) { { viewModel.openEditDialog(data) } }
        // A product with no barcode is sent as an empty string.
        val onStock = remember(onNavigateToAddStock, data) { { onNavigateToAddStock(data.product.barcode ?: "", data.product.id) } }
        val onDelete = remember(data) { { productToDelete.value = data } }
        ProductItemCard(data, expiryWindowDays, activeFilter, role, onEdit, onStock, onDelete)
    }
}
