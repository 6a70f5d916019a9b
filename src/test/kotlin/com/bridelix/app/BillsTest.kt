/*
 * Tests the Bills screen end to end with the real MainActivity under Robolectric. Products and
 * sales are seeded directly, the test logs in as admin and opens Bills, then it checks both the
 * screen and the stored sale. The tests cover partial then full settlement, cancellation putting
 * stock back exactly once, the date-range filters, and the intents fired for sharing, printing and
 * due reminders. setUp calls forgetFileProviderRoots before each test.
 */
package com.bridelix.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.bridelix.app.data.local.entity.PaymentStatus
import com.bridelix.app.data.local.entity.SaleStatus
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import com.bridelix.app.util.PdfInvoiceGenerator
import java.net.URLDecoder
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h891dp")
class BillsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun setUp() = forgetFileProviderRoots()

    private fun openBills() {
        rule.loginAs("admin", ADMIN_PASSWORD)
        rule.onNodeWithText("Bills").performClick()
        rule.waitForText("All Bills")
    }

    /** Waits until, of [all] customers, exactly [shown] have a bill on screen. */
    private fun waitForBillsOf(vararg shown: String, all: List<String>) {
        // Polls for up to 10 seconds and fails if the condition is not met in time. The condition
        // holds only when every name in shown has at least one node and every other name in all
        // has none. E.g. with shown = "Today Buyer", a visible "Old Buyer" keeps it waiting.
        rule.waitUntil(10_000) {
            all.all { name -> rule.onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty() == (name in shown) }
        }
    }

    @Test
    fun billIsSettledPartlyThenFully() {
        // One box of 10 strips at 40 per strip. Selling 5 strips makes a 200 bill with nothing
        // paid, which is the outstanding total expected below.
        val product = seedProduct("Cetzine", pricePerStrip = 40.0, stripsPerBox = 10, tabletsPerStrip = 10, boxes = 1)
        val sale = seedSale(product, strips = 5, customerName = "Kavita", customerPhone = "9876500004", paid = 0.0)
        openBills()
        rule.waitForText("1 Unpaid Bill(s)")
        rule.onNodeWithText("1 Unpaid Bill(s)").performClick()
        rule.waitForText("Total Outstanding Udhar")
        rule.onNodeWithText("₹200.00").assertExists()

        rule.onNodeWithText("Settle").performClick()
        // Receiving 80 of 200 leaves 120 due and must mark the sale as partly paid.
        rule.typeInto("Amount received", "80")
        rule.onNodeWithText("Receive Payment").performClick()
        rule.waitForText("Paid: ₹80.00 | Due: ₹120.00")
        rule.onNodeWithText("₹120.00").assertExists()
        assertEquals(PaymentStatus.PARTIALLY_PAID, reloadSale(sale).sale.paymentStatus)

        // The second settle types no amount. The test expects what the dialog offers to clear the
        // remaining 120, bringing the paid total to 200.
        rule.onNodeWithText("Settle").performClick()
        rule.onNodeWithText("Receive Payment").performClick()
        rule.waitForText("0 Unpaid Bill(s)")
        rule.onNodeWithText("₹0.00").assertExists()
        val settled = reloadSale(sale).sale
        assertEquals(PaymentStatus.PAID, settled.paymentStatus)
        assertEquals(200.0, settled.amountPaid, 0.001)
    }

    @Test
    fun cancelledBillPutsItsStockBackOnce() {
        val product = seedProduct("Montair", pricePerStrip = 25.0, stripsPerBox = 10, tabletsPerStrip = 10, boxes = 1)
        // One box of 10 strips × 10 tablets is 100, and 3 strips take 30 of them. A stock of 70
        // therefore shows that stockOf counts tablets.
        val sale = seedSale(product, strips = 3, customerName = "Anil")
        assertEquals(70, stockOf(product))
        openBills()
        rule.waitForText("Anil")
        rule.onNodeWithText("Anil").performClick()
        rule.onNodeWithText("Cancel Bill").performClick()
        rule.waitForText("Cancelled")
        // Cancelling puts the 30 tablets back, returning stock to 100.
        assertEquals(100, stockOf(product))

        // A cancelled bill offers no second cancel, so its stock comes back only once.
        rule.onNodeWithText("Anil").performClick()
        rule.waitForText("CANCELLED")
        rule.onNodeWithText("Cancel Bill").assertDoesNotExist()
        rule.onNodeWithText("Close").performClick()
        assertEquals(100, stockOf(product))
        assertEquals(SaleStatus.CANCELLED, reloadSale(sale).sale.status)
    }

    @Test
    fun rangesShowTheRightBills() {
        val product = seedProduct("Limcee", pricePerStrip = 15.0, stripsPerBox = 10, tabletsPerStrip = 15, boxes = 2)
        // Today's local midnight, the lower edge of the Today range.
        val startOfToday = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // This is 01:00 on day 1 of the current month, an hour after that day's midnight, so it
        // falls inside the month.
        val monthTime = (startOfToday.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 1) }.timeInMillis
        // On the 1st of a month the month's bill is also today's.
        val monthBillIsToday = monthTime >= startOfToday.timeInMillis
        // This is 400 days before today at 12:00, outside both the Today and Month ranges.
        val old = (startOfToday.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -400); set(Calendar.HOUR_OF_DAY, 12) }
        seedSale(product, strips = 1, customerName = "Today Buyer")
        seedSale(product, strips = 1, customerName = "Month Buyer", createdAt = monthTime)
        seedSale(product, strips = 1, customerName = "Old Buyer", createdAt = old.timeInMillis)
        val all = listOf("Today Buyer", "Month Buyer", "Old Buyer")
        openBills()
        // With no range chosen, all three bills must be listed.
        waitForBillsOf(*all.toTypedArray(), all = all)

        rule.onNodeWithText("Today").performClick()
        // Today shows only the today bill, plus the month bill when today is the 1st.
        if (monthBillIsToday) waitForBillsOf("Today Buyer", "Month Buyer", all = all) else waitForBillsOf("Today Buyer", all = all)
        rule.onNodeWithText("Month").performClick()
        waitForBillsOf("Today Buyer", "Month Buyer", all = all)

        rule.onNodeWithText("📅 Pick ▾").performClick()
        rule.waitForText("Apply Range")
        // The custom range dialog's text fields are filled in order as day, month and year of the
        // start, then of the end. All are set to the old bill's date, so the range is that one
        // day.
        val fields = rule.onAllNodes(hasSetTextAction())
        val day = old.get(Calendar.DAY_OF_MONTH).toString()
        val month = (old.get(Calendar.MONTH) + 1).toString()
        val year = old.get(Calendar.YEAR).toString()
        listOf(day, month, year, day, month, year).forEachIndexed { i, value -> fields[i].performTextReplacement(value) }
        rule.onNodeWithText("Apply Range").performClick()
        waitForBillsOf("Old Buyer", all = all)

        // All Time must list the three bills again.
        rule.onNodeWithText("All Time").performClick()
        waitForBillsOf(*all.toTypedArray(), all = all)
    }

    @Test
    fun billIsSharedAsPdfAndTextPrintedAndReminded() {
        val product = seedProduct("Augmentin", pricePerStrip = 200.0, stripsPerBox = 2, tabletsPerStrip = 6, boxes = 3)
        // 2 strips at 200 make 400. With 100 paid, 300 is due, the balance the WhatsApp text must
        // show.
        val seeded = seedSale(product, strips = 2, customerName = "Farhan", customerPhone = "9876500009", paid = 100.0)
        val sale = seeded.sale
        openBills()
        rule.waitForText("Farhan")
        rule.onNodeWithText("Farhan").performClick()

        rule.onNodeWithText("Share PDF").performScrollTo().performClick()
        // Sharing must send the PDF to WhatsApp with ACTION_SEND. The jid extra joins country code
        // 91, the customer's phone and the WhatsApp user domain.
        val share = rule.nextStartedIntent()
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("com.whatsapp", share.`package`)
        assertEquals("application/pdf", share.type)
        assertEquals("919876500009@s.whatsapp.net", share.getStringExtra("jid"))
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        // Read as ISO-8859-1 so each byte maps to one char and PDF markers can be searched as
        // text.
        val pdf = rule.activity.contentResolver.openInputStream(uri)!!.use { String(it.readBytes(), Charsets.ISO_8859_1) }
        assertTrue(pdf.startsWith("%PDF-"))
        // /Type /Page[^s] matches page objects but not the /Pages tree node. The short bill must
        // have exactly one page, with an A4 media box of 595 × 842 points.
        assertEquals(1, Regex("/Type /Page[^s]").findAll(pdf).count())
        assertTrue(pdf.contains("/Count 1") && pdf.contains("/MediaBox [0 0 595 842]"))
        // Thirty lines and the totals do not fit on one page, so the bill runs on to a second.
        val longBill = PdfInvoiceGenerator.fromSaleWithItems(StoreSettingsEntity(), seeded.copy(items = List(30) { seeded.items.first() }))
        assertTrue(PdfInvoiceGenerator.generateInvoicePdf(rule.activity, longBill).readText(Charsets.ISO_8859_1).contains("/Count 2"))

        rule.onNodeWithText("WhatsApp Text").performScrollTo().performClick()
        // The text bill opens as an ACTION_VIEW link to the WhatsApp send API. The text is
        // URL-encoded, so it is decoded before the bill number, product and balance due are
        // checked.
        val text = rule.nextStartedIntent()
        assertEquals(Intent.ACTION_VIEW, text.action)
        val link = text.data.toString()
        assertTrue(link, link.startsWith("https://api.whatsapp.com/send?phone=919876500009&text="))
        val bill = URLDecoder.decode(link.substringAfter("text="), "UTF-8")
        assertTrue(bill, bill.contains("Bill No: *#${sale.saleNumber}*") && bill.contains("Augmentin") && bill.contains("Balance Due (Udhar): ₹300.00"))

        rule.onNodeWithText("Print").performScrollTo().performClick()
        // Printing must open the PDF through a content URI with ACTION_VIEW and the PDF type.
        val print = rule.nextStartedIntent()
        assertEquals(Intent.ACTION_VIEW, print.action)
        assertEquals("application/pdf", print.type)
        assertEquals("content", print.data?.scheme)

        rule.onNodeWithText("Send Due Reminder").performScrollTo().performClick()
        // The due reminder goes to WhatsApp as ACTION_SEND, with the sale number in its
        // EXTRA_TEXT.
        val reminder = rule.nextStartedIntent()
        assertEquals(Intent.ACTION_SEND, reminder.action)
        assertEquals("com.whatsapp", reminder.`package`)
        assertTrue(reminder.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Pending Due Reminder #${sale.saleNumber}"))
    }
}
