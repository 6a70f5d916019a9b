/*
 * Holds the login screen's state as read-only StateFlows backed by private mutable flows. Sign-in
 * runs either by password through AuthRepository.authenticate or by biometrics against the
 * username saved in settings. On creation, the view model first makes sure the default admin
 * exists, then looks up the user tied to the saved username. Editing either field clears any shown
 * error. Both sign-in paths run in viewModelScope, report success only through the callback passed
 * in, and write failures to loginError.
 */
package com.bridelix.app.ui.screens.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bridelix.app.data.local.entity.UserEntity
import com.bridelix.app.data.local.repository.AuthRepository
import com.bridelix.app.data.local.repository.SettingsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    private val _usernameState = MutableStateFlow("")
    val usernameState: StateFlow<String> = _usernameState.asStateFlow()

    private val _passwordState = MutableStateFlow("")
    val passwordState: StateFlow<String> = _passwordState.asStateFlow()

    private val _loginError = MutableStateFlow<String?>(null)
    val loginError: StateFlow<String?> = _loginError.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Holds the user matching the last logged-in username from settings, or null when no username
     * is saved or no user matches it.
     */
    private val _registeredBiometricUser = MutableStateFlow<UserEntity?>(null)
    val registeredBiometricUser: StateFlow<UserEntity?> = _registeredBiometricUser.asStateFlow()

    /**
     * ensureDefaultAdminExists finishes before the lookup starts, so the lookup sees any admin it
     * has just created.
     */
    init {
        viewModelScope.launch {
            authRepository.ensureDefaultAdminExists()
            checkRegisteredBiometricUser()
        }
    }

    fun checkRegisteredBiometricUser() {
        viewModelScope.launch {
            val settings = settingsRepository.getSettings()
            val registeredUsername = settings.lastLoggedInUsername
            if (registeredUsername.isNotBlank()) {
                val user = authRepository.getUserByUsername(registeredUsername)
                _registeredBiometricUser.value = user
            } else {
                _registeredBiometricUser.value = null
            }
        }
    }

    fun onUsernameChange(newUsername: String) {
        _usernameState.value = newUsername
        _loginError.value = null
    }

    fun onPasswordChange(newPassword: String) {
        _passwordState.value = newPassword
        _loginError.value = null
    }

    fun setLoginError(error: String) {
        _loginError.value = error
    }

    /**
     * Unlike login, this path writes the login state to settings and triggers the post-login sync
     * itself. A saved username with no matching account also clears registeredBiometricUser.
     */
    fun loginWithBiometrics(onSuccess: () -> Unit) {
        viewModelScope.launch {
            val settings = settingsRepository.getSettings()
            val registeredUsername = settings.lastLoggedInUsername
            if (registeredUsername.isNotBlank()) {
                val user = authRepository.getUserByUsername(registeredUsername)
                if (user != null) {
                    settingsRepository.setLoginState(
                        isLoggedIn = true,
                        userName = user.fullName,
                        username = user.username,
                        role = user.role
                    )
                    authRepository.triggerPostLoginSync()
                    onSuccess()
                } else {
                    _loginError.value = "Account @$registeredUsername no longer exists in store database."
                    _registeredBiometricUser.value = null
                }
            } else {
                _loginError.value = "Please log in with Username & Password first to register biometrics."
            }
        }
    }

    /**
     * Validation runs synchronously before any coroutine starts. A blank trimmed username or a
     * blank password sets an error and returns without calling the repository. The password is not
     * trimmed, so " a " is passed as typed.
     */
    fun login(onSuccess: () -> Unit) {
        val username = _usernameState.value.trim()
        val password = _passwordState.value

        if (username.isBlank()) {
            _loginError.value = "Username cannot be empty"
            return
        }

        if (password.isBlank()) {
            _loginError.value = "Password cannot be empty"
            return
        }

        viewModelScope.launch {
            _isLoading.value = true
            val result = authRepository.authenticate(username, password)
            // isLoading is reset before the result is handled, so it ends false on both success
            // and failure.
            _isLoading.value = false

            result.onSuccess {
                onSuccess()
            }.onFailure {
                _loginError.value = it.message ?: "Authentication failed"
            }
        }
    }
}
