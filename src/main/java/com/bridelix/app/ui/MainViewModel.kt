/*
 * Exposes the store settings to the UI while enforcing a 24-hour login expiry, and ties periodic
 * remote sync to the view model's lifetime. On creation it checks the stored settings once and
 * clears the login state if the last login is a day old or more, then starts sync, which stops in
 * onCleared. settingsState applies the same expiry check to each emitted settings value, so a
 * session that expires while the app is open also shows as logged out.
 */
package com.bridelix.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import com.bridelix.app.data.local.repository.SettingsRepository
import com.bridelix.app.data.sync.TursoSyncManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class MainViewModel @Inject constructor(
    internal val settingsRepository: SettingsRepository,
    private val tursoSyncManager: TursoSyncManager
) : ViewModel() {

    init {
        // Check for 24-hour session expiry on startup
        checkSessionExpiry()
        // Start periodic Turso sync
        tursoSyncManager.startPeriodicSync()
    }

    override fun onCleared() {
        super.onCleared()
        tursoSyncManager.stopPeriodicSync()
    }

    private fun checkSessionExpiry() {
        // Runs as a coroutine, so init starts sync before this check finishes.
        viewModelScope.launch {
            val settings = settingsRepository.getSettings()
            if (settings.isLoggedIn) {
                val lastLoginTimestamp = settings.lastLoginTimestamp
                // A timestamp of zero or less is skipped, so a logged-in record with no login time
                // never expires here.
                if (lastLoginTimestamp > 0) {
                    val currentTimestamp = System.currentTimeMillis()
                    // Example: a login at 1,000 ms checked at 86,401,000 ms gives exactly
                    // 86,400,000 ms elapsed, which counts as expired because the comparison is
                    // inclusive.
                    val elapsedTime = currentTimestamp - lastLoginTimestamp
                    // Sessions last 24 hours
                    if (elapsedTime >= 86_400_000L) {
                        settingsRepository.setLoginState(false)
                    }
                }
            }
        }
    }

    /**
     * Starts as null until the repository emits, and keeps collecting for 5 seconds after the last
     * subscriber leaves.
     */
    val settingsState: StateFlow<StoreSettingsEntity?> = settingsRepository.getSettingsFlow()
        .map { entity ->
            if (entity != null && entity.isLoggedIn && entity.lastLoginTimestamp > 0) {
                val currentTimestamp = System.currentTimeMillis()
                // Sessions last 24 hours
                if (currentTimestamp - entity.lastLoginTimestamp >= 86_400_000L) {
                    settingsRepository.setLoginState(false)
                    // The copy shows this emission as logged out without waiting for the stored
                    // change to emit again.
                    entity.copy(isLoggedIn = false)
                } else {
                    entity
                }
            } else {
                entity
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
}
