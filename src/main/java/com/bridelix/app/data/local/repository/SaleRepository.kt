/*
 * Records sales in the local Room database and serves sale and customer queries to callers.
 * completeSale writes the sale header, its line items, the batch stock deductions, the stock
 * movement rows and an optional customer directory update in one database transaction.
 * settlePendingSale adds a later payment to a stored sale, and cancelSale marks a sale cancelled
 * and puts its stock back with a SALE_CANCEL movement for each line. Each of these three writing
 * methods then launches performTursoSync in a new IO coroutine and returns without waiting for it.
 */
package com.bridelix.app.data.local.repository

import androidx.room.withTransaction
import com.bridelix.app.data.local.BrideLixDatabase
import com.bridelix.app.data.local.dao.BatchDao
import com.bridelix.app.data.local.dao.CustomerDao
import com.bridelix.app.data.local.dao.RevenueMetrics
import com.bridelix.app.data.local.dao.SaleDao
import com.bridelix.app.data.local.dao.SaleWithItems
import com.bridelix.app.data.local.dao.StockMovementDao
import com.bridelix.app.data.local.entity.CustomerEntity
import com.bridelix.app.data.local.entity.MovementType
import com.bridelix.app.data.local.entity.PackagingUnit
import com.bridelix.app.data.local.entity.PaymentMethod
import com.bridelix.app.data.local.entity.PaymentStatus
import com.bridelix.app.data.local.entity.SaleEntity
import com.bridelix.app.data.local.entity.SaleItemEntity
import com.bridelix.app.data.local.entity.SaleStatus
import com.bridelix.app.data.local.entity.StockMovementEntity
import com.bridelix.app.data.sync.TursoSyncManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * The class keeps no mutable state of its own, so all shared state lives in the database reached
 * through the injected DAOs.
 */
