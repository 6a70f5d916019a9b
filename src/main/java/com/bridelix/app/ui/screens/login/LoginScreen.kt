/*
 * Renders the login form from LoginViewModel's flows and sends every edit and action back to it.
 * Typed text goes through onUsernameChange and onPasswordChange, and the Login button calls login
 * with onLoginSuccess, leaving it to the view model when to invoke it. A fingerprint button
 * appears only while registeredBiometricUser is non-null. It checks that weak biometrics are
 * available, shows a system prompt titled with that user's full name, and calls
 * loginWithBiometrics on success. Failures from either path show through loginError under the
 * password field.
 */
package com.bridelix.app.ui.screens.login

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bridelix.app.R

/**
 * Username and password login, and fingerprint login for the last user who logged in.
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel()
) {
    val username by viewModel.usernameState.collectAsStateWithLifecycle()
    val password by viewModel.passwordState.collectAsStateWithLifecycle()
    val loginError by viewModel.loginError.collectAsStateWithLifecycle()
    val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()
    val biometricUser by viewModel.registeredBiometricUser.collectAsStateWithLifecycle()
    val context = LocalContext.current

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Image(
            painter = painterResource(R.drawable.medical_saathi_logo),
            contentDescription = "Store logo",
            modifier = Modifier.size(96.dp)
        )
        Text("Pharmacy Login", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(24.dp))
        OutlinedTextField(
            value = username,
            onValueChange = viewModel::onUsernameChange,
            label = { Text("Username") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = password,
            onValueChange = viewModel::onPasswordChange,
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        // Shown whenever loginError is non-null. The view model and the biometric checks below
        // both set it through setLoginError.
        loginError?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = MaterialTheme.colorScheme.error)
        }
        Spacer(Modifier.height(16.dp))
        // Disabled while isLoading is true, so further taps do nothing until loading ends, and the
        // spinner replaces the label in the meantime.
        Button(
            onClick = { viewModel.login(onLoginSuccess) },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth()
        ) {
            if (isLoading) CircularProgressIndicator(Modifier.size(20.dp)) else Text("Login")
        }
        biometricUser?.let { user ->
            Spacer(Modifier.height(12.dp))
            // BiometricPrompt needs a FragmentActivity, so from any other context the tap returns
            // with no message. BIOMETRIC_WEAK is checked first and then requested in the prompt,
            // so a device that cannot meet it gets an error instead of a prompt.
            OutlinedButton(
                onClick = {
                    val activity = context as? FragmentActivity ?: return@OutlinedButton
                    val canAuthenticate = BiometricManager.from(activity)
                        .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                    if (canAuthenticate != BiometricManager.BIOMETRIC_SUCCESS) {
                        // Any result other than BIOMETRIC_SUCCESS, such as no enrolled fingerprint
                        // or no hardware, is reported with this one message.
                        viewModel.setLoginError("Fingerprint login is not available on this device.")
                        return@OutlinedButton
                    }
                    val prompt = BiometricPrompt(
                        activity,
                        ContextCompat.getMainExecutor(activity),
                        object : BiometricPrompt.AuthenticationCallback() {
                            // Runs on the main executor given above. The result is not inspected,
                            // and only the success callback is passed on to loginWithBiometrics.
                            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                                viewModel.loginWithBiometrics(onLoginSuccess)
                            }

                            // This also fires when the user taps the Cancel negative button, so a
                            // cancel shows as a login error. A single failed match does not arrive
                            // here, because onAuthenticationFailed is not overridden.
                            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                                viewModel.setLoginError(errString.toString())
                            }
                        }
                    )
                    prompt.authenticate(
                        BiometricPrompt.PromptInfo.Builder()
                            .setTitle("Login as ${user.fullName}")
                            .setNegativeButtonText("Cancel")
                            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                            .build()
                    )
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                // The icon has no contentDescription because the text beside it names the action;
                // the leading spaces in the label make the gap after the icon.
                Icon(Icons.Default.Fingerprint, contentDescription = null)
                Text("  Login with fingerprint")
            }
        }
    }
}
