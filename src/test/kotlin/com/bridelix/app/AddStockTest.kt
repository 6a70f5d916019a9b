/*
 * Drives the real MainActivity under Robolectric through the Add Stock screen, then checks the
 * stock on the Products list. The two stock tests seed a product with seedProduct, log in as
 * admin, open Add Stock from the Products list, and save, first adding and then overwriting. The
 * third test opens the Add Stock route directly with a GS1 code. It checks that the product, batch
 * and expiry are filled in and that the product is stored under its barcode.
 */
package com.bridelix.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.bridelix.app.ui.navigation.Screen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddStockTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** From the Products list, opens Add Stock for its only product and enters [quantity]. */
    private fun openAddStockAndEnter(quantity: String) {
        rule.onNodeWithContentDescription("Add Stock").performClick()
        // Waiting for this heading makes sure the batch form is on screen before the quantity
        // field is searched for.
        rule.waitForText("2. Enter Batch Stock & Expiry")
        // The label reads "Quantity (unit)", so a substring match finds the field whatever unit is
        // current.
        rule.onNodeWithText("Quantity (", substring = true).performTextReplacement(quantity)
    }

    private fun save(label: String) {
        rule.onNodeWithText(label).performScrollTo().performClick()
        // Waits for "Search products" to show again after saving, before the caller checks the
        // stock text.
        rule.waitForText("Search products")
    }

    @Test
    fun addsStripsThenBoxesAdditively() {
        seedProduct("Strip Med", stock = 0, tabsPerBox = 10)
        rule.loginAs("admin", ADMIN_PASSWORD)
        rule.onNodeWithText("Products").performClick()
        rule.waitForText("Stock: 0 Strips")

        // The product starts at 0 strips with 10 strips per box. Adding 2 strips gives 2. Adding 1
        // box then adds 1 × 10 = 10, for 12 strips in all.
        openAddStockAndEnter("2")
        save("Save Batch & Add Stock")
        rule.waitForText("Stock: 2 Strips")

        openAddStockAndEnter("1")
        // Choosing the box chip makes the entered 1 count as a box. The conversion line must show
        // 1 Box = 10 Strips before saving.
        rule.onNodeWithText("Box (10 Strips)").performScrollTo().performClick()
        rule.onNodeWithText("Adding to Stock: 1 Box = 10 Strips", substring = true).assertExists()
        save("Save Batch & Add Stock")
        rule.waitForText("Stock: 12 Strips")
    }

    @Test
    fun overwriteReplacesTheStock() {
        seedProduct("Over Med", stock = 30, tabsPerBox = 10)
        rule.loginAs("admin", ADMIN_PASSWORD)
        rule.onNodeWithText("Products").performClick()
        rule.waitForText("Stock: 30 Strips")

        // In overwrite mode the 5 entered replaces the 30 in stock instead of giving 35. The save
        // button's wording changes to match.
        openAddStockAndEnter("5")
        rule.onNodeWithText("Overwrite Stock").performScrollTo().performClick()
        save("Reset & Set Stock Batch")
        rule.waitForText("Stock: 5 Strips")
    }

    @Test
    fun gs1CodeRegistersCatalogueProductWithBatchAndExpiry() {
        rule.loginAs("admin", ADMIN_PASSWORD)
        // The route the scanner's caller (the Dashboard's scan) opens with a decoded code.
        val code = "(01)08901086001018(17)271231(10)B12"
        // Navigates straight to the route with the code, as a scan would. This runs on the UI
        // thread because the NavController must be used there.
        rule.runOnUiThread { rule.activity.navController!!.navigate(Screen.AddStock.createRoute(code)) }
        // The title appears only when the code's GTIN was matched and registered. The batch B12
        // comes from the (10) part and the expiry from the (17) part, where 271231 shows as
        // 31/12/2027.
        rule.waitForText("Dolo 650mg Tablet (15 Tabs)")
        rule.onNodeWithText("B12").assertIsDisplayed()
        rule.onNodeWithText("31/12/2027").performScrollTo().assertIsDisplayed()
        val repository = ApplicationProvider.getApplicationContext<BrideLixApplication>().productRepository
        // The product is looked up by the 13-digit barcode, which is the (01) value without its
        // leading zero.
        assertNotNull(runBlocking { repository.getProductByBarcode("8901086001018") })
    }
}
