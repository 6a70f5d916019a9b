/*
 * Tests the Products screen in MainActivity: the low-stock filter from the pill and from the
 * Dashboard card, search, adding a product, the duplicate-barcode warning, editing and deleting.
 * Each test seeds what it needs through the file's seedProduct helper before logging in as admin.
 * That helper writes through the app's productRepository and returns the new id; it overloads the
 * strip-based seedProduct by its parameters.
 */
package com.bridelix.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.bridelix.app.data.local.entity.ProductEntity
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Stores a product (low-stock threshold 10) through the app's repository, with [stock] in one
 * batch that expires in a year.
 */
internal fun seedProduct(name: String, stock: Int, barcode: String? = null, tabsPerBox: Int = 1): Long = runBlocking {
    // Uses the repository held by the application, the same one the screens read from.
    val repository = ApplicationProvider.getApplicationContext<BrideLixApplication>().productRepository
    // saveProduct returns the stored product's id, used for the batch and as the helper's result.
    val id = repository.saveProduct(
        ProductEntity(name = name, barcode = barcode, manufacturer = "Acme", mrp = 50.0, sellingPrice = 45.0, tabsPerBox = tabsPerBox)
    )
    // A stock of 0 or less adds no batch, so the product is saved with no stock.
    if (stock > 0) {
        // One batch named "SEED", bought at 20.0, holding [stock] units, expiring 365 days from
        // now.
        repository.addStockBatch(id, "SEED", System.currentTimeMillis() + 365L * 86_400_000L, 20.0, stock)
    }
    id
}

@RunWith(RobolectricTestRunner::class)
class ProductsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun openProducts() {
        rule.onNodeWithText("Products").performClick()
        rule.waitForText("Search products")
    }

    @Test
    fun lowStockPillShowsOnlyLowStock() {
        seedProduct("Alpha Syrup", stock = 50)
        seedProduct("Beta Tabs", stock = 2)
        rule.loginAs("admin", ADMIN_PASSWORD)
        openProducts()
        rule.waitForText("Alpha Syrup")
        // Of the two seeds, only Beta Tabs (2) is under the threshold, so the pill counts 1.
        rule.onNodeWithText("Low stock (1)").performClick()
        rule.waitForNoText("Alpha Syrup")
        rule.onNodeWithText("Beta Tabs").assertIsDisplayed()
    }

    @Test
    fun dashboardLowStockCardOpensProductsFilteredToLowStock() {
        seedProduct("Alpha Syrup", stock = 50)
        seedProduct("Beta Tabs", stock = 2)
        rule.loginAs("admin", ADMIN_PASSWORD)
        // The Low Stock card lies down the Dashboard's scrolling column.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Low Stock"))
        rule.onNodeWithText("Low Stock").performClick()
        rule.waitForText("Beta Tabs")
        rule.onNodeWithText("Alpha Syrup").assertDoesNotExist()
    }

    @Test
    fun searchNarrowsTheList() {
        seedProduct("Dolo 650", stock = 20)
        seedProduct("Crocin Advance", stock = 20)
        rule.loginAs("admin", ADMIN_PASSWORD)
        openProducts()
        rule.waitForText("Crocin Advance")
        // Lowercase "dolo" is typed against "Dolo 650"; the test expects the match to ignore case.
        rule.onNodeWithText("Search products").performTextInput("dolo")
        rule.waitForNoText("Crocin Advance")
        rule.onNodeWithText("Dolo 650").assertIsDisplayed()
    }

    @Test
    fun newProductGoesOnToAddStock() {
        rule.loginAs("admin", ADMIN_PASSWORD)
        openProducts()
        rule.onNodeWithContentDescription("Add Product").performClick()
        rule.waitForText("Medicine Name")
        rule.onNodeWithText("Medicine Name").performTextInput("Zincovit Tablet")
        rule.onNodeWithText("Manufacturer").performTextInput("Apex")
        rule.onNodeWithText("Barcode / HSN Code").performTextInput("8909999000011")
        rule.onNodeWithText("MRP").performTextInput("120")
        rule.onNodeWithText("Save").performClick()
        // Saving a new product leads straight into the batch stock step for it.
        rule.waitForText("2. Enter Batch Stock & Expiry")
        rule.onNodeWithText("Zincovit Tablet").assertIsDisplayed()
    }

    @Test
    fun sameBarcodeShowsDuplicateWarning() {
        seedProduct("Dolo 650", stock = 20, barcode = "8901234567890")
        rule.loginAs("admin", ADMIN_PASSWORD)
        openProducts()
        rule.onNodeWithContentDescription("Add Product").performClick()
        rule.waitForText("Barcode / HSN Code")
        rule.onNodeWithText("Barcode / HSN Code").performTextInput("8901234567890")
        // The warning shows while the barcode is typed, before anything is saved.
        rule.waitForText("'Dolo 650' already exists")
    }

    @Test
    fun editRenamesAProduct() {
        seedProduct("Old Name Tabs", stock = 20)
        rule.loginAs("admin", ADMIN_PASSWORD)
        openProducts()
        rule.waitForText("Old Name Tabs")
        // Only one product is seeded, so exactly one Edit icon exists.
        rule.onNodeWithContentDescription("Edit").performClick()
        rule.waitForText("Edit Product")
        rule.onNodeWithText("Medicine Name").performTextReplacement("New Name Tabs")
        rule.onNodeWithText("Save").performClick()
        rule.waitForNoText("Old Name Tabs")
        rule.onNodeWithText("New Name Tabs").assertIsDisplayed()
    }

    @Test
    fun deleteRemovesAProductAfterConfirming() {
        seedProduct("Gone Tabs", stock = 20)
        rule.loginAs("admin", ADMIN_PASSWORD)
        openProducts()
        rule.waitForText("Gone Tabs")
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.waitForText("Delete Product?")
        // Clicks the dialog's Delete button, matched by text; the row's Delete icon is matched by
        // content description.
        rule.onNodeWithText("Delete").performClick()
        // With the only product gone, the empty-list message shows.
        rule.waitForText("No Products Found")
        rule.onNodeWithText("Gone Tabs").assertDoesNotExist()
    }
}
