/*
 * Drives MainActivity's login screen under Robolectric. The first test presses Login through each
 * validation error in turn until the Dashboard's "Sales (Today)" appears. The second logs in,
 * clears the login state through SettingsRepository, and signs back in by fingerprint by
 * completing the shadow BiometricPrompt session.
 */
package com.bridelix.app

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.bridelix.app.data.local.repository.SettingsRepository
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Clicks Login, then blocks until [expected] appears, so each step checks the message for the
     * fields as they are now.
     */
    private fun pressLogin(expected: String) {
        rule.onNodeWithText("Login").performClick()
        rule.waitForText(expected)
    }

    @Test
    fun passwordLoginShowsEachErrorThenReachesDashboard() {
        rule.waitForText("Username")
        // With both fields empty, the username error shows first.
        pressLogin("Username cannot be empty")
        rule.onNodeWithText("Username").performTextInput("nobody")
        pressLogin("Password cannot be empty")
        rule.onNodeWithText("Password").performTextInput("wrong")
        // An unknown user is reported before the password is checked.
        pressLogin("Username 'nobody' not found.")
        // Replacement rather than input, so the field holds only "admin".
        rule.onNodeWithText("Username").performTextReplacement("admin")
        pressLogin("Invalid password. Please try again.")
        rule.onNodeWithText("Password").performTextReplacement("<ADMIN_PASSWORD>")
        pressLogin("Sales (Today)")
    }

    @Test
    fun fingerprintLoginAsTheLastUser() {
        rule.loginAs("admin", "<ADMIN_PASSWORD>")
        // Log out as Settings does: the session ends and the last username stays.
        val app = ApplicationProvider.getApplicationContext<BrideLixApplication>()
        runBlocking { SettingsRepository(app.settingsDao).setLoginState(false) }
        rule.waitForText("Login with fingerprint")
        rule.onNodeWithText("Login with fingerprint", substring = true).performClick()
        // Runs pending main-thread work so the prompt is showing before the shadow completes its
        // session.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        rule.waitForText("Sales (Today)")
    }
}
