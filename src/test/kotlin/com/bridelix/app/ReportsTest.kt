/*
 * Checks Reports' month figures against bills and expenses seeded directly through the database,
 * SaleRepository and ExpenseRepository. It opens the Reports tab, reads revenue, expenses paid,
 * real net profit and the cash and UPI split, then deletes one expense and waits for the totals to
 * follow. waitForFigure pairs each value with its label through a sibling match, so equal amounts
 * elsewhere on the screen are not mistaken for it.
 */
package com.bridelix.app

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.bridelix.app.data.local.entity.ExpenseCategory
import com.bridelix.app.data.local.entity.PaymentMethod
import com.bridelix.app.data.local.entity.ProductBatchEntity
import com.bridelix.app.data.local.entity.ProductEntity
import com.bridelix.app.data.local.repository.CartItem
import com.bridelix.app.data.local.repository.ExpenseRepository
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun monthTotalsAndDeletingAnExpense() {
        // Two bills (2 strips cash, 1 strip UPI at 50 a strip, bought at 30) and two expenses:
        // revenue 150, gross profit 60, expenses 35, real net profit 25.
        val app = ApplicationProvider.getApplicationContext<BrideLixApplication>()
        val db = app.database()
        runBlocking {
            val product = ProductEntity(name = "Amoxicillin 250", sellingPrice = 50.0)
                .let { it.copy(id = db.productDao().insertProduct(it)) }
            val batch = ProductBatchEntity(productId = product.id, batchNumber = "B1", expiryDate = System.currentTimeMillis() + 365L * 86_400_000L, purchasePrice = 30.0, quantity = 100)
                .let { it.copy(id = db.batchDao().insertBatch(it)) }
            val sales = app.saleRepository()
            // 2 strips × 50.00 = 100.00 in cash.
            sales.completeSale(listOf(CartItem(product, batch, 2)), 0.0, PaymentMethod.CASH, null, null)
            // 1 strip × 50.00 = 50.00 by UPI.
            sales.completeSale(listOf(CartItem(product, batch, 1)), 0.0, PaymentMethod.UPI, null, null)
            // Built by hand from the expense DAO and the app's sync manager.
            val expenses = ExpenseRepository(db.expenseDao(), app.tursoSyncManager)
            expenses.logExpense(ExpenseCategory.RENT, "Shop rent", 25.0)
            expenses.logExpense(ExpenseCategory.SUPPLIES, "Paper rolls", 10.0)
        }

        rule.loginAs("admin", ADMIN_PASSWORD)
        rule.openTab("Reports")
        rule.waitForFigure("Month Sales Revenue:", "₹150.00")
        rule.waitForFigure("Month Expenses Paid:", "- ₹35.00")
        rule.waitForFigure("Month Real Net Profit:", "₹25.00")
        // Scrolls so the payment split card is composed before its figures are read.
        rule.scrollTo("Credit (Unpaid):")
        rule.waitForFigure("Cash:", "₹100.00")
        rule.waitForFigure("UPI:", "₹50.00")

        rule.scrollTo("Shop rent")
        // The delete icon's content description carries the expense title.
        rule.onNodeWithContentDescription("Delete Shop rent").performClick()
        rule.waitForNoText("Shop rent")
        rule.waitForText("Paper rolls")
        rule.scrollTo("Month Real Net Profit:")
        rule.waitForFigure("Month Expenses Paid:", "- ₹10.00")
        // Without rent, expenses are 10, so net profit is 60 − 10 = 50.
        rule.waitForFigure("Month Real Net Profit:", "₹50.00")
    }

    /** Waits until [value] shows in the same card as the line [label]. */
    private fun AppRule.waitForFigure(label: String, value: String) {
        // A value node counts only when a sibling holds the label; polls up to 10 seconds.
        waitUntil(10_000) { onAllNodes(hasText(value) and hasAnySibling(hasText(label))).fetchSemanticsNodes().isNotEmpty() }
    }
}
