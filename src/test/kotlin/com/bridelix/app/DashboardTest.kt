/*
 * Drives MainActivity's Dashboard under Robolectric with a Compose rule, one scenario per test.
 * The first test writes two bills straight through the database and SaleRepository, then checks
 * the totals under Today, a custom range and All Time, and the cash left after an expense. The
 * second test registers a back camera with the shadow CameraManager, opens the scanner until its
 * torch works, then decodes a ZXing-drawn Code 128 image with decodeBarcode. The third test points
 * the sync URL at a loopback socket that never answers, watches the status, then syncs through
 * useCloud with a TursoStandIn and counts the users it received.
 */
package com.bridelix.app

import android.Manifest
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.bridelix.app.barcode.decodeBarcode
import com.bridelix.app.data.local.entity.PaymentMethod
import com.bridelix.app.data.local.entity.ProductBatchEntity
import com.bridelix.app.data.local.entity.ProductEntity
import com.bridelix.app.data.local.repository.CartItem
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.PlanarYUVLuminanceSource
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

/**
 * Robolectric runs the test on the JVM with shadowed Android classes; the rule launches
 * MainActivity before each test method.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use fetches the application of the current test rather than holding one
     * across tests.
     */
    private val app get() = ApplicationProvider.getApplicationContext<BrideLixApplication>()

    /**
     * Records two bills through SaleRepository, 4 strips (100.00, cash) today and 2 strips (50.00,
     * UPI) moved to yesterday noon, before the Dashboard first reads the data.
     */
    private fun recordSales() = runBlocking {
        val db = app.database()
        val sales = app.saleRepository()
        // insertProduct returns the new row id, copied back so the CartItem refers to the stored
        // product.
        val product = ProductEntity(name = "Paracetamol", sellingPrice = 25.0).let { it.copy(id = db.productDao().insertProduct(it)) }
        // Expiry is 365 × 86,400,000 ms from now; 100 units covers the 6 strips sold below.
        val batch = ProductBatchEntity(productId = product.id, batchNumber = "B1", expiryDate = System.currentTimeMillis() + 365 * 86_400_000L, purchasePrice = 15.0, quantity = 100)
            .let { it.copy(id = db.batchDao().insertBatch(it)) }
        // 4 strips × 25.0 = 100.00, no discount, paid in cash, no customer name or phone.
        sales.completeSale(listOf(CartItem(product, batch, 4)), 0.0, PaymentMethod.CASH, null, null)
        // completeSale returns the new sale's id, used as sale_id in the UPDATE below; 2 × 25.0 =
        // 50.00 by UPI.
        val yesterdays = sales.completeSale(listOf(CartItem(product, batch, 2)), 0.0, PaymentMethod.UPI, null, null)
        // Today minus one day with the hour set to 12, so the time lands inside yesterday whatever
        // hour the test runs.
        val yesterdayNoon = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1); set(Calendar.HOUR_OF_DAY, 12) }.timeInMillis
        // Rewrites created_at in the sales table with raw SQL, so a Today range sees only the
        // 100.00 cash bill.
        db.openHelper.writableDatabase.execSQL("UPDATE sales SET created_at = ? WHERE sale_id = ?", arrayOf(yesterdayNoon, yesterdays))
    }

    @Test
    fun totalsFollowTheRangeAndALoggedExpense() {
        // Seeds only once the login form is up, so the bills exist before the Dashboard first
        // loads its totals.
        rule.waitForText("Username")
        recordSales()
        rule.loginAs("admin", "<ADMIN_PASSWORD>")
        // Today shows only the 4-strip cash bill, since the 50.00 bill now sits in yesterday.
        rule.waitForText("₹100.00")
        rule.onNodeWithText("1 Bills").assertExists()

        // Custom range through the dialog's Yesterday preset: only yesterday's bill.
        rule.onNodeWithText("Custom").performScrollTo().performClick()
        // "Yesterday" is matched only inside the dialog, so no other node with that text is
        // clicked.
        rule.onNode(hasText("Yesterday") and hasAnyAncestor(isDialog())).performClick()
        rule.onNodeWithText("Apply Range").performClick()
        rule.waitForText("₹50.00")

        rule.onNodeWithText("All Time").performScrollTo().performClick()
        // All Time adds both bills: 100 + 50 = 150 over 2 bills.
        rule.waitForText("₹150.00")
        rule.onNodeWithText("2 Bills").assertExists()

        // A cash expense of 30 leaves 70 of the 100 cash takings in the drawer.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Log Expense"))
        rule.onNodeWithText("Log Expense").performClick()
        rule.onNodeWithText("Title").performTextInput("Tea")
        rule.onNodeWithText("Amount").performTextInput("30")
        rule.onNodeWithText("Save Expense").performClick()
        // The drawer figure sits further down the scrolling column, so it is scrolled into
        // composition before the wait.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Cash in Drawer"))
        rule.waitForText("₹70.00")
        // The logged expense amount shows on the Dashboard as well.
        rule.onNodeWithText("₹30.00").assertExists()
    }

    @Test
    fun scannerBindsTheStandInCameraAndDecodesADrawnBarcode() {
        // The shadow grants CAMERA up front, so the scanner opens without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The stand-in back camera: what CameraX needs to bind its preview and analysis.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        shadowOf(characteristics).set(
            CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.YUV_420_888, Size(640, 480)).build()
        )
        // Adds the configured characteristics as camera id "0" to the shadow CameraManager, where
        // CameraX finds it.
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)

        rule.loginAs("admin", "<ADMIN_PASSWORD>")
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Scan"))
        rule.onNodeWithText("Scan").performClick()
        // Bound: the torch button works once the camera control is there.
        rule.waitUntil(10_000) {
            rule.onAllNodes(hasContentDescription("Turn Flashlight On") and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithContentDescription("Turn Flashlight On").performClick()
        // The click toggles the content description, which shows the torch state changed.
        rule.onNodeWithContentDescription("Turn Flashlight Off").assertExists()
        rule.onNodeWithText("Camera unavailable", substring = true).assertDoesNotExist()
        rule.onNodeWithContentDescription("Close Scanner").performClick()

        // Encodes the 13-digit text as Code 128 into a 400 × 120 BitMatrix.
        val matrix = MultiFormatWriter().encode("8901234567894", BarcodeFormat.CODE_128, 400, 120)
        // Row-major fill: index i maps to x = i % width, y = i / width, so with width 400 index
        // 401 is (1, 1); set modules become 0 (black) and clear ones 255 (white).
        val luminance = ByteArray(matrix.width * matrix.height) { (if (matrix[it % matrix.width, it / matrix.width]) 0 else 255).toByte() }
        // The luminance source covers the whole frame from (0, 0) and is not mirrored.
        val source = PlanarYUVLuminanceSource(luminance, matrix.width, matrix.height, 0, 0, matrix.width, matrix.height, false)
        assertEquals("8901234567894", decodeBarcode(source))
    }

    @Test
    fun syncNowReachesTheStandInAndUpdatesTheLastSyncTime() {
        // use closes the TursoStandIn when the block ends, even on failure.
        TursoStandIn().use { cloud ->
            rule.loginAs("admin", "<ADMIN_PASSWORD>")
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Sync Now"))
            // Before any sync the status reads "Not synced yet".
            rule.waitForText("Not synced yet")
            // A cloud that takes the connection and never answers: the status follows the running
            // sync, though no data changes, and the button is back once the reset connection ends it.
            ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
                runBlocking { app.settingsDao.updateSettings(app.settingsDao.getSettings()!!.copy(tursoSyncUrl = "http://127.0.0.1:${silent.localPort}")) }
                rule.onNodeWithText("Sync Now").performClick()
                // The status must change while the socket is still open; leaving use closes it and
                // resets the connection.
                rule.waitForText("Syncing…")
            }
            // "Sync Now" returning shows the failed sync has ended and the button is usable again.
            rule.waitForText("Sync Now")
            app.useCloud(cloud)
            rule.onNodeWithText("Sync Now").performClick()
            rule.waitForText("Last synced")
            // counts() is read by table name, expecting two rows in "users" after the sync.
            assertEquals(2L, cloud.counts()["users"])
        }
    }
}
