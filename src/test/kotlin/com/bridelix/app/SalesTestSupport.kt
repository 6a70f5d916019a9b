package com.bridelix.app

import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.bridelix.app.data.local.dao.ProductWithBatches
import com.bridelix.app.data.local.dao.SaleWithItems
import com.bridelix.app.data.local.entity.PackagingUnit
import com.bridelix.app.data.local.entity.PaymentMethod
import com.bridelix.app.data.local.entity.PaymentStatus
import com.bridelix.app.data.local.entity.ProductEntity
import com.bridelix.app.data.local.repository.CartItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf

private val app get() = ApplicationProvider.getApplicationContext<BrideLixApplication>()

/** Opens New Sale from the Dashboard's New Sale button. */
fun AppRule.openNewSale() {
    onNode(hasScrollToNodeAction()).performScrollToNode(hasText("New Sale"))
    onNodeWithText("New Sale").performClick()
    waitForText("Complete Sale")
}

/**
 * Drops FileProvider's static cache of path roots. It keeps the first test's cache folder, and
 * every Robolectric test has its own, so later tests' invoice files would match no root.
 */
fun forgetFileProviderRoots() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

/** Replaces the text of the field labelled [label]. */
fun AppRule.typeInto(label: String, text: String) {
    onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
}

/** The next activity the app started (recorded by Robolectric). */
fun AppRule.nextStartedIntent(): Intent {
    waitForIdle()
    val intent: Intent? = shadowOf(activity).nextStartedActivity
    assertNotNull("no activity was started", intent)
    return intent!!
}

/** Adds a product priced per strip with one batch of [boxes] boxes, through the app's repository. */
fun seedProduct(name: String, pricePerStrip: Double, stripsPerBox: Int, tabletsPerStrip: Int, boxes: Int): ProductWithBatches =
    runBlocking {
        val repository = app.productRepository
        val id = repository.saveProduct(
            ProductEntity(name = name, sellingPrice = pricePerStrip, mrp = pricePerStrip, tabsPerBox = stripsPerBox, tabletsPerTab = tabletsPerStrip)
        )
        repository.addStockBatch(id, "B$id", System.currentTimeMillis() + 365L * 86_400_000L, pricePerStrip * 0.7, boxes, isBoxUnit = true)
        repository.getProductById(id)!!
    }

/** A product's stock in tablets. */
fun stockOf(product: ProductWithBatches): Int = runBlocking { app.productRepository.getProductById(product.product.id)!!.totalStock }

/**
 * Completes a sale of [strips] strips through SaleRepository; with [paid] below the total it is a
 * credit sale with the rest pending. [createdAt] backdates it.
 */
fun seedSale(
    product: ProductWithBatches,
    strips: Int,
    customerName: String,
    customerPhone: String? = null,
    paid: Double? = null,
    createdAt: Long? = null
): SaleWithItems = runBlocking {
    val cart = listOf(CartItem(product.product, product.batches.first(), strips, PackagingUnit.TAB))
    val net = cart.sumOf { it.totalPrice }
    val amountPaid = paid ?: net
    val credit = amountPaid < net
    val id = app.saleRepository().completeSale(
        cartItems = cart,
        discountAmount = 0.0,
        paymentMethod = if (credit) PaymentMethod.CREDIT else PaymentMethod.CASH,
        customerName = customerName,
        customerPhone = customerPhone,
        paymentStatus = if (credit) PaymentStatus.UNPAID else PaymentStatus.PAID,
        amountPaid = amountPaid,
        pendingAmount = net - amountPaid
    )
    val saleDao = app.database().saleDao()
    if (createdAt != null) saleDao.insertSale(saleDao.getSaleWithItemsById(id)!!.sale.copy(createdAt = createdAt))
    saleDao.getSaleWithItemsById(id)!!
}

/** The sale as stored now. */
fun reloadSale(sale: SaleWithItems): SaleWithItems = runBlocking { app.database().saleDao().getSaleWithItemsById(sale.sale.id)!! }
