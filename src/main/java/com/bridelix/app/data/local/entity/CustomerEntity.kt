package com.bridelix.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A customer in the directory, saved from bills that carry a phone number.
 */
@Entity(tableName = "customers")
data class CustomerEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "customer_id") val id: Long = 0,
    val name: String,
    @ColumnInfo(name = "phone_number") val phone: String,
    val address: String = "",
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis()
)
