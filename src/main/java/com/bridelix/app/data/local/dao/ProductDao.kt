/*
 * Room queries over products. Most reads return ProductWithBatches, which Room fills using a
 * second query on product_batches; @Transaction keeps both reads consistent. Removal is usually
 * soft, by setting is_active to 0, and the filtered queries then hide the product.
 */
package com.bridelix.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.bridelix.app.data.local.entity.ProductEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ProductDao {
    /**
     * Emits again when either products or product_batches changes, because the relation reads both
     * tables.
     */
    @Transaction
    @Query("SELECT * FROM products WHERE is_active = 1 ORDER BY name ASC")
    fun getAllProductsWithBatches(): Flow<List<ProductWithBatches>>

    /**
     * Searches five columns for the substring and keeps only active products. An empty query
     * returns every active product.
     */
    @Transaction
    @Query("SELECT * FROM products WHERE (name LIKE '%' || :query || '%' OR barcode LIKE '%' || :query || '%' OR qr_code LIKE '%' || :query || '%' OR cabinet_rack_no LIKE '%' || :query || '%' OR manufacturer LIKE '%' || :query || '%') AND is_active = 1 ORDER BY name ASC")
    fun searchProductsWithBatches(query: String): Flow<List<ProductWithBatches>>

    /**
     * No is_active filter, so deactivated products are still returned. The barcode lookup below,
     * by contrast, needs an exact match on barcode, qr_code or cabinet_rack_no, along with an
     * active product.
     */
    @Transaction
    @Query("SELECT * FROM products WHERE product_id = :productId LIMIT 1")
    suspend fun getProductWithBatchesById(productId: Long): ProductWithBatches?

    @Transaction
    @Query("SELECT * FROM products WHERE (barcode = :barcode OR qr_code = :barcode OR cabinet_rack_no = :barcode) AND is_active = 1 LIMIT 1")
    suspend fun getProductWithBatchesByBarcode(barcode: String): ProductWithBatches?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProduct(product: ProductEntity): Long

    /**
     * REPLACE overwrites any row whose primary key matches, one product at a time.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProducts(products: List<ProductEntity>)

    /**
     * Matches the row by primary key and overwrites all of its columns.
     */
    @Update
    suspend fun updateProduct(product: ProductEntity)

    /**
     * Soft delete: the row and its batches stay, and only the is_active filters hide the product.
     */
    @Query("UPDATE products SET is_active = 0, updated_at = :timestamp WHERE product_id = :productId")
    suspend fun deactivateProduct(productId: Long, timestamp: Long = System.currentTimeMillis())

    /**
     * Deletes only the product row. BatchDao.deleteOrphanedBatches removes batches left without a
     * product.
     */
    @Query("DELETE FROM products WHERE product_id = :productId")
    suspend fun deleteProductPermanently(productId: Long)

    /**
     * Same filter as getAllActiveProducts, but a one-shot list without batches.
     */
    @Query("SELECT * FROM products WHERE is_active = 1")
    suspend fun getAllActiveProductsDirect(): List<ProductEntity>

    /**
     * Includes deactivated products.
     */
    @Query("SELECT * FROM products")
    suspend fun getAllProductsDirect(): List<ProductEntity>

    /**
     * Live list of active products without batches, in no set order.
     */
    @Query("SELECT * FROM products WHERE is_active = 1")
    fun getAllActiveProducts(): Flow<List<ProductEntity>>

    /**
     * Clears the whole products table.
     */
    @Query("DELETE FROM products")
    suspend fun deleteAllProducts()
}
