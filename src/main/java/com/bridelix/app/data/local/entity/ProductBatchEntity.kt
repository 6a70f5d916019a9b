package com.bridelix.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One batch of a product's stock. The quantity is counted in tablets, the smallest unit.
 */
@Entity(tableName = "product_batches", indices = [Index("product_id")])
data class ProductBatchEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "batch_id") val id: Long = 0,
    @ColumnInfo(name = "product_id") val productId: Long,
    @ColumnInfo(name = "batch_number") val batchNumber: String,
    @ColumnInfo(name = "expiry_date") val expiryDate: Long,
    @ColumnInfo(name = "purchase_price") val purchasePrice: Double,
    val quantity: Int,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis()
)
