/*
 * Room queries over product_batches. Flow methods emit again whenever the table changes, while
 * suspend methods return a single snapshot. Stock moves either by a relative delta on one batch or
 * by zeroing every batch of a product.
 */
package com.bridelix.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.bridelix.app.data.local.entity.ProductBatchEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface BatchDao {
    /**
     * Unlike getAvailableBatchesFEFO, this includes empty batches, so screens still list batches
     * with zero quantity.
     */
    @Query("SELECT * FROM product_batches WHERE product_id = :productId ORDER BY expiry_date ASC")
    fun getBatchesForProduct(productId: Long): Flow<List<ProductBatchEntity>>

    /**
     * Gives the first-expiry-first-out order: earliest expiry first, with empty batches left out.
     * Given batches with quantity 5 and 0, only the one with 5 comes back.
     */
    @Query("SELECT * FROM product_batches WHERE product_id = :productId AND quantity > 0 ORDER BY expiry_date ASC")
    suspend fun getAvailableBatchesFEFO(productId: Long): List<ProductBatchEntity>

    /**
     * Returns null when no batch has this id.
     */
    @Query("SELECT * FROM product_batches WHERE batch_id = :batchId LIMIT 1")
    suspend fun getBatchById(batchId: Long): ProductBatchEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBatch(batch: ProductBatchEntity): Long

    /**
     * REPLACE deletes any row with the same primary key and inserts the new one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBatches(batches: List<ProductBatchEntity>)

    /**
     * Matches the row by primary key and overwrites every column with the given object's values.
     */
    @Update
    suspend fun updateBatch(batch: ProductBatchEntity)

    /**
     * Adds delta inside SQL, so no read-modify-write round trip is needed; a negative delta
     * subtracts. The SQL applies delta as given, with no lower bound. An unknown batchId updates
     * nothing. The timestamp default is evaluated at each call.
     */
    @Query("UPDATE product_batches SET quantity = quantity + :delta, updated_at = :timestamp WHERE batch_id = :batchId")
    suspend fun updateBatchQuantity(batchId: Long, delta: Int, timestamp: Long = System.currentTimeMillis())

    /**
     * The threshold is inclusive, and there is no lower bound, so batches that have already
     * expired are included as long as they still have stock.
     */
    @Query("SELECT * FROM product_batches WHERE expiry_date <= :thresholdTimestamp AND quantity > 0 ORDER BY expiry_date ASC")
    fun getExpiringBatches(thresholdTimestamp: Long): Flow<List<ProductBatchEntity>>

    /**
     * Removes the rows. zeroOutBatchesForProduct keeps them with quantity 0 instead.
     */
    @Query("DELETE FROM product_batches WHERE product_id = :productId")
    suspend fun deleteBatchesForProduct(productId: Long)

    @Query("DELETE FROM product_batches")
    suspend fun deleteAllBatches()

    /**
     * Every batch of the product keeps its row and expiry date but ends with quantity 0.
     */
    @Query("UPDATE product_batches SET quantity = 0, updated_at = :timestamp WHERE product_id = :productId")
    suspend fun zeroOutBatchesForProduct(productId: Long, timestamp: Long = System.currentTimeMillis())

    /**
     * One-shot read of every batch, including empty ones.
     */
    @Query("SELECT * FROM product_batches")
    suspend fun getAllBatchesDirect(): List<ProductBatchEntity>

    /**
     * Removes batches whose product_id is no longer in products, for example after
     * ProductDao.deleteProductPermanently.
     */
    @Query("DELETE FROM product_batches WHERE product_id NOT IN (SELECT product_id FROM products)")
    suspend fun deleteOrphanedBatches()
}
