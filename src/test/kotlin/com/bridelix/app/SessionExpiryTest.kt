/*
 * Checks that a saved admin login that is 25 hours old does not survive app start. The outer
 * ExternalResource writes a logged-in settings row before the compose rule launches MainActivity,
 * so the activity reads that row when it starts. The test then waits for the Login screen and for
 * isLoggedIn in the stored row to turn false. Last, it asserts that no dashboard text is shown.
 */
package com.bridelix.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionExpiryTest {
    /**
     * A getter, so each use fetches the application context at the moment it runs.
     */
    private val app get() = ApplicationProvider.getApplicationContext<BrideLixApplication>()
    private val rule = createAndroidComposeRule<MainActivity>()

    /** Before the app starts, the settings row holds an admin login from 25 hours ago. */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // runBlocking makes the settings write finish before RuleChain moves on to the compose
        // rule and launches the activity.
        override fun before() = runBlocking {
            app.settingsDao.updateSettings(
                StoreSettingsEntity(
                    isLoggedIn = true,
                    loggedInUser = "Admin Manager",
                    lastLoggedInUsername = "admin",
                    loggedInUserRole = "ADMIN",
                    lastLoginTimestamp = System.currentTimeMillis() - 25 * 3_600_000L
                )
            )
        }
    }).around(rule)

    @Test
    fun expiredSessionStartsOnLogin() {
        rule.waitForText("Pharmacy Login")
        // The stored flag is polled separately for up to 5 s, because the Login screen showing
        // does not prove the row has been rewritten yet.
        rule.waitUntil(5_000) { runBlocking { app.settingsDao.getSettings()?.isLoggedIn == false } }
        // "Sales (" is the text loginAs treats as the sign of the Dashboard, so a count of zero
        // means no dashboard was shown.
        rule.onAllNodesWithText("Sales (", substring = true).assertCountEquals(0)
    }
}
