package com.bridelix.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A shop expense; timestamp is when it was spent.
 */
@Entity(tableName = "expenses")
data class ExpenseEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "expense_id") val id: Long = 0,
    val category: ExpenseCategory,
    val title: String,
    val amount: Double,
    @ColumnInfo(name = "payment_method") val paymentMethod: PaymentMethod = PaymentMethod.CASH,
    val notes: String? = null,
    @ColumnInfo(name = "date") val timestamp: Long = System.currentTimeMillis()
)
