/*
 * Room queries over expenses, newest date first, with single and bulk writes.
 */
package com.bridelix.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bridelix.app.data.local.entity.ExpenseEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ExpenseDao {
    @Query("SELECT * FROM expenses ORDER BY date DESC")
    fun getAllExpenses(): Flow<List<ExpenseEntity>>

    /**
     * BETWEEN includes both ends, so expenses dated exactly at startTimestamp or endTimestamp are
     * returned.
     */
    @Query("SELECT * FROM expenses WHERE date BETWEEN :startTimestamp AND :endTimestamp ORDER BY date DESC")
    fun getExpensesBetween(startTimestamp: Long, endTimestamp: Long): Flow<List<ExpenseEntity>>

    /**
     * REPLACE overwrites any row with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertExpense(expense: ExpenseEntity): Long

    /**
     * A missing id deletes nothing and raises no error.
     */
    @Query("DELETE FROM expenses WHERE expense_id = :id")
    suspend fun deleteExpense(id: Long)

    @Query("SELECT * FROM expenses")
    suspend fun getAllExpensesDirect(): List<ExpenseEntity>

    /**
     * REPLACE applies to each row in the list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertExpenses(expenses: List<ExpenseEntity>)

    @Query("DELETE FROM expenses")
    suspend fun deleteAllExpenses()
}
