/*
 * Drives the Settings tab through Compose UI under Robolectric. It covers store profile fields
 * lasting across activity recreation, the sections a CASHIER cannot see, user management by the
 * super admin, and Sync Now plus selective wipes against a TursoStandIn server. Every test logs in
 * with loginAs before opening Settings. The openTab and scrollTo helpers extend AppRule. Tests
 * also reach the app's Room database through app.database(), both to seed rows and to wait for
 * writes the UI triggers.
 */
package com.bridelix.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.bridelix.app.data.local.BrideLixDatabase
import com.bridelix.app.data.local.entity.ExpenseCategory
import com.bridelix.app.data.local.entity.ExpenseEntity
import com.bridelix.app.data.local.entity.ProductEntity
import com.bridelix.app.data.local.repository.AuthRepository
import com.bridelix.app.data.local.repository.SettingsRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Password typed for the seeded "admin" account, which holds the ADMIN role.
 */
const val ADMIN_PASSWORD = "<ADMIN_PASSWORD>"
/**
 * Password typed for the seeded "morgan" account, which holds the SUPER_ADMIN role; the wipe test
 * replaces it to show that this one is then refused.
 */
const val SUPER_ADMIN_PASSWORD = "<SUPER_ADMIN_PASSWORD>"

/** Taps a bottom bar tab. */
fun AppRule.openTab(title: String) {
    onNodeWithText(title).performClick()
    // Lets the new tab finish composing before callers look up its nodes.
    waitForIdle()
}

