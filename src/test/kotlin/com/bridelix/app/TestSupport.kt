package com.bridelix.app

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.bridelix.app.data.local.BrideLixDatabase
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import com.bridelix.app.data.local.repository.SaleRepository
import java.io.File
import kotlinx.coroutines.runBlocking

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Waits until some node shows [text]. */
fun AppRule.waitForText(text: String, timeoutMs: Long = 10_000) {
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
}

/** Waits until no node shows [text]. */
fun AppRule.waitForNoText(text: String, timeoutMs: Long = 10_000) {
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }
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

/** The Turso stand-in (stubs/turso_server.py) on a free loopback port, with its own SQLite file. */
class TursoStandIn(val token: String = "t0k") : AutoCloseable {
    private val file: File = File.createTempFile("turso-cloud", ".db")
    private val process = ProcessBuilder("python3", "stubs/turso_server.py", "--port", "0", "--db", file.path, "--token", token)
        .redirectError(ProcessBuilder.Redirect.DISCARD)
        .start()
    val url = "http://127.0.0.1:" + process.inputStream.bufferedReader().readLine().removePrefix("LISTENING ")

    /** Each cloud table with its row count. */
    fun counts(): Map<String, Long> =
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null).use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
            }.associateWith { DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM $it", null) }
        }

    override fun close() {
        process.destroy()
        process.waitFor()
        file.delete()
    }
}

/** Points the app's settings row at [cloud], as a run writes tursoSyncUrl and tursoAuthToken. */
fun BrideLixApplication.useCloud(cloud: TursoStandIn) = runBlocking {
    settingsDao.updateSettings((settingsDao.getSettings() ?: StoreSettingsEntity()).copy(tursoSyncUrl = cloud.url, tursoAuthToken = cloud.token))
}
