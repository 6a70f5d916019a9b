/*
 * Passes expense reads straight through to ExpenseDao as Flows, and writes expenses locally before
 * starting a cloud sync through TursoSyncManager. Each write launches that sync in a new
 * CoroutineScope on Dispatchers.IO that is not awaited. The caller therefore returns once the
 * local write is done and does not wait for the cloud step or see its result.
 */
package com.bridelix.app.data.local.repository

import com.bridelix.app.data.local.dao.ExpenseDao
import com.bridelix.app.data.local.entity.ExpenseCategory
import com.bridelix.app.data.local.entity.ExpenseEntity
import com.bridelix.app.data.local.entity.PaymentMethod
import com.bridelix.app.data.sync.TursoSyncManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

@Singleton
class ExpenseRepository @Inject constructor(
    private val expenseDao: ExpenseDao,
    internal val tursoSyncManager: TursoSyncManager
) {
    fun getAllExpenses(): Flow<List<ExpenseEntity>> =
        expenseDao.getAllExpenses()

    fun getExpensesBetween(start: Long, end: Long): Flow<List<ExpenseEntity>> =
        expenseDao.getExpensesBetween(start, end)

    suspend fun logExpense(
        category: ExpenseCategory,
        title: String,
        amount: Double,
        paymentMethod: PaymentMethod = PaymentMethod.CASH,
        notes: String? = null,
        timestamp: Long = System.currentTimeMillis()
    ): Long {
        // The default timestamp is taken when logExpense is called, not when the row is inserted.
        val expense = ExpenseEntity(
            category = category,
            title = title,
            amount = amount,
            paymentMethod = paymentMethod,
            notes = notes,
            timestamp = timestamp
        )
        // The sync is launched only after this insert has returned, so the new row already exists
        // locally when the sync starts.
        val id = expenseDao.insertExpense(expense)
        
        // Push to Cloud asynchronously
        CoroutineScope(Dispatchers.IO).launch {
            tursoSyncManager.performTursoSync()
        }
        
        // The id comes from the local insert and does not depend on whether the later sync
        // succeeds.
        return id
    }

    suspend fun deleteExpense(id: Long) {
        // The local row is removed before the cloud step is launched.
        expenseDao.deleteExpense(id)
        
        // Push deletion to Cloud asynchronously
        CoroutineScope(Dispatchers.IO).launch {
            // Both cloud calls take the same id and run in this order inside one coroutine. The
            // remote delete is issued before the full sync begins.
            tursoSyncManager.deleteExpenseFromCloud(id)
            tursoSyncManager.performTursoSync()
        }
    }
}
