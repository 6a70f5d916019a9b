/*
 * Immutable snapshot of the products screen state, keeping the list shown under the active filter
 * beside the full unfiltered list and its counts.
 */
package com.bridelix.app.ui.screens.products

import com.bridelix.app.data.local.dao.ProductWithBatches

/**
 * Defaults mean an empty screen with no filter, a low-stock threshold of 10 and a 60-day expiry
 * window.
 */
data class FilteredProductsUiState(
    val products: List<ProductWithBatches> = emptyList(),
    val allUnfilteredProducts: List<ProductWithBatches> = emptyList(),
    val totalCount: Int = 0,
    val lowStockCount: Int = 0,
    val expiringCount: Int = 0,
    val activeFilter: ProductFilter = ProductFilter.ALL,
    val lowStockThreshold: Int = 10,
    val expiryWindowDays: Int = 60,
    val userRole: String = "SUPER_ADMIN"
)
