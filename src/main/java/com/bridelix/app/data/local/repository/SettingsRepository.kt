/*
 * Reads and writes a single store settings record through StoreSettingsDao. It offers the record
 * as a Flow, as a one-shot read that never returns null, and as an update of the login fields.
 * getSettings stores a default StoreSettingsEntity when none exists. Because setLoginState reads
 * through getSettings, it always copies from a stored record.
 */
package com.bridelix.app.data.local.repository

import com.bridelix.app.data.local.dao.StoreSettingsDao
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class SettingsRepository @Inject constructor(
    private val settingsDao: StoreSettingsDao
) {
    fun getSettingsFlow(): Flow<StoreSettingsEntity?> =
        settingsDao.getSettingsFlow()

    suspend fun getSettings(): StoreSettingsEntity {
        // The default entity is passed to updateSettings and then returned, so the caller gets
        // exactly what was written.
        return settingsDao.getSettings() ?: StoreSettingsEntity().also {
            settingsDao.updateSettings(it)
        }
    }

    suspend fun saveSettings(settings: StoreSettingsEntity) {
        settingsDao.updateSettings(settings)
    }

    suspend fun setLoginState(
        isLoggedIn: Boolean,
        userName: String = "Owner",
        username: String = "",
        role: String = "SUPER_ADMIN"
    ) {
        // copy keeps every field not listed below. With default arguments, setLoginState(false)
        // also sets loggedInUser to "Owner".
        val current = getSettings()
        // A blank username keeps the previous one; role changes only on login, so logout keeps it.
        // loggedInUser is always overwritten, and logout resets lastLoginTimestamp to 0.
        settingsDao.updateSettings(
            current.copy(
                isLoggedIn = isLoggedIn,
                loggedInUser = userName,
                lastLoggedInUsername = if (username.isNotBlank()) username else current.lastLoggedInUsername,
                loggedInUserRole = if (isLoggedIn && role.isNotBlank()) role else current.loggedInUserRole,
                lastLoginTimestamp = if (isLoggedIn) System.currentTimeMillis() else 0L
            )
        )
    }
}
