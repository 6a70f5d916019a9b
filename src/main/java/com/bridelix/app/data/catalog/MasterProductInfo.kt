package com.bridelix.app.data.catalog

/**
 * Central Master Product Catalog structure to auto-fill product details
 */
data class MasterProductInfo(
    val barcode: String,
    val name: String,
    val manufacturer: String,
    val mrp: Double,
    val sellingPrice: Double
)
