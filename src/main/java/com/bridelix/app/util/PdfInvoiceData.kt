/*
 * Immutable bundle of store, invoice, customer, payment and line-item values for one PDF invoice;
 * only the three customer fields are nullable.
 */
package com.bridelix.app.util

/**
 * Totals are stored as passed in; nothing here recomputes them from items.
 */
data class PdfInvoiceData(
    val storeName: String,
    val ownerName: String,
    val storePhone: String,
    val storeAddress: String,
    val dlNumber: String,
    val gstin: String,
    val invoiceNumber: String,
    val invoiceTimestamp: Long,
    val customerName: String?,
    val customerPhone: String?,
    val customerAddress: String?,
    val paymentMethod: String,
    val paymentStatus: String,
    val subtotal: Double,
    val discount: Double,
    val grandTotal: Double,
    val amountPaid: Double,
    val balanceDue: Double,
    val items: List<PdfInvoiceItem>
)
