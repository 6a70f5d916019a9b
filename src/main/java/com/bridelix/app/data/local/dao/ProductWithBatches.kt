package com.bridelix.app.data.local.dao

import androidx.room.Embedded
import androidx.room.Relation
import com.bridelix.app.data.local.entity.ProductBatchEntity
import com.bridelix.app.data.local.entity.ProductEntity

/**
 * Represents a Products item joined with its associated [ProductBatchEntity] entries.
 */
data class ProductWithBatches(
    @Embedded val product: ProductEntity,
    @Relation(
        parentColumn = "product_id",
        entityColumn = "product_id"
    )
    val batches: List<ProductBatchEntity>
) {
    /**
     * Sums every batch, expired ones included.
     */
    val totalStock: Int
        get() = batches.sumOf { it.quantity }

    val formattedStock: String
        get() {
            // Loose items: when both pack sizes are 1 or less, the total is shown in plain units.
            if (product.tabsPerBox <= 1 && product.tabletsPerTab <= 1) {
                return "$totalStock ${if (totalStock == 1) "Unit" else "Units"}"
            }
            // The divisor is tabletsPerTab, falling back to 1 when it is zero or negative.
            val tabletsPerTab = if (product.tabletsPerTab > 0) product.tabletsPerTab else 1
            // Reached when product.tabsPerBox is above 1 but tabletsPerTab is not, so the total is
            // shown as strips.
            if (tabletsPerTab <= 1) {
                return "$totalStock ${if (totalStock == 1) "Strip" else "Strips"}"
            }
            // Example: tabletsPerTab = 10 and totalStock = 25 give 2 strips and 5 tablets, shown as
            // "2 Strips, 5 Tabs".
            val strips = totalStock / tabletsPerTab
            val tablets = totalStock % tabletsPerTab
            return when {
                strips > 0 && tablets > 0 -> "$strips ${if (strips == 1) "Strip" else "Strips"}, $tablets ${if (tablets == 1) "Tab" else "Tabs"}"
                strips > 0 -> "$strips ${if (strips == 1) "Strip" else "Strips"}"
                else -> "$tablets ${if (tablets == 1) "Tab" else "Tabs"}"
            }
        }
}
