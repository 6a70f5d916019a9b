/*
 * Tests TursoSyncManager against a TursoStandIn server. It covers a full push and pull round trip,
 * the ERROR state on a wrong token, no network call for a blank URL, and targeted cloud deletes
 * and selective wipes. device() builds an in-memory Room database whose settings row holds the
 * cloud URL and token, plus a manager over its DAOs. seed fills every synced table, and everything
 * snapshots those tables for comparison. counts builds the expected cloud row count for each
 * table, so one assertEquals checks every table at once.
 */
package com.bridelix.app.data.sync

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.bridelix.app.TursoStandIn
import com.bridelix.app.data.local.BrideLixDatabase
import com.bridelix.app.data.local.entity.CustomerEntity
import com.bridelix.app.data.local.entity.ExpenseCategory
import com.bridelix.app.data.local.entity.ExpenseEntity
import com.bridelix.app.data.local.entity.MovementType
import com.bridelix.app.data.local.entity.PaymentMethod
import com.bridelix.app.data.local.entity.PaymentStatus
import com.bridelix.app.data.local.entity.ProductBatchEntity
import com.bridelix.app.data.local.entity.ProductEntity
import com.bridelix.app.data.local.entity.SaleEntity
import com.bridelix.app.data.local.entity.SaleItemEntity
import com.bridelix.app.data.local.entity.StockMovementEntity
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import com.bridelix.app.data.local.entity.UserEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Runs TursoSyncManager against the Turso stand-in (stubs/turso_server.py) on a free loopback port;
 * the cloud's SQLite file is read directly to see what reached it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // only a Context is needed, not the Hilt app
class TursoSyncManagerTest {
    /**
     * JUnit creates one instance for each test method, so each test gets its own server and cloud
     * SQLite file.
     */
    private val cloud = TursoStandIn()
    private val databases = mutableListOf<BrideLixDatabase>()

    @After
    fun stop() {
        cloud.close()
        databases.forEach { it.close() }
    }

