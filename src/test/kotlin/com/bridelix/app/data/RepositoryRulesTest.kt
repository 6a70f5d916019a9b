/*
 * Checks rules held by SaleRepository and AuthRepository on the application's own Room database.
 * The rules covered are sale amounts and stock deduction in tablets, customer upsert by phone,
 * partial and capped settlement of dues, cancellation that can be repeated safely, and the login
 * state kept in the settings row. stockedCartItem gives each sale test a fresh product and batch.
 * stockOf rereads the batch's quantity so the stock can be compared after each step.
 */
package com.bridelix.app.data

import androidx.test.core.app.ApplicationProvider
import com.bridelix.app.BrideLixApplication
import com.bridelix.app.database
import com.bridelix.app.saleRepository
import com.bridelix.app.data.local.entity.PackagingUnit
import com.bridelix.app.data.local.entity.PaymentMethod
import com.bridelix.app.data.local.entity.PaymentStatus
import com.bridelix.app.data.local.entity.ProductEntity
import com.bridelix.app.data.local.entity.SaleStatus
import com.bridelix.app.data.local.repository.AuthRepository
import com.bridelix.app.data.local.repository.CartItem
import com.bridelix.app.data.local.repository.SettingsRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules the repositories carry, on the app's own Room database (no cloud URL: no sync).
 */
@RunWith(RobolectricTestRunner::class)
class RepositoryRulesTest {
    private val app = ApplicationProvider.getApplicationContext<BrideLixApplication>()
    private val db = app.database()
    /**
     * Built through the saleRepository helper on the same database as db, so reads through either
     * one see the same rows.
     */
    private val sales = app.saleRepository()

    /** A product of 10 strips a box and 10 tablets a strip, at 5.0 a strip, with 500 tablets. */
    private fun stockedCartItem(quantity: Int, unit: PackagingUnit): CartItem = runBlocking {
        val id = app.productRepository.saveProduct(ProductEntity(name = "Paracetamol", sellingPrice = 5.0, tabsPerBox = 10, tabletsPerTab = 10))
        // 50 strips at a cost of 3.0 each, stored as 500 tablets (50 × 10). The expiry is 1e9 ms,
        // about 11.6 days, from now.
        val batchId = app.productRepository.addStockBatch(id, "B1", System.currentTimeMillis() + 1_000_000_000L, 3.0, 50)
        // The batch is read back so that the CartItem carries its stored id, which stockOf and the
        // stock deduction use.
        CartItem(app.productRepository.getProductById(id)!!.product, db.batchDao().getBatchById(batchId)!!, quantity, unit)
    }

    private fun stockOf(item: CartItem) = runBlocking { db.batchDao().getBatchById(item.selectedBatch.id)!!.quantity }

    @Test
    fun saleRecordsAmountsDeductsTabletsAndUpsertsCustomer() = runBlocking {
        val item = stockedCartItem(2, PackagingUnit.TAB)
        assertEquals(500, stockOf(item))
        // 2 strips at 5.0 give a total of 10.0. The 1.0 discount gives a net of 9.0, which CASH
        // pays in full. Profit is 9.0 − 2 × 3.0 = 3.0. Stock falls by 2 × 10 tablets, from 500 to
        // 480. Name and phone are trimmed before they are stored.
        val saleId = sales.completeSale(listOf(item), 1.0, PaymentMethod.CASH, " Asha ", " 98765 ", "Main Road")
        val sale = sales.getAllSales().first().single { it.sale.id == saleId }.sale
        assertEquals(10.0, sale.totalAmount, 0.001)
        assertEquals(9.0, sale.netAmount, 0.001)
        assertEquals(9.0, sale.amountPaid, 0.001)
        assertEquals(3.0, sale.totalProfit, 0.001)
        assertEquals(480, stockOf(item))
        assertEquals("Asha", db.customerDao().getCustomerByPhone("98765")!!.name)

        // Same phone, so the customer row is updated and not added: the new name replaces the old
        // one, and the blank address keeps "Main Road".
        sales.completeSale(listOf(item), 0.0, PaymentMethod.UPI, "Asha K", "98765", "")
        val customer = db.customerDao().getCustomerByPhone("98765")!!
        assertEquals("Asha K", customer.name)
        assertEquals("Main Road", customer.address)
        assertEquals(1, db.customerDao().getAllCustomersDirect().size)
    }

