/*
 * Launches MainActivity under Robolectric and checks that the first screen is the login screen,
 * with its title and Login button both shown.
 */
package com.bridelix.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnLogin() {
        rule.waitForText("Pharmacy Login")
        rule.onNodeWithText("Login").assertIsDisplayed()
    }
}