    /**
     * The default token matches the one TursoStandIn is started with; tests pass another token or
     * URL to force failure or offline runs.
     */
    private fun device(token: String = "t0k", syncUrl: String = cloud.url): Pair<BrideLixDatabase, TursoSyncManager> = runBlocking {
        // Main-thread queries are allowed because the DAO calls run through runBlocking on the
        // test thread.
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), BrideLixDatabase::class.java)
            .allowMainThreadQueries().build().also { databases += it }
        // The manager reads the cloud URL and token from this settings row; storeName is checked
        // later to show that sync leaves it unchanged.
        db.storeSettingsDao().updateSettings(StoreSettingsEntity(storeName = "Shop", tursoSyncUrl = syncUrl, tursoAuthToken = token))
        db to with(db) {
            TursoSyncManager(userDao(), storeSettingsDao(), productDao(), batchDao(), saleDao(), stockMovementDao(), customerDao(), expenseDao())
        }
    }

    private suspend fun seed(db: BrideLixDatabase) {
        db.userDao().insertUser(UserEntity("asha", "pw", "Asha K", "CASHIER"))
        db.productDao().insertProducts(listOf(
            ProductEntity(7, "890123", null, "R2", "Paracetamol", "Cipla", 22.5, 20.0, 5, 10, 15, "500mg", false, 1, 2),
            ProductEntity(id = 8, name = "Cough Syrup", createdAt = 3, updatedAt = 4),
            ProductEntity(id = 9, barcode = "890123", name = "Paracetamol copy", createdAt = 5, updatedAt = 6)
        ))
        db.batchDao().insertBatch(ProductBatchEntity(3, 7, "B-1", 1_900_000_000_000, 1.75, 150, 5, 6))
        db.saleDao().insertSale(SaleEntity(
            id = 4, saleNumber = "S-4", totalAmount = 100.0, discountAmount = 5.0, netAmount = 95.0,
            paymentMethod = PaymentMethod.CREDIT, customerName = "Ravi", paymentStatus = PaymentStatus.PARTIALLY_PAID,
            amountPaid = 50.0, pendingAmount = 45.0, dueDate = 123, createdAt = 9
        ))
        // The sale item links sale 4, product 7 and batch 3, so related rows cross tables.
        db.saleDao().insertSaleItems(listOf(SaleItemEntity(11, 4, 7, 3, "Paracetamol", "B-1", 2, 1.75, 25.0, 50.0, 46.5, "TAB")))
        db.stockMovementDao().insertMovement(StockMovementEntity(12, 7, 3, MovementType.SALE, -30, null, 10))
        db.customerDao().insertCustomer(CustomerEntity(13, "Ravi", "98765", "Main St", 11))
        db.expenseDao().insertExpenses(listOf(
            ExpenseEntity(14, ExpenseCategory.RENT, "Rent", 1200.0, PaymentMethod.UPI, "June", 12),
            ExpenseEntity(15, ExpenseCategory.OTHER, "Tea", 40.0, timestamp = 13)
        ))
    }

    private suspend fun everything(db: BrideLixDatabase) = with(db) {
        // The order is fixed so that seeded[0] is always the users list.
        listOf(
            userDao().getAllUsersDirect(), productDao().getAllProductsDirect(), batchDao().getAllBatchesDirect(),
            saleDao().getAllSalesDirect(), saleDao().getAllSaleItemsDirect(), stockMovementDao().getAllMovementsDirect(),
            customerDao().getAllCustomersDirect(), expenseDao().getAllExpensesDirect()
        )
    }

    private fun counts(
        users: Long = 0, products: Long = 0, batches: Long = 0, sales: Long = 0, items: Long = 0,
        movements: Long = 0, customers: Long = 0, expenses: Long = 0
    ) = mapOf(
        "users" to users, "products" to products, "product_batches" to batches, "sales" to sales, "sale_items" to items,
        "stock_movements" to movements, "customers" to customers, "expenses" to expenses
    )

    @Test
    fun syncPushesEveryTableAndAFreshDevicePullsItBack() = runBlocking {
        val (shop, sync) = device()
        seed(shop)
        val seeded = everything(shop)
        sync.performTursoSync()

        assertEquals(SyncState.SUCCESS, sync.syncState.value)
        // The local rows are unchanged after push and pull, so nothing was duplicated or altered.
        assertEquals(seeded, everything(shop))
        val settings = shop.storeSettingsDao().getSettings()!!
        assertTrue(settings.lastSyncedAt > 0)
        assertEquals(settings.lastSyncedAt, sync.lastSyncTime.value)
        assertEquals("Shop", settings.storeName)
        assertEquals(counts(users = 1, products = 3, batches = 1, sales = 1, items = 1, movements = 1, customers = 1, expenses = 2), cloud.counts())

        val (fresh, freshSync) = device()
        // This pull brings down only users; products stay empty until a full sync.
        freshSync.pullUsersOnlyFromCloud()
        assertEquals(seeded[0], fresh.userDao().getAllUsersDirect())
        assertTrue(fresh.productDao().getAllProductsDirect().isEmpty())
        freshSync.performTursoSync()
        // The fresh device ends with exactly the rows the first device seeded.
        assertEquals(seeded, everything(fresh))
    }

    @Test
    fun wrongTokenEndsInErrorAndBlankUrlMakesNoCall() = runBlocking {
        val (_, sync) = device(token = "wrong")
        sync.performTursoSync()
        assertEquals(SyncState.ERROR, sync.syncState.value)
        // A wipe with the rejected token fails instead of passing silently.
        assertTrue(runCatching { sync.wipeTursoCloudSelective(true, true, true) }.isFailure)
        // An empty map means the wrong token never created even one cloud table.
        assertEquals(emptyMap<String, Long>(), cloud.counts())

        val (_, offline) = device(syncUrl = "")
        offline.performTursoSync()
        // With a blank URL, neither call throws, and the state stays IDLE, so no request was made.
        offline.wipeTursoCloudSelective(true, true, true)
        assertEquals(SyncState.IDLE, offline.syncState.value)
    }

    @Test
    fun cloudDeletesAndSelectiveWipeTouchOnlyWhatTheyName() = runBlocking {
        val (shop, sync) = device()
        seed(shop)
        sync.performTursoSync()

        sync.deleteProductFromCloud(7, "890123")
        sync.deleteUserFromCloud("asha")
        sync.deleteExpenseFromCloud(14)
        sync.wipeTursoCloudSelective(sales = true, products = false, expenses = false)
        assertEquals(SyncState.SUCCESS, sync.syncState.value)
        // Products drop from 3 to 1 though only id 7 was named; product 9 shares its barcode.
        // Users and one expense are gone, and sales, sale items and batches are empty. Movements
        // and customers stay through the sales wipe.
        assertEquals(counts(products = 1, movements = 1, customers = 1, expenses = 1), cloud.counts())

        sync.wipeTursoCloudSelective(sales = false, products = true, expenses = true)
        // Wiping products and expenses also empties stock_movements; customers survive every
        // selective wipe here.
        assertEquals(counts(customers = 1), cloud.counts())
    }
}
