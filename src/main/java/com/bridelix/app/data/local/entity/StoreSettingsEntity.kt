package com.bridelix.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The single settings row (id 1): store profile, alert thresholds, cloud sync target and the
 * login session. A blank tursoSyncUrl means no cloud sync.
 */
@Entity(tableName = "store_settings")
data class StoreSettingsEntity(
    @PrimaryKey val id: Int = 1,
    val storeName: String = "",
    val ownerName: String = "",
    val storePhone: String = "",
    val storeAddress: String = "",
    val drugLicenseNumber: String = "",
    val gstin: String = "",
    val currencySymbol: String = "₹",
    val defaultLowStockThreshold: Int = 10,
    val expiryAlertWindowDays: Int = 90,
    val tursoSyncUrl: String = "",
    val tursoAuthToken: String = "",
    val isLoggedIn: Boolean = false,
    val loggedInUser: String = "",
    val lastLoggedInUsername: String = "",
    val loggedInUserRole: String = "",
    val lastLoginTimestamp: Long = 0L,
    val lastSyncedAt: Long = 0L
)
