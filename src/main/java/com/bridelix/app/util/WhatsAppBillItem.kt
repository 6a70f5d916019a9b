/*
 * One WhatsApp bill line; name, quantity, unitPrice and totalPrice need values, while the rest
 * have defaults.
 */
package com.bridelix.app.util

data class WhatsAppBillItem(
    val name: String,
    val size: String? = null,
    val unitLabel: String = "",
    val quantity: Int,
    val unitPrice: Double,
    val totalPrice: Double,
    val batchNumber: String = "",
    val expiryTimestamp: Long? = null
)
