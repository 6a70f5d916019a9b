package com.bridelix.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A bill: its totals, payment and customer. netAmount is the total less the discount, and
 * amountPaid plus pendingAmount make it up.
 */
@Entity(tableName = "sales")
data class SaleEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "sale_id") val id: Long = 0,
    @ColumnInfo(name = "sale_number") val saleNumber: String,
    @ColumnInfo(name = "total_amount") val totalAmount: Double,
    @ColumnInfo(name = "discount_amount") val discountAmount: Double = 0.0,
    @ColumnInfo(name = "net_amount") val netAmount: Double,
    @ColumnInfo(name = "total_profit") val totalProfit: Double = 0.0,
    @ColumnInfo(name = "payment_method") val paymentMethod: PaymentMethod = PaymentMethod.CASH,
    val status: SaleStatus = SaleStatus.COMPLETED,
    @ColumnInfo(name = "customer_name") val customerName: String? = null,
    @ColumnInfo(name = "customer_phone") val customerPhone: String? = null,
    @ColumnInfo(name = "customer_address") val customerAddress: String? = null,
    @ColumnInfo(name = "payment_status") val paymentStatus: PaymentStatus = PaymentStatus.PAID,
    @ColumnInfo(name = "amount_paid") val amountPaid: Double = 0.0,
    @ColumnInfo(name = "pending_amount") val pendingAmount: Double = 0.0,
    @ColumnInfo(name = "due_date") val dueDate: Long? = null,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis()
)
