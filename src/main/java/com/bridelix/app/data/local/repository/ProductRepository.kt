/*
 * Wraps the product, batch and stock-movement DAOs and the Turso sync manager behind one injected
 * repository. Reads go straight to the DAOs as Flows or single suspend lookups. Each write first
 * changes the local tables, then launches a separate coroutine on Dispatchers.IO that either syncs
 * or deletes the product in the cloud, so the caller returns without waiting for the network.
 * Stock is stored in tablet base units: addStockBatch converts boxes or packs using the product's
 * pack sizes before it writes batches and movements.
 */
package com.bridelix.app.data.local.repository

import com.bridelix.app.data.local.dao.BatchDao
import com.bridelix.app.data.local.dao.ProductDao
import com.bridelix.app.data.local.dao.ProductWithBatches
import com.bridelix.app.data.local.dao.StockMovementDao
import com.bridelix.app.data.local.entity.MovementType
import com.bridelix.app.data.local.entity.ProductBatchEntity
import com.bridelix.app.data.local.entity.ProductEntity
import com.bridelix.app.data.local.entity.StockMovementEntity
import com.bridelix.app.data.sync.TursoSyncManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * All DAO work in the write methods finishes before the background sync is launched, so the sync
 * always sees the new local state.
 */
@Singleton
class ProductRepository @Inject constructor(
    private val productDao: ProductDao,
    private val batchDao: BatchDao,
    private val stockMovementDao: StockMovementDao,
    private val tursoSyncManager: TursoSyncManager
) {
    fun getAllProductsWithBatches(): Flow<List<ProductWithBatches>> =
        productDao.getAllProductsWithBatches()

    /**
     * The query is passed to the DAO unchanged, so how it matches lives in the DAO's query.
     */
    fun searchProducts(query: String): Flow<List<ProductWithBatches>> =
        productDao.searchProductsWithBatches(query)

    /**
     * Returns null when no product has this barcode, so callers must handle a missing product.
     */
    suspend fun getProductByBarcode(barcode: String): ProductWithBatches? =
        productDao.getProductWithBatchesByBarcode(barcode)

    suspend fun getProductById(productId: Long): ProductWithBatches? =
        productDao.getProductWithBatchesById(productId)

    /**
     * Returns the id of the row that was inserted or updated. A product with id 0 is not always
     * inserted: it is first matched against existing rows so that re-adding a product reuses its
     * row.
     */
    suspend fun saveProduct(product: ProductEntity): Long {
        // Falls back to the MRP only when the selling price is not positive. For example, price 0
        // with MRP 120 becomes 120, while price 0 with MRP 0 stays 0.
        val finalSellingPrice = if (product.sellingPrice <= 0 && product.mrp > 0) product.mrp else product.sellingPrice
        
        // Every save marks the product active, so saving also reactivates a deactivated product.
        val activeProduct = product.copy(sellingPrice = finalSellingPrice, isActive = true, updatedAt = System.currentTimeMillis())
        val productId = if (activeProduct.id == 0L) {
            // Find existing product by barcode OR by name + manufacturer
            val existing = if (!activeProduct.barcode.isNullOrBlank()) {
                // An exact DAO lookup comes first, then a scan of all products for a
                // case-insensitive barcode match, so "abc1" finds a row stored as "ABC1".
                productDao.getProductWithBatchesByBarcode(activeProduct.barcode)?.product 
                    ?: productDao.getAllProductsDirect().find { it.barcode?.equals(activeProduct.barcode, ignoreCase = true) == true }
            } else {
                productDao.getAllProductsDirect().find { 
                    it.name.trim().equals(activeProduct.name.trim(), ignoreCase = true) && 
                    it.manufacturer.trim().equals(activeProduct.manufacturer.trim(), ignoreCase = true) 
                }
            }
            if (existing == null) {
                val insertedId = productDao.insertProduct(activeProduct)
                // A -1 from the insert means no row was inserted. With a barcode, the code retries
                // the lookup and updates that row instead.
                if (insertedId == -1L && !activeProduct.barcode.isNullOrBlank()) {
                    // Insert returned -1: update the row holding the same barcode instead
                    val fallback = productDao.getProductWithBatchesByBarcode(activeProduct.barcode)?.product 
                        ?: productDao.getAllProductsDirect().find { it.barcode?.equals(activeProduct.barcode, ignoreCase = true) == true }
                    if (fallback == null) {
                        // When no row with the barcode is found, the -1 is returned to the caller
                        // as the product id.
                        insertedId
                    } else {
                        productDao.updateProduct(activeProduct.copy(id = fallback.id, isActive = true, createdAt = fallback.createdAt))
                        fallback.id
                    }
                } else {
                    insertedId
                }
            } else {
                // Keeps the matched row's id and createdAt, so only the editable fields are
                // overwritten.
                productDao.updateProduct(activeProduct.copy(id = existing.id, isActive = true, createdAt = existing.createdAt))
                // Reviving an inactive product zeroes its old batches, so stock from before the
                // deactivation does not come back.
                if (!existing.isActive) {
                    batchDao.zeroOutBatchesForProduct(existing.id)
                    batchDao.deleteOrphanedBatches()
                }
                existing.id
            }
        } else {
            productDao.updateProduct(activeProduct)
            activeProduct.id
        }
        
        // This scope is not tied to the caller. Sync failures never reach saveProduct, and the id
        // is returned before the sync finishes.
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            tursoSyncManager.performTursoSync()
        }
        return productId
    }

    /**
     * Soft delete: the row stays but is flagged inactive, and its batch quantities are zeroed. The
     * barcode is read first, so the cloud delete still gets it; if the product is missing, an
     * empty string is passed.
     */
    suspend fun deactivateProduct(productId: Long) {
        val product = productDao.getProductWithBatchesById(productId)
        val productBarcode = product?.product?.barcode ?: ""
        
        // 1. Flag product as inactive
        productDao.deactivateProduct(productId)
        // 2. Zero out existing batch quantities
        batchDao.zeroOutBatchesForProduct(productId)
        // 3. Clean up any floating orphaned rows
        batchDao.deleteOrphanedBatches()

        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            tursoSyncManager.deleteProductFromCloud(productId, productBarcode)
        }
    }

    /**
     * Tries a hard delete of the product and its batches. If any step throws, it falls back to the
     * same soft-deactivation steps as deactivateProduct. In both cases the cloud delete is
     * launched afterwards.
     */
    suspend fun deleteProduct(productId: Long) {
        val product = productDao.getProductWithBatchesById(productId)
        val productBarcode = product?.product?.barcode ?: ""
        try {
            productDao.deleteProductPermanently(productId)
            batchDao.deleteBatchesForProduct(productId)
            batchDao.deleteOrphanedBatches()
        } catch (e: Exception) {
            // Permanent delete failed: deactivate the product and zero out its batches instead
            android.util.Log.w("ProductRepository", "Permanent delete failed (e.g. sales history constraints); soft-deactivating product id=$productId", e)
            productDao.deactivateProduct(productId)
            batchDao.zeroOutBatchesForProduct(productId)
            batchDao.deleteOrphanedBatches()
        }

        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            tursoSyncManager.deleteProductFromCloud(productId, productBarcode)
        }
    }

    // Add stock batch
    suspend fun addStockBatch(
        productId: Long,
        batchNumber: String,
        expiryDate: Long,
        purchasePrice: Double,
        quantity: Int,
        notes: String? = null,
        isOverwrite: Boolean = false,
        isBoxUnit: Boolean = false
    ): Long {
        // A missing product skips reactivation, and its pack sizes default to 1, so the quantity
        // is stored unconverted.
        val product = productDao.getProductWithBatchesById(productId)?.product
        if (product != null && !product.isActive) {
            // Auto-reactivate deleted product when adding/restocking batches
            productDao.updateProduct(product.copy(isActive = true, updatedAt = System.currentTimeMillis()))
        }

        // Default to 1 when the pack configuration is missing
        val tabsPerBox = if (product != null && product.tabsPerBox > 0) product.tabsPerBox else 1
        val tabletsPerTab = if (product != null && product.tabletsPerTab > 0) product.tabletsPerTab else 1

        // Products without a pack configuration are counted in single units,
        // so the box/pack multipliers do not apply to them.
        val isSingleUnit = tabsPerBox <= 1 && tabletsPerTab <= 1
        // A box flag on a product without a pack configuration is ignored, so the movement note
        // then reports plain units.
        val effectiveIsBoxUnit = if (isSingleUnit) false else isBoxUnit

        // Example with tabsPerBox 10 and tabletsPerTab 15: 2 boxes give 2*10*15 = 300 tablets, and
        // 2 packs give 2*15 = 30. With both sizes at 1, 2 stays 2.
        val effectiveTabletsQty = if (isSingleUnit) {
            quantity  // single units are counted as-is
        } else if (effectiveIsBoxUnit) {
            quantity * tabsPerBox * tabletsPerTab  // boxes → tablets
        } else {
            quantity * tabletsPerTab  // pack → tablets
        }

        // Overwrite zeroes every batch of the product and then always inserts a new batch, even
        // when the batch number already exists.
        if (isOverwrite) {
            batchDao.zeroOutBatchesForProduct(productId)
        }

        // Check if batch number exists for this product
        val existingBatches = batchDao.getAllBatchesDirect()
            .filter { it.productId == productId && it.batchNumber.equals(batchNumber, true) }
        
        val batchId = if (existingBatches.isEmpty() || isOverwrite) {
            val batch = ProductBatchEntity(
                productId = productId,
                batchNumber = batchNumber,
                expiryDate = expiryDate,
                purchasePrice = purchasePrice,
                quantity = effectiveTabletsQty
            )
            batchDao.insertBatch(batch)
        } else {
            val existing = existingBatches.first()
            // Re-stocking existing batch
            batchDao.updateBatchQuantity(existing.id, effectiveTabletsQty)
            existing.id
        }

        // Log stock movement
        val movement = StockMovementEntity(
            productId = productId,
            movementType = if (isOverwrite) MovementType.ADJUSTMENT else MovementType.PURCHASE,
            quantityChange = effectiveTabletsQty,
            batchId = batchId,
            notes = notes ?: if (isOverwrite) {
                "Reset & set stock batch $batchNumber to $effectiveTabletsQty tablets"
            } else {
                "Added stock batch $batchNumber (${if (effectiveIsBoxUnit) "$quantity boxes / $effectiveTabletsQty tablets" else "$quantity units"})"
            }
        )
        stockMovementDao.insertMovement(movement)
        
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            tursoSyncManager.performTursoSync()
        }
        return batchId
    }

    // Update product total stock directly
    suspend fun updateProductTotalStock(productId: Long, targetStockQty: Int, sellingPrice: Double) {
        val existingBatches = batchDao.getAllBatchesDirect().filter { it.productId == productId }
        
        if (existingBatches.isNotEmpty()) {
            // Adjust the first batch so that the total matches the target
            val mainBatch = existingBatches.first()
            
            val currentTotalExceptMain = existingBatches.drop(1).sumOf { it.quantity }
            val newMainBatchQty = Math.max(0, targetStockQty - currentTotalExceptMain)
            
            // The sync runs only when the quantity actually changes.
            if (mainBatch.quantity != newMainBatchQty) {
                batchDao.updateBatch(mainBatch.copy(quantity = newMainBatchQty))
                
                kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                    tursoSyncManager.performTursoSync()
                }
            }
        } else if (targetStockQty > 0) {
            // Create a new default batch to hold this stock
            val batchNumber = "B-${System.currentTimeMillis().toString().takeLast(6)}"
            // The new batch expires one year from now and costs 70% of the selling price, so a
            // selling price of 100 gives a purchase price of 70. The sellingPrice parameter is
            // used only here.
            val batch = ProductBatchEntity(
                productId = productId,
                batchNumber = batchNumber,
                expiryDate = System.currentTimeMillis() + (365L * 86400000L), // 1 year default
                purchasePrice = sellingPrice * 0.7,
                quantity = targetStockQty
            )
            val batchId = batchDao.insertBatch(batch)
            
            val movement = StockMovementEntity(
                productId = productId,
                movementType = MovementType.ADJUSTMENT,
                quantityChange = targetStockQty,
                batchId = batchId,
                notes = "Initial stock set to $targetStockQty base units"
            )
            stockMovementDao.insertMovement(movement)
            
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                tursoSyncManager.performTursoSync()
            }
        }
    }

    // Get near expiring batches
    fun getExpiringBatches(thresholdTimestamp: Long): Flow<List<ProductBatchEntity>> =
        batchDao.getExpiringBatches(thresholdTimestamp)

    suspend fun ensureProductsAreActive() {
    }
}
