/*
 * Declares the Room database over nine entity tables and gives access to one DAO for each data
 * area; Room generates the concrete class and the DAO bodies. Callers get DAOs from a built
 * instance and run queries through them. Because the schema is at version 3, any change to an
 * entity's columns needs a higher version and a migration or fallback where the database is built.
 * With exportSchema false, Room writes no schema file to compare against.
 */
package com.bridelix.app.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.bridelix.app.data.local.dao.BatchDao
import com.bridelix.app.data.local.dao.CustomerDao
import com.bridelix.app.data.local.dao.ExpenseDao
import com.bridelix.app.data.local.dao.ProductDao
import com.bridelix.app.data.local.dao.SaleDao
import com.bridelix.app.data.local.dao.StockMovementDao
import com.bridelix.app.data.local.dao.StoreSettingsDao
import com.bridelix.app.data.local.dao.UserDao
import com.bridelix.app.data.local.entity.CustomerEntity
import com.bridelix.app.data.local.entity.ExpenseEntity
import com.bridelix.app.data.local.entity.ProductBatchEntity
import com.bridelix.app.data.local.entity.ProductEntity
import com.bridelix.app.data.local.entity.SaleEntity
import com.bridelix.app.data.local.entity.SaleItemEntity
import com.bridelix.app.data.local.entity.StockMovementEntity
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import com.bridelix.app.data.local.entity.UserEntity

/**
 * Room database for the app's local data store.
 */
@Database(
    entities = [
        UserEntity::class,
        StoreSettingsEntity::class,
        ProductEntity::class,
        ProductBatchEntity::class,
        SaleEntity::class,
        SaleItemEntity::class,
        StockMovementEntity::class,
        CustomerEntity::class,
        ExpenseEntity::class
    ],
    version = 3,
    exportSchema = false
)
/**
 * Each abstract accessor is implemented by Room's generated subclass and returns that DAO for this
 * database instance.
 */
abstract class BrideLixDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun storeSettingsDao(): StoreSettingsDao
    abstract fun productDao(): ProductDao
    abstract fun batchDao(): BatchDao
    abstract fun saleDao(): SaleDao
    abstract fun stockMovementDao(): StockMovementDao
    abstract fun customerDao(): CustomerDao
    abstract fun expenseDao(): ExpenseDao
}
