package com.bridelix.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A staff account. The username is the key, so inserting an account under an existing username
 * replaces it. The password is stored as typed.
 */
@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey val username: String,
    @ColumnInfo(name = "password_hash") val passwordHash: String,
    @ColumnInfo(name = "full_name") val fullName: String,
    val role: String
)