@Singleton
class SaleRepository @Inject constructor(
    private val database: BrideLixDatabase,
    private val saleDao: SaleDao,
    private val batchDao: BatchDao,
    private val stockMovementDao: StockMovementDao,
    private val customerDao: CustomerDao,
    private val tursoSyncManager: TursoSyncManager
) {
    fun getAllSales(): Flow<List<SaleWithItems>> = saleDao.getAllSalesWithItems()

    fun getSalesInRange(start: Long, end: Long): Flow<List<SaleWithItems>> =
        saleDao.getSalesWithItemsInRange(start, end)

    fun getAllPendingSales(): Flow<List<SaleWithItems>> = saleDao.getAllPendingSalesWithItems()

    fun getMetricsForRange(start: Long, end: Long): Flow<RevenueMetrics> = saleDao.getMetricsForRange(start, end)

    suspend fun getSaleById(saleId: Long) = saleDao.getSaleWithItemsById(saleId)

    suspend fun getCustomerByPhone(phone: String) = customerDao.getCustomerByPhone(phone.trim())

    suspend fun getUnpaidSalesForPhone(phone: String) = saleDao.getUnpaidSalesByCustomerPhone(phone.trim())

    /**
     * Blank or whitespace-only inputs become null, so the DAO gets null rather than an empty
     * string for a missing field; when both are missing no query runs and an empty list comes
     * back.
     */
    suspend fun getUnpaidSalesForCustomerInfo(phone: String?, name: String?): List<SaleWithItems> {
        val cleanPhone = phone?.trim()?.takeIf { it.isNotBlank() }
        val cleanName = name?.trim()?.takeIf { it.isNotBlank() }
        if (cleanPhone == null && cleanName == null) return emptyList()
        return saleDao.getUnpaidSalesByCustomerInfo(cleanPhone, cleanName)
    }

    /**
     * Returns the generated row id of the new sale; line prices and profits come from each
     * CartItem, and this method only sums them and splits the payment.
     */
    suspend fun completeSale(
        cartItems: List<CartItem>,
        discountAmount: Double,
        paymentMethod: PaymentMethod,
        customerName: String?,
        customerPhone: String?,
        customerAddress: String? = null,
        paymentStatus: PaymentStatus = PaymentStatus.PAID,
        amountPaid: Double? = null,
        pendingAmount: Double? = null,
        dueDate: Long? = null
    ): Long {
        val totalAmount = cartItems.sumOf { it.totalPrice }
        // Example: lines totalling 500.0 with a 600.0 discount give netAmount 0.0, while
        // totalProfit on the next line is not clamped.
        val netAmount = (totalAmount - discountAmount).coerceAtLeast(0.0)
        val totalProfit = cartItems.sumOf { it.itemProfit } - discountAmount
        // The suffix is the epoch millis, so numbers do not repeat.
        val saleNum = "INV-${System.currentTimeMillis()}"

        // When amountPaid is null, a PAID sale counts as fully paid and any other status as
        // nothing paid; pending is then the remainder, e.g. net 1000.0 with amountPaid 300.0 gives
        // pending 700.0.
        val finalAmountPaid = amountPaid ?: if (paymentStatus == PaymentStatus.PAID) netAmount else 0.0
        val finalPendingAmount = pendingAmount ?: (netAmount - finalAmountPaid).coerceAtLeast(0.0)

        // If any write inside throws, the sale, its items, the stock deductions and the customer
        // change roll back together, and the exception reaches the caller before any sync is
        // launched.
        val saleId = database.withTransaction {
            // The header goes in first because its generated id is the saleId on every
            // SaleItemEntity built below.
            val saleId = saleDao.insertSale(
                SaleEntity(
                    saleNumber = saleNum,
                    totalAmount = totalAmount,
                    discountAmount = discountAmount,
                    netAmount = netAmount,
                    totalProfit = totalProfit,
                    paymentMethod = paymentMethod,
                    status = SaleStatus.COMPLETED,
                    customerName = customerName?.trim()?.takeIf { it.isNotBlank() },
                    customerPhone = customerPhone?.trim()?.takeIf { it.isNotBlank() },
                    customerAddress = customerAddress?.trim()?.takeIf { it.isNotBlank() },
                    paymentStatus = paymentStatus,
                    amountPaid = finalAmountPaid,
                    pendingAmount = finalPendingAmount,
                    dueDate = dueDate
                )
            )
            // The map lambda does the stock side effects for each line while building its item, so
            // deductions and movements run once per cart line in cart order, and then all items
            // are inserted in a single call.
            saleDao.insertSaleItems(
                cartItems.map { cartItem ->
                    // A negative delta deducts the sold quantity from the batch
                    batchDao.updateBatchQuantity(
                        cartItem.selectedBatch.id,
                        -cartItem.stockDeductionInTablets
                    )
                    // quantityChange uses the same negative delta as the batch update, which keeps
                    // the movement log in step with batch quantities.
                    stockMovementDao.insertMovement(
                        StockMovementEntity(
                            productId = cartItem.product.id,
                            batchId = cartItem.selectedBatch.id,
                            movementType = MovementType.SALE,
                            quantityChange = -cartItem.stockDeductionInTablets,
                            notes = "Sale #$saleNum (${cartItem.quantity} ${cartItem.selectedUnit.label})"
                        )
                    )
                    // Name, batch number and purchase price are copied onto the item, so the sale
                    // keeps them as they were at sale time. unitSold holds the enum name that
                    // cancelSale parses back with PackagingUnit.valueOf.
                    SaleItemEntity(
                        saleId = saleId,
                        productId = cartItem.product.id,
                        productBatchId = cartItem.selectedBatch.id,
                        productName = cartItem.product.name,
                        batchNumber = cartItem.selectedBatch.batchNumber,
                        quantity = cartItem.quantity,
                        unitPurchasePrice = cartItem.selectedBatch.purchasePrice,
                        sellingPrice = cartItem.unitPrice,
                        totalPrice = cartItem.totalPrice,
                        totalProfit = cartItem.itemProfit,
                        unitSold = cartItem.selectedUnit.name,
                        size = cartItem.product.size
                    )
                }
            )

            // Auto-save / Auto-update Customer Directory row if phone exists
            val cleanPhone = customerPhone?.trim()
            // Customers are matched by trimmed phone; without a phone the directory is left alone.
            if (!cleanPhone.isNullOrBlank()) {
                val existing = customerDao.getCustomerByPhone(cleanPhone)
                // A new customer with no name is saved under the placeholder "Customer".
                val cleanName = customerName?.trim()?.takeIf { it.isNotBlank() } ?: "Customer"
                val cleanAddr = customerAddress?.trim() ?: ""

                if (existing == null) {
                    customerDao.insertCustomer(
                        CustomerEntity(
                            name = cleanName,
                            phone = cleanPhone,
                            address = cleanAddr
                        )
                    )
                } else if (!customerName.isNullOrBlank() && (existing.name != cleanName || existing.address != cleanAddr)) {
                    // An existing row is rewritten only when a non-blank name was passed and the
                    // name or address differs; a blank new address keeps the stored one, and copy
                    // keeps the row's other fields.
                    customerDao.insertCustomer(
                        existing.copy(
                            name = cleanName,
                            address = cleanAddr.takeIf { it.isNotBlank() } ?: existing.address
                        )
                    )
                }
            }

            // withTransaction returns its block's last expression, so this id becomes the outer
            // saleId.
            saleId
        }

        // Trigger Turso cloud sync only after sale transaction is fully committed
        CoroutineScope(Dispatchers.IO).launch {
            tursoSyncManager.performTursoSync()
        }

        return saleId
    }

    suspend fun settlePendingSale(saleId: Long, additionalAmountPaid: Double, paymentMethod: PaymentMethod) {
        // An unknown id returns quietly, without an update or a sync.
        val sale = saleDao.getSaleWithItemsById(saleId)?.sale ?: return
        // Payments are capped at the net amount. Example: net 1000.0, already paid 700.0; paying
        // 500.0 gives 1000.0 paid, 0.0 pending and PAID, while paying 200.0 gives 900.0 paid,
        // 100.0 pending and PARTIALLY_PAID.
        val newAmountPaid = (sale.amountPaid + additionalAmountPaid).coerceAtMost(sale.netAmount)
        val newPendingAmount = (sale.netAmount - newAmountPaid).coerceAtLeast(0.0)
        val newStatus = if (newPendingAmount <= 0.0) PaymentStatus.PAID else PaymentStatus.PARTIALLY_PAID

        saleDao.updatePaymentDetails(
            saleId = saleId,
            paymentStatus = newStatus,
            amountPaid = newAmountPaid,
            pendingAmount = newPendingAmount,
            paymentMethod = paymentMethod
        )

        // The sync starts only after the payment update has returned.
        CoroutineScope(Dispatchers.IO).launch {
            tursoSyncManager.performTursoSync()
        }
    }

    /**
     * A missing sale or one already CANCELLED is left unchanged, so stock is never put back twice
     * for the same sale.
     */
    suspend fun cancelSale(saleId: Long) {
        database.withTransaction {
            // return@withTransaction leaves only the transaction block, so the sync below still
            // launches in these early-exit cases.
            val saleDetails = saleDao.getSaleWithItemsById(saleId) ?: return@withTransaction
            if (saleDetails.sale.status == SaleStatus.CANCELLED) return@withTransaction

            saleDao.updateSaleStatus(saleId, SaleStatus.CANCELLED)
            // Restore stock
            saleDetails.items.forEach { item ->
                // The sale took the line's stockDeductionInTablets, so the same amount goes back.
                val product = database.productDao().getProductWithBatchesById(item.productId)?.product
                val batch = batchDao.getBatchById(item.productBatchId)
                // Rebuilding a CartItem from the stored quantity and unit recomputes the tablet
                // count the sale deducted; if the product or batch can no longer be found, the raw
                // line quantity is used instead.
                val restored = if (product != null && batch != null) {
                    CartItem(product, batch, item.quantity, PackagingUnit.valueOf(item.unitSold)).stockDeductionInTablets
                } else item.quantity
                // A positive delta adds the units back to the same batch the sale took them from.
                batchDao.updateBatchQuantity(item.productBatchId, restored)
                stockMovementDao.insertMovement(
                    StockMovementEntity(
                        productId = item.productId,
                        batchId = item.productBatchId,
                        movementType = MovementType.SALE_CANCEL,
                        quantityChange = restored,
                        notes = "Restored from cancelled bill #${saleDetails.sale.saleNumber}"
                    )
                )
            }
        }

        // Sync the cancellation and stock restoration
        CoroutineScope(Dispatchers.IO).launch {
            // Launched after the transaction has finished, so the sync runs against the committed
            // cancellation.
            tursoSyncManager.performTursoSync()
        }
    }
}
