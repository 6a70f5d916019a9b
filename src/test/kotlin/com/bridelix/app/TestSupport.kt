package com.bridelix.app

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.bridelix.app.data.local.BrideLixDatabase
import com.bridelix.app.data.local.repository.SaleRepository

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Waits until some node shows [text]. */
fun AppRule.waitForText(text: String, timeoutMs: Long = 10_000) {
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
}

/** Logs in through the Login screen as a person would and waits for the Dashboard. */
fun AppRule.loginAs(username: String, password: String) {
    waitForText("Username")
    onNodeWithText("Username").performTextInput(username)
    onNodeWithText("Password").performTextInput(password)
    onNodeWithText("Login").performClick()
    waitForText("Sales (")
}

/**
 * The app's own Room database, the one its screens watch. The checked-in Hilt component has no
 * test entry points, so it is read from a DAO the application holds.
 */
fun BrideLixApplication.database(): BrideLixDatabase =
    productDao.javaClass.getDeclaredField("__db").apply { isAccessible = true }.get(productDao) as BrideLixDatabase

/** A SaleRepository on the app's database, as Hilt would build it. */
fun BrideLixApplication.saleRepository(): SaleRepository = database().let {
    SaleRepository(it, it.saleDao(), it.batchDao(), it.stockMovementDao(), it.customerDao(), tursoSyncManager)
}
