package com.bridelix.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One line of a bill. quantity and sellingPrice are in the unit sold (unitSold names a
 * [PackagingUnit]).
 */
@Entity(tableName = "sale_items", indices = [Index("sale_id")])
data class SaleItemEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "sale_item_id") val id: Long = 0,
    @ColumnInfo(name = "sale_id") val saleId: Long,
    @ColumnInfo(name = "product_id") val productId: Long,
    @ColumnInfo(name = "batch_id") val productBatchId: Long,
    @ColumnInfo(name = "product_name") val productName: String,
    @ColumnInfo(name = "batch_number") val batchNumber: String,
    val quantity: Int,
    @ColumnInfo(name = "unit_purchase_price") val unitPurchasePrice: Double,
    @ColumnInfo(name = "selling_price") val sellingPrice: Double,
    @ColumnInfo(name = "total_price") val totalPrice: Double,
    @ColumnInfo(name = "total_profit") val totalProfit: Double,
    @ColumnInfo(name = "unit_sold") val unitSold: String,
    val size: String? = null
)
