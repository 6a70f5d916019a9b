package com.bridelix.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bridelix.app.data.local.entity.StockMovementEntity

@Dao
interface StockMovementDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMovement(movement: StockMovementEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMovements(movements: List<StockMovementEntity>)

    @Query("SELECT * FROM stock_movements")
    suspend fun getAllMovementsDirect(): List<StockMovementEntity>

    @Query("DELETE FROM stock_movements")
    suspend fun deleteAllMovements()
}
