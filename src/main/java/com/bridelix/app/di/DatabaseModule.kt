/*
 * Wires the Room database into Hilt's application-wide graph. A single database instance is built
 * from the application context. Every DAO binding takes that instance and returns the matching DAO
 * from it, so all DAOs share one database.
 */
package com.bridelix.app.di

import android.content.Context
import androidx.room.Room
import com.bridelix.app.data.local.BrideLixDatabase
import com.bridelix.app.data.local.dao.BatchDao
import com.bridelix.app.data.local.dao.CustomerDao
import com.bridelix.app.data.local.dao.ExpenseDao
import com.bridelix.app.data.local.dao.ProductDao
import com.bridelix.app.data.local.dao.SaleDao
import com.bridelix.app.data.local.dao.StockMovementDao
import com.bridelix.app.data.local.dao.StoreSettingsDao
import com.bridelix.app.data.local.dao.UserDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the Room database and each of its DAOs to the application component.
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): BrideLixDatabase =
        Room.databaseBuilder(context, BrideLixDatabase::class.java, "bridelix.db").build()

    /**
     * The DAO providers have no scope, so Hilt calls them each time one is injected. Each call
     * only asks the single database for its DAO.
     */
    @Provides
    fun provideUserDao(database: BrideLixDatabase): UserDao = database.userDao()

    @Provides
    fun provideStoreSettingsDao(database: BrideLixDatabase): StoreSettingsDao = database.storeSettingsDao()

    @Provides
    fun provideProductDao(database: BrideLixDatabase): ProductDao = database.productDao()

    @Provides
    fun provideBatchDao(database: BrideLixDatabase): BatchDao = database.batchDao()

    @Provides
    fun provideSaleDao(database: BrideLixDatabase): SaleDao = database.saleDao()

    @Provides
    fun provideStockMovementDao(database: BrideLixDatabase): StockMovementDao = database.stockMovementDao()

    @Provides
    fun provideCustomerDao(database: BrideLixDatabase): CustomerDao = database.customerDao()

    @Provides
    fun provideExpenseDao(database: BrideLixDatabase): ExpenseDao = database.expenseDao()
}