    @Test
    fun settlingADueIsPartialThenFullAndCapped() = runBlocking {
        val item = stockedCartItem(1, PackagingUnit.BOX)
        // One BOX is 10 strips × 5.0 = 50.0, left fully unpaid on credit.
        val saleId = sales.completeSale(listOf(item), 0.0, PaymentMethod.CREDIT, "Ravi", "555", paymentStatus = PaymentStatus.UNPAID)
        assertEquals(listOf(saleId), sales.getUnpaidSalesForCustomerInfo("555", null).map { it.sale.id })

        // Paying 20 of 50 leaves 30 pending and marks the sale PARTIALLY_PAID.
        sales.settlePendingSale(saleId, 20.0, PaymentMethod.CASH)
        var sale = sales.getAllPendingSales().first().single().sale
        assertEquals(PaymentStatus.PARTIALLY_PAID, sale.paymentStatus)
        assertEquals(30.0, sale.pendingAmount, 0.001)

        // Paying 100 against the 30 still due is capped: amountPaid stops at the 50.0 total, and
        // the sale leaves the pending list.
        sales.settlePendingSale(saleId, 100.0, PaymentMethod.UPI)
        sale = sales.getAllSales().first().single().sale
        assertEquals(PaymentStatus.PAID, sale.paymentStatus)
        assertEquals(50.0, sale.amountPaid, 0.001)
        assertTrue(sales.getAllPendingSales().first().isEmpty())
    }

    @Test
    fun cancellingABillPutsItsTabletsBackOnceAndDropsItFromTotals() = runBlocking {
        val item = stockedCartItem(1, PackagingUnit.BOX)
        // One BOX is 10 strips × 10 = 100 tablets, so stock goes from 500 to 400.
        val saleId = sales.completeSale(listOf(item), 0.0, PaymentMethod.CREDIT, "Ravi", "555", paymentStatus = PaymentStatus.UNPAID)
        assertEquals(400, stockOf(item))
        sales.cancelSale(saleId)
        // A second cancel must not restock again; stock ends at 500, not 600.
        sales.cancelSale(saleId)
        assertEquals(500, stockOf(item))
        assertEquals(SaleStatus.CANCELLED, sales.getAllSales().first().single().sale.status)
        // A cancelled sale is left out of the metrics, so the count is 0.
        assertEquals(0, sales.getMetricsForRange(0, Long.MAX_VALUE).first().totalSalesCount)
        assertTrue(sales.getAllPendingSales().first().isEmpty())
    }

    @Test
    fun loginChecksUserAndPasswordAndKeepsTheSessionInTheSettingsRow() = runBlocking {
        val settings = SettingsRepository(app.settingsDao)
        val auth = AuthRepository(db.userDao(), settings, app.tursoSyncManager)
        assertEquals("Username 'nobody' not found.", auth.authenticate("nobody", "x").exceptionOrNull()?.message)
        assertEquals("Invalid password. Please try again.", auth.authenticate("admin", "wrong").exceptionOrNull()?.message)
        assertEquals("SUPER_ADMIN", auth.getUserByUsername("morgan")!!.role)
        assertFalse(settings.getSettings().isLoggedIn)

        // The username's surrounding spaces are trimmed, so " admin " logs in as admin.
        val user = auth.authenticate(" admin ", "<ADMIN_PASSWORD>").getOrThrow()
        var row = settings.getSettings()
        assertTrue(row.isLoggedIn)
        assertEquals(user.fullName, row.loggedInUser)
        assertEquals("admin", row.lastLoggedInUsername)
        assertEquals("ADMIN", row.loggedInUserRole)

        // Logging out clears the flag and the timestamp but keeps the last username and role.
        settings.setLoginState(false)
        row = settings.getSettings()
        assertFalse(row.isLoggedIn)
        assertEquals("admin", row.lastLoggedInUsername)
        assertEquals("ADMIN", row.loggedInUserRole)
        assertEquals(0L, row.lastLoginTimestamp)

        // Passwords are stored hashed, and one typed with surrounding spaces logs in as typed.
        assertNotEquals("<ADMIN_PASSWORD>", auth.getUserByUsername("admin")!!.passwordHash)
        // The password is stored (hashed) with its spaces, so only the same spaced form logs in.
        auth.createUser("pat", " pat-pass ", "Pat", "CASHIER").getOrThrow()
        assertNotEquals("pat-pass", auth.getUserByUsername("pat")!!.passwordHash)
        assertTrue(auth.authenticate("pat", " pat-pass ").isSuccess)
    }
}
