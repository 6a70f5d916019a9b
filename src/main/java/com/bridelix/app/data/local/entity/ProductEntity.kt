package com.bridelix.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A product in the catalogue. Prices are per strip (tab); a box holds tabsPerBox strips and a
 * strip holds tabletsPerTab tablets. Deleted products are kept with isActive false.
 */
@Entity(tableName = "products")
data class ProductEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "product_id") val id: Long = 0,
    val barcode: String? = null,
    @ColumnInfo(name = "qr_code") val qrCode: String? = null,
    @ColumnInfo(name = "cabinet_rack_no") val cabinetRackNo: String? = null,
    val name: String,
    val manufacturer: String = "",
    val mrp: Double = 0.0,
    @ColumnInfo(name = "selling_price") val sellingPrice: Double = 0.0,
    @ColumnInfo(name = "low_stock_threshold") val lowStockThreshold: Int = 10,
    @ColumnInfo(name = "tabs_per_box") val tabsPerBox: Int = 1,
    @ColumnInfo(name = "tablets_per_tab") val tabletsPerTab: Int = 1,
    val size: String? = null,
    @ColumnInfo(name = "is_active") val isActive: Boolean = true,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis()
)
