package com.bridelix.app.barcode

/**
 * Structured result from parsing a barcode that may contain
 * GS1 Application Identifiers for GTIN, expiry, and batch number.
 */
data class ParsedBarcodeResult(
    val gtin: String,
    val batchNumber: String? = null,
    val expiryTimestamp: Long? = null,
    val rawCode: String
)
