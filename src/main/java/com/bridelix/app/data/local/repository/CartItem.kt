/*
 * Describes one line in a cart for a product, taken from a chosen batch and sold in BOX, TAB or
 * TABLET units, and works out its price, profit and stock deduction. Every figure is derived on
 * read from the product's selling price, the batch's purchase price and the product's two packing
 * counts. The stock deduction is always given in TABLET units.
 */
package com.bridelix.app.data.local.repository

import com.bridelix.app.data.local.entity.PackagingUnit
import com.bridelix.app.data.local.entity.ProductBatchEntity
import com.bridelix.app.data.local.entity.ProductEntity

data class CartItem(
    val product: ProductEntity,
    val selectedBatch: ProductBatchEntity,
    val quantity: Int, // number of units of selectedUnit
    val selectedUnit: PackagingUnit = PackagingUnit.TAB
) {
    /**
     * A packing count of zero or less falls back to 1, so the TABLET divisions never divide by
     * zero and the counts stay positive.
     */
    val tabsPerBox: Int get() = if (product.tabsPerBox > 0) product.tabsPerBox else 1
    val tabletsPerTab: Int get() = if (product.tabletsPerTab > 0) product.tabletsPerTab else 1

    // ratio of this part unit in terms of main units (packets/tabs)
    val effectiveTabsRatio: Double
        get() = when (selectedUnit) {
            PackagingUnit.BOX -> tabsPerBox.toDouble()
            PackagingUnit.TAB -> 1.0
            // With tabletsPerTab 2, one TABLET is 0.5 of a TAB.
            PackagingUnit.TABLET -> 1.0 / tabletsPerTab
        }

    // Price per selected unit
    val unitPrice: Double
        get() = when (selectedUnit) {
            PackagingUnit.BOX -> product.sellingPrice * tabsPerBox
            PackagingUnit.TAB -> product.sellingPrice
            // Example: with a sellingPrice of 5 and tabletsPerTab 2, a TABLET costs 2.5. With
            // tabsPerBox 10, a BOX costs 50.
            PackagingUnit.TABLET -> product.sellingPrice / tabletsPerTab
        }

    /**
     * The price is not rounded, so TABLET prices can carry long fractions.
     */
    val totalPrice: Double get() = unitPrice * quantity

    // Profit calculation
    val itemProfit: Double
        get() = (unitPrice - selectedBatch.purchasePrice * effectiveTabsRatio) * quantity

    // Stock deduction in tablets (core atomic unit)
    val stockDeductionInTablets: Int
        get() = when (selectedUnit) {
            // Example: 3 boxes with tabsPerBox 10 and tabletsPerTab 2 deduct 3 * 10 * 2 = 60. A
            // large quantity can overflow Int.
            PackagingUnit.BOX -> quantity * tabsPerBox * tabletsPerTab
            PackagingUnit.TAB -> quantity * tabletsPerTab
            PackagingUnit.TABLET -> quantity
        }

    // Same value as stockDeductionInTablets
    val stockDeductionInTabs: Int get() = stockDeductionInTablets
}
