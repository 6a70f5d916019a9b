package com.bridelix.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.bridelix.app.data.local.entity.PaymentMethod
import com.bridelix.app.data.local.entity.PaymentStatus
import com.bridelix.app.data.local.entity.SaleEntity
import com.bridelix.app.data.local.entity.SaleItemEntity
import com.bridelix.app.data.local.entity.SaleStatus
import kotlinx.coroutines.flow.Flow

@Dao
interface SaleDao {
    @Transaction
    @Query("SELECT * FROM sales ORDER BY created_at DESC")
    fun getAllSalesWithItems(): Flow<List<SaleWithItems>>

    @Transaction
    @Query("SELECT * FROM sales WHERE created_at BETWEEN :start AND :end ORDER BY created_at DESC")
    fun getSalesWithItemsInRange(start: Long, end: Long): Flow<List<SaleWithItems>>

    /**
     * Bills with money still owed; cancelled bills owe nothing.
     */
    @Transaction
    @Query("SELECT * FROM sales WHERE status != 'CANCELLED' AND payment_status != 'PAID' AND pending_amount > 0 ORDER BY created_at DESC")
    fun getAllPendingSalesWithItems(): Flow<List<SaleWithItems>>

    /**
     * One row of totals over the bills in the range; cancelled bills count in none of them.
     */
    @Query(
        """SELECT COUNT(*) AS totalSalesCount,
        COALESCE(SUM(net_amount), 0) AS totalRevenue,
        COALESCE(SUM(total_profit), 0) AS totalProfit,
        COALESCE(SUM(CASE WHEN payment_method = 'CASH' THEN net_amount ELSE 0 END), 0) AS cashTotal,
        COALESCE(SUM(CASE WHEN payment_method = 'UPI' THEN net_amount ELSE 0 END), 0) AS upiTotal,
        COALESCE(SUM(CASE WHEN payment_method = 'CARD' THEN net_amount ELSE 0 END), 0) AS cardTotal,
        COALESCE(SUM(CASE WHEN payment_method = 'CREDIT' THEN net_amount ELSE 0 END), 0) AS creditTotal
        FROM sales WHERE status != 'CANCELLED' AND created_at BETWEEN :start AND :end"""
    )
    fun getMetricsForRange(start: Long, end: Long): Flow<RevenueMetrics>

    @Transaction
    @Query("SELECT * FROM sales WHERE customer_phone = :phone AND status != 'CANCELLED' AND pending_amount > 0 ORDER BY created_at DESC")
    suspend fun getUnpaidSalesByCustomerPhone(phone: String): List<SaleWithItems>

    /**
     * Matches the phone exactly or the name case-insensitively; a null value matches nothing.
     */
    @Transaction
    @Query("SELECT * FROM sales WHERE (customer_phone = :phone OR LOWER(customer_name) = LOWER(:name)) AND status != 'CANCELLED' AND pending_amount > 0 ORDER BY created_at DESC")
    suspend fun getUnpaidSalesByCustomerInfo(phone: String?, name: String?): List<SaleWithItems>

    @Transaction
    @Query("SELECT * FROM sales WHERE sale_id = :saleId LIMIT 1")
    suspend fun getSaleWithItemsById(saleId: Long): SaleWithItems?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSale(sale: SaleEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSales(sales: List<SaleEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSaleItems(items: List<SaleItemEntity>)

    @Query("UPDATE sales SET payment_status = :paymentStatus, amount_paid = :amountPaid, pending_amount = :pendingAmount, payment_method = :paymentMethod WHERE sale_id = :saleId")
    suspend fun updatePaymentDetails(saleId: Long, paymentStatus: PaymentStatus, amountPaid: Double, pendingAmount: Double, paymentMethod: PaymentMethod)

    @Query("UPDATE sales SET status = :status WHERE sale_id = :saleId")
    suspend fun updateSaleStatus(saleId: Long, status: SaleStatus)

    @Query("SELECT * FROM sales")
    suspend fun getAllSalesDirect(): List<SaleEntity>

    @Query("SELECT * FROM sale_items")
    suspend fun getAllSaleItemsDirect(): List<SaleItemEntity>

    @Query("DELETE FROM sale_items")
    suspend fun deleteAllSaleItems()

    @Query("DELETE FROM sales")
    suspend fun deleteAllSales()
}