/** Scrolls the screen's list to a node showing [text], waiting until there is one. */
fun AppRule.scrollTo(text: String) {
    // runCatching turns a failed scroll into false, so waitUntil keeps retrying for up to 10 s. A
    // scroll fails while the list is missing or holds no matching node. The helper therefore also
    // acts as an assertion that [text] shows up.
    waitUntil(10_000) {
        runCatching { onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }
}

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val app get() = ApplicationProvider.getApplicationContext<BrideLixApplication>()

    @Test
    fun storeProfileAndThresholdsAreKeptAfterRestart() {
        rule.loginAs("admin", ADMIN_PASSWORD)
        rule.openTab("Settings")
        rule.scrollTo("Medical Store Name")
        rule.onNodeWithText("Medical Store Name").performTextReplacement("Green Cross Pharmacy")
        rule.onNodeWithText("Store Contact Number").performTextReplacement("9876543210")
        rule.scrollTo("Drug License No. (DL)")
        rule.onNodeWithText("Drug License No. (DL)").performTextReplacement("MH/PUN/12345")
        rule.scrollTo("Default Low Stock Threshold")
        rule.onNodeWithText("Default Low Stock Threshold").performTextReplacement("25")
        rule.onNodeWithText("Expiry Alert Window (Days)").performTextReplacement("45")
        rule.scrollTo("Save Configuration Settings")
        rule.onNodeWithText("Save Configuration Settings").performClick()
        val db = app.database()
        // Waits until the row in the database holds 25. Only then is the save known to be stored,
        // so the check after recreate tests persistence and not unsaved field state.
        rule.waitUntil(10_000) { runBlocking { db.storeSettingsDao().getSettings()?.defaultLowStockThreshold == 25 } }

        // Recreating the activity drops its UI state, so any values seen afterwards must come from
        // the stored settings row.
        rule.activityRule.scenario.recreate()
        // The bottom bar's "Settings" label shows that the recreated activity is composed and
        // still logged in.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Settings").fetchSemanticsNodes().isNotEmpty() }
        rule.openTab("Settings")
        rule.scrollTo("Green Cross Pharmacy")
        rule.scrollTo("9876543210")
        rule.scrollTo("MH/PUN/12345")
        rule.scrollTo("Expiry Alert Window (Days)")
        // hasText without substring must match a whole text, so "25" and "45" are the saved
        // threshold values and not parts of longer strings.
        rule.onNode(hasText("25")).assertExists()
        rule.onNode(hasText("45")).assertExists()
    }

    @Test
    fun cashierSeesNoProfileOrStaffAndLogsOut() {
        val db = app.database()
        runBlocking {
            // The cashier account is created straight through AuthRepository on the app's
            // database, so the UI login that follows finds it.
            AuthRepository(db.userDao(), SettingsRepository(db.storeSettingsDao()), app.tursoSyncManager)
                .createUser("casey", "casey-pass", "Casey Cashier", "CASHIER")
        }
        rule.loginAs("casey", "casey-pass")
        rule.openTab("Settings")
        rule.waitForText("Secure Terminal Logout")
        // The screen starts from a blank settings row until the stored one (role CASHIER) arrives.
        Thread.sleep(1_000)
        rule.waitForIdle()
        // Every count of zero asserts that a section for admins is absent, not merely scrolled out
        // of view.
        rule.onAllNodesWithText("Store Profile Details").assertCountEquals(0)
        rule.onAllNodesWithText("Save Configuration Settings").assertCountEquals(0)
        rule.onAllNodesWithText("Staff Accounts").assertCountEquals(0)
        rule.onAllNodesWithText("Danger Zone").assertCountEquals(0)

        rule.onNodeWithText("Secure Terminal Logout").performClick()
        rule.waitForText("Pharmacy Login")
    }

    @Test
    fun superAdminAddsEditsAndDeletesUser() {
        rule.loginAs("morgan", SUPER_ADMIN_PASSWORD)
        rule.openTab("Settings")
        rule.scrollTo("Add User")
        rule.onNodeWithText("Add User").performClick()
        rule.onNodeWithText("Full Name (e.g. John Doe)").performTextInput("Pat Pharma")
        rule.onNodeWithText("Username (e.g. jdoe)").performTextInput("pat")
        rule.onNodeWithText("Password").performTextInput("pat-pass")
        rule.onNodeWithText("Add & Cache Locally").performClick()
        // With no role picked in the form, the new user is listed as CASHIER.
        rule.scrollTo("@pat · CASHIER")

        // The new account can log in.
        rule.scrollTo("Secure Terminal Logout")
        rule.onNodeWithText("Secure Terminal Logout").performClick()
        rule.loginAs("pat", "pat-pass")
        rule.openTab("Settings")
        // No scroll is needed here, because for a cashier the profile and staff sections above
        // logout are hidden.
        rule.onNodeWithText("Secure Terminal Logout").performClick()

        rule.loginAs("morgan", SUPER_ADMIN_PASSWORD)
        rule.openTab("Settings")
        rule.scrollTo("@pat · CASHIER")
        // Each staff row carries "Edit <username>" and "Delete <username>" content descriptions,
        // which the test uses to target pat's row.
        rule.onNodeWithContentDescription("Edit pat").performClick()
        // Robolectric's 470dp screen squeezes the role chips to no height, so no tap can reach them.
        rule.onNodeWithText("PHARMACIST").performSemanticsAction(SemanticsActions.OnClick)
        rule.onNodeWithText("Save Changes").performClick()
        // The row now reads PHARMACIST, which shows the role change was saved.
        rule.scrollTo("@pat · PHARMACIST")

        rule.onNodeWithContentDescription("Delete pat").performClick()
        // The substring "@pat ·" matches pat's row whatever the role, so the wait ends only once
        // the row is gone.
        rule.waitForNoText("@pat ·")

        // The seeded accounts are protected.
        rule.scrollTo("@admin · ADMIN")
        rule.onNodeWithContentDescription("Delete admin").performClick()
        // The toast comes from a main-thread callback, so the looper is run between checks.
        rule.waitUntil(10_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Cannot delete primary system administrator." }
        // The admin row is still listed after the refused delete.
        rule.scrollTo("@admin · ADMIN")
    }

    /**
     * Checks Sync Now and the Reset / Wipe Data dialog against a live TursoStandIn server. First
     * only expenses are wiped, then every category, which also logs out and seeds the default
     * accounts again.
     */
    @Test
    fun syncNowAndTheWipeReachTheStandIn() = TursoStandIn().use { cloud ->
        val db = app.database()
        // The login screen first seeds the default accounts, which would otherwise replace the
        // password set here.
        rule.waitForText("Username")
        // Waits for the seeding to create morgan before the password below is changed.
        rule.waitUntil(10_000) { runBlocking { db.userDao().getUserByUsername("morgan") != null } }
        runBlocking {
            db.productDao().insertProduct(ProductEntity(name = "Paracetamol 500"))
            db.expenseDao().insertExpense(ExpenseEntity(category = ExpenseCategory.RENT, title = "Shop rent", amount = 500.0))
            // The wipe asks for the super admin's own password, here no longer the built-in one.
            AuthRepository(db.userDao(), SettingsRepository(db.storeSettingsDao()), app.tursoSyncManager).updatePassword("morgan", "morgan-pass")
        }
        // Writes the server's URL and token into the settings row. This is done before login, so
        // Sync Now finds them.
        app.useCloud(cloud)
        rule.loginAs("morgan", "morgan-pass")
        rule.openTab("Settings")
        rule.scrollTo("Sync Now")
        rule.onNodeWithText("Sync Now").performClick()
        rule.waitForText("Status: SUCCESS")
        // The "Never" text going away shows that a last-sync time was stored.
        rule.waitForNoText("Last synced: Never")
        // The one expense row inserted above has reached the cloud.
        assertEquals(1L, cloud.counts()["expenses"])

        // Expenses only: the built-in password is refused, the account's own one wipes expenses here
        // and in the cloud and keeps products.
        rule.scrollTo("Reset / Wipe Data")
        rule.onNodeWithText("Reset / Wipe Data").performClick()
        // Index 2 of the dialog's toggleables is the box this test uses to select expenses only.
        rule.onAllNodes(isToggleable())[2].performClick()
        // morgan's password was changed above, so this password must be refused.
        rule.onNodeWithText("Super Admin Password").performTextInput(SUPER_ADMIN_PASSWORD)
        rule.onNodeWithText("Wipe Selected Records").performClick()
        rule.waitForText("Invalid Super Admin password.")
        rule.onNodeWithText("Super Admin Password").performTextReplacement("morgan-pass")
        rule.onNodeWithText("Wipe Selected Records").performClick()
        rule.waitUntil(10_000) { runBlocking { db.expenseDao().getAllExpensesDirect().isEmpty() } }
        // Once the wipe succeeds, the dialog closes and its button goes away.
        rule.waitForNoText("Wipe Selected Records")
        assertEquals(1, runBlocking { db.productDao().getAllProductsDirect().size })
        assertEquals(0L, cloud.counts()["expenses"])
        assertEquals(1L, cloud.counts()["products"])

        // Everything: logs out, empties the data and seeds the default accounts again.
        rule.onNodeWithText("Reset / Wipe Data").performClick()
        val checkboxes = rule.onAllNodes(isToggleable())
        // Ticks the first three toggleables, which selects every category.
        repeat(3) { checkboxes[it].performClick() }
        rule.onNodeWithText("Super Admin Password").performTextInput("morgan-pass")
        rule.onNodeWithText("Wipe Selected Records").performClick()
        // A full wipe ends the session, so the app goes back to the Login screen.
        rule.waitForText("Pharmacy Login")
        assertEquals(0, runBlocking { db.productDao().getAllProductsDirect().size })
        assertEquals(0L, cloud.counts()["products"])
        rule.loginAs("admin", ADMIN_PASSWORD)
        // After the full wipe, exactly the two default accounts exist; pat and the changed
        // password are gone.
        assertEquals(listOf("admin", "morgan"), runBlocking { db.userDao().getAllUsersDirect().map { it.username }.sorted() })
    }
}
