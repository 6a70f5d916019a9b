/*
 * Runs New Sale end to end in MainActivity under Robolectric. Products and sales are seeded
 * through the shared helpers, a cart is built through the UI, and the sale is completed. The tests
 * then check the WhatsApp and PDF intents, stock in tablets, the Bills list, unpaid dues, and a
 * payment stored against an earlier credit bill. FileProvider's root cache is cleared before each
 * test so invoice files can be shared.
 */
package com.bridelix.app

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.bridelix.app.data.local.entity.PaymentStatus
import java.net.URLDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A taller screen qualifier, so more of the long sale form is laid out at once; the helpers still
 * scroll.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h891dp")
class NewSaleTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun setUp() = forgetFileProviderRoots()

    /**
     * Searches by the first four letters, picks the match, then waits until a batch line shows and
     * the search field is gone, meaning the picker has closed.
     */
    private fun addItem(name: String) {
        rule.onNodeWithText("Add Item", substring = true).performClick()
        rule.typeInto("Search medicine", name.take(4))
        rule.onNodeWithText(name).performClick()
        rule.waitForText("Batch ")
        rule.waitUntil { rule.onAllNodesWithText("Search medicine").fetchSemanticsNodes().isEmpty() }
    }

    private fun click(text: String) {
        // Substring match, and a scroll before the click, because the node may be off screen.
        rule.onNodeWithText(text, substring = true).performScrollTo().performClick()
    }

    private fun completeSale() {
        click("Complete Sale")
        rule.waitForText("Sale Completed")
    }

    private fun done() {
        rule.onNodeWithText("Done").performClick()
        // Waits until no "Complete Sale" button remains, meaning the New Sale screen has closed.
        rule.waitUntil { rule.onAllNodesWithText("Complete Sale", substring = true).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun cashSaleInTwoUnitsWithPercentDiscount() {
        // 5 boxes × 10 strips × 10 tablets = 500 tablets; a box sells at 10 × 30 = 300.
        val crocin = seedProduct("Crocin 500", pricePerStrip = 30.0, stripsPerBox = 10, tabletsPerStrip = 10, boxes = 5)
        // 2 boxes × 10 strips × 15 tablets = 300 tablets.
        val dolo = seedProduct("Dolo 650", pricePerStrip = 20.0, stripsPerBox = 10, tabletsPerStrip = 15, boxes = 2)
        rule.loginAs("admin", ADMIN_PASSWORD)
        rule.openNewSale()

        addItem("Crocin 500")
        click("Box")
        addItem("Dolo 650")
        // One press takes Dolo from 1 strip to 2.
        rule.onNodeWithContentDescription("Increase Dolo 650").performScrollTo().performClick()
        // 1 box of Crocin (300) + 2 strips of Dolo (40) = 340, less 10% = 306.
        rule.typeInto("Discount", "10")
        click("%")
        rule.typeInto("Customer name", "Ravi Kumar")
        rule.typeInto("Customer phone", "9876500001")
        // Cash 500 against 306 gives 194 change, checked below.
        rule.typeInto("Cash received", "500")
        rule.onNodeWithText("Complete Sale • ₹306.00").assertExists()
        rule.onNodeWithText("₹194.00").performScrollTo().assertExists()
        completeSale()

        rule.onNodeWithText("WhatsApp Text").performClick()
        val send = rule.nextStartedIntent()
        assertEquals(Intent.ACTION_VIEW, send.action)
        assertEquals("com.whatsapp", send.`package`)
        val link = send.data.toString()
        // The phone goes into the link with the 91 prefix added.
        assertTrue(link, link.startsWith("https://api.whatsapp.com/send?phone=919876500001&text="))
        val bill = URLDecoder.decode(link.substringAfter("text="), "UTF-8")
        assertTrue(bill, bill.contains("Crocin 500") && bill.contains("1 box") && bill.contains("2 strip") && bill.contains("Grand Total: ₹306.00"))
        // The bill number is the text between "Bill No: *#" and the next "*".
        val billNumber = bill.substringAfter("Bill No: *#").substringBefore("*")
        done()

        // Stock is counted in tablets: a box of Crocin is 100, a strip of Dolo 15.
        assertEquals(400, stockOf(crocin))
        // 500 − 100 = 400 and 300 − 2 × 15 = 270.
        assertEquals(270, stockOf(dolo))
        rule.onNodeWithText("Bills").performClick()
        rule.waitForText("Ravi Kumar")
        rule.onNodeWithText("₹306.00 • CASH").assertExists()
        // The bill shared right after the sale carries the number Bills shows for it.
        rule.onNodeWithText("Bill #$billNumber").assertExists()
    }

    @Test
    fun upiSaleSharesItsBillAsPdfAndPrints() {
        // 4 boxes × 5 strips × 3 tablets = 60 tablets; one strip of 3 is sold, leaving 57, for
        // 120.00.
        val azee = seedProduct("Azee 500", pricePerStrip = 120.0, stripsPerBox = 5, tabletsPerStrip = 3, boxes = 4)
        rule.loginAs("admin", ADMIN_PASSWORD)
        rule.openNewSale()
        addItem("Azee 500")
        click("UPI")
        // Choosing UPI removes the cash field.
        rule.onNodeWithText("Cash received").assertDoesNotExist()
        completeSale()

        // Share PDF sends the invoice to WhatsApp; View / Print opens it with a PDF viewer.
        rule.onNodeWithText("Share PDF").performClick()
        val share = rule.nextStartedIntent()
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("com.whatsapp", share.`package`)
        assertEquals("application/pdf", share.type)
        rule.onNodeWithText("View / Print").performClick()
        val view = rule.nextStartedIntent()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        done()

        assertEquals(57, stockOf(azee))
        rule.onNodeWithText("Bills").performClick()
        rule.waitForText("₹120.00 • UPI")
    }

    @Test
    fun creditSalesUnpaidAndPartlyPaidShowInUnpaid() {
        // One strip at 50.00 is sold on credit with nothing paid, leaving 50.00 due.
        seedProduct("Pan 40", pricePerStrip = 50.0, stripsPerBox = 10, tabletsPerStrip = 10, boxes = 2)
        rule.loginAs("admin", ADMIN_PASSWORD)
        rule.openNewSale()
        addItem("Pan 40")
        rule.typeInto("Customer name", "Meena")
        rule.typeInto("Customer phone", "9876500002")
        click("Credit / Udhar")
        completeSale()
        done()

        rule.openNewSale()
        addItem("Pan 40")
        // Two strips make 100.00; paying 30 now leaves 70.00 due, shown before completing.
        rule.onNodeWithContentDescription("Increase Pan 40").performScrollTo().performClick()
        rule.typeInto("Customer name", "Meena")
        rule.typeInto("Customer phone", "9876500002")
        // Typing the same phone looks up the first bill's 50.00 due.
        rule.waitForText("Earlier dues: ₹50.00")
        click("Credit / Udhar")
        rule.typeInto("Amount paid now", "30")
        rule.onNodeWithText("₹70.00").performScrollTo().assertExists()
        completeSale()
        done()

        rule.onNodeWithText("Bills").performClick()
        rule.waitForText("2 Unpaid Bill(s)")
        rule.onNodeWithText("2 Unpaid Bill(s)").performClick()
        rule.waitForText("Total Outstanding Udhar")
        // Outstanding is 50 + 70 = 120.00 across both bills.
        rule.onNodeWithText("₹120.00").assertExists()
        rule.onNodeWithText("Paid: ₹0.00 | Due: ₹50.00").assertExists()
        rule.onNodeWithText("Paid: ₹30.00 | Due: ₹70.00").assertExists()
    }

    @Test
    fun earlierDueIsSettledFromNewSale() {
        // 2 strips × 90.00 = 180.00 with 0.0 paid, so seedSale stores an UNPAID credit bill with
        // 180.00 pending.
        val product = seedProduct("Shelcal", pricePerStrip = 90.0, stripsPerBox = 3, tabletsPerStrip = 15, boxes = 2)
        val due = seedSale(product, strips = 2, customerName = "Suresh", customerPhone = "9876500003", paid = 0.0)
        rule.loginAs("admin", ADMIN_PASSWORD)
        rule.openNewSale()

        rule.typeInto("Customer phone", "9876500003")
        rule.waitForText("Earlier dues: ₹180.00")
        // The name is filled in from the phone lookup.
        rule.onNode(hasText("Customer name") and hasText("Suresh")).assertExists()
        click("Settle")
        rule.onNodeWithText("Receive Payment").performClick()
        // The dues line leaving the screen means the payment was received.
        rule.waitUntil { rule.onAllNodesWithText("Earlier dues", substring = true).fetchSemanticsNodes().isEmpty() }

        // Read again from the database, because the seeded copy predates the payment.
        val settled = reloadSale(due).sale
        assertEquals(PaymentStatus.PAID, settled.paymentStatus)
        assertEquals(0.0, settled.pendingAmount, 0.001)
    }
}
