/*
 * One PDF invoice row; only size is nullable, and amount is stored rather than derived.
 */
package com.bridelix.app.util

data class PdfInvoiceItem(
    val name: String,
    val size: String?,
    val batch: String,
    val expiry: String,
    val unit: String,
    val quantity: Int,
    val rate: Double,
    val amount: Double
)
