package com.bridelix.app.data.sync

import android.util.Log
import com.bridelix.app.data.local.dao.BatchDao
import com.bridelix.app.data.local.dao.CustomerDao
import com.bridelix.app.data.local.dao.ExpenseDao
import com.bridelix.app.data.local.dao.ProductDao
import com.bridelix.app.data.local.dao.SaleDao
import com.bridelix.app.data.local.dao.StockMovementDao
import com.bridelix.app.data.local.dao.StoreSettingsDao
import com.bridelix.app.data.local.dao.UserDao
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
import com.bridelix.app.data.local.entity.SaleStatus
import com.bridelix.app.data.local.entity.StockMovementEntity
import com.bridelix.app.data.local.entity.UserEntity
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Two-way sync of the local tables with a Turso (libSQL) cloud database through its HTTP pipeline
 * API (Hrana over HTTP v2). A sync pushes every local row with INSERT OR REPLACE, then pulls every
 * cloud row back into Room, so rows are matched by primary key and the last writer wins. The URL
 * and token come from the settings row; a blank URL means no cloud calls at all.
 */
@Singleton
class TursoSyncManager @Inject constructor(
    private val userDao: UserDao,
    private val settingsDao: StoreSettingsDao,
    private val productDao: ProductDao,
    private val batchDao: BatchDao,
    private val saleDao: SaleDao,
    private val stockMovementDao: StockMovementDao,
    private val customerDao: CustomerDao,
    private val expenseDao: ExpenseDao
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var periodicJob: Job? = null
    private val cloudLock = Mutex()

    private val _syncState = MutableStateFlow(SyncState.IDLE)
    val syncState: StateFlow<SyncState> = _syncState

    private val _lastSyncTime = MutableStateFlow(0L)

    /**
     * When the last successful sync finished (epoch millis, 0 if never); kept in the settings
     * row's lastSyncedAt.
     */
    val lastSyncTime: StateFlow<Long> = _lastSyncTime

    init {
        scope.launch { settingsDao.getSettings()?.let { _lastSyncTime.value = it.lastSyncedAt } }
    }

    /**
     * Syncs now and then every [SYNC_INTERVAL_MS] until [stopPeriodicSync]. Calling it while the
     * loop runs does nothing.
     */
    @Synchronized
    fun startPeriodicSync() {
        if (periodicJob?.isActive == true) return
        periodicJob = scope.launch {
            while (isActive) {
                performTursoSync()
                delay(SYNC_INTERVAL_MS)
            }
        }
    }

    @Synchronized
    fun stopPeriodicSync() {
        periodicJob?.cancel()
        periodicJob = null
    }

    /**
     * Pushes every local row, then pulls every cloud row into Room. Failures end in
     * [SyncState.ERROR] and are not thrown.
     */
    suspend fun performTursoSync() = guarded("Sync") {
        if (settingsDao.getSettings()?.tursoSyncUrl.isNullOrBlank()) return@guarded
        _syncState.value = SyncState.SYNCING
        // All products, inactive ones too: pushing only active ones would let the pull bring a
        // deactivated product back as active.
        val local: List<Any> = userDao.getAllUsersDirect() + productDao.getAllProductsDirect() +
            batchDao.getAllBatchesDirect() + saleDao.getAllSalesDirect() +
            saleDao.getAllSaleItemsDirect() + stockMovementDao.getAllMovementsDirect() +
            customerDao.getAllCustomersDirect() + expenseDao.getAllExpensesDirect()
        execute(local.map { entity ->
            val (table, args) = toArgs(entity)
            val columns = TABLES.getValue(table).split(", ").map { it.substringBefore(' ') }
            "INSERT OR REPLACE INTO $table (${columns.joinToString()}) VALUES (${columns.joinToString { "?" }})" to args
        })
        pull(TABLES.keys.toList())
        val now = System.currentTimeMillis()
        settingsDao.getSettings()?.let { settingsDao.updateSettings(it.copy(lastSyncedAt = now)) }
        _lastSyncTime.value = now
        _syncState.value = SyncState.SUCCESS
    }

    /**
     * Brings the cloud's accounts into Room only, e.g. before the default accounts are seeded.
     */
    suspend fun pullUsersOnlyFromCloud() = guarded("User pull") { pull(listOf("users")) }

    suspend fun deleteUserFromCloud(username: String) = guarded("Cloud user delete") {
        execute(listOf("DELETE FROM users WHERE username = ?" to listOf(username)))
    }

    suspend fun deleteExpenseFromCloud(id: Long) = guarded("Cloud expense delete") {
        execute(listOf("DELETE FROM expenses WHERE expense_id = ?" to listOf(id)))
    }

    /**
     * Deletes the product with this id and, when the barcode is not blank, any cloud product with
     * the same barcode (as another device may have stored it under another id), with their
     * batches.
     */
    suspend fun deleteProductFromCloud(productId: Long, barcode: String) = guarded("Cloud product delete") {
        val match = if (barcode.isBlank()) "product_id = ?" else "product_id = ? OR barcode = ?"
        val args = if (barcode.isBlank()) listOf<Any?>(productId) else listOf(productId, barcode)
        execute(listOf(
            "DELETE FROM product_batches WHERE product_id = ? OR product_id IN (SELECT product_id FROM products WHERE $match)" to listOf<Any?>(productId) + args,
            "DELETE FROM products WHERE $match" to args
        ))
    }

    /**
     * Empties the chosen cloud tables: sales takes sales and sale_items; products takes products,
     * product_batches and stock_movements (the local wipe clears movements with the products, so
     * the cloud does the same). Unlike the other members this throws on failure, so the caller can
     * keep the local data and show the error.
     */
    suspend fun wipeTursoCloudSelective(sales: Boolean, products: Boolean, expenses: Boolean) {
        val tables = (if (sales) listOf("sales", "sale_items") else emptyList()) +
            (if (products) listOf("products", "product_batches", "stock_movements") else emptyList()) +
            (if (expenses) listOf("expenses") else emptyList())
        withContext(Dispatchers.IO) { cloudLock.withLock { execute(tables.map { "DELETE FROM $it" to emptyList() }) } }
    }

    /**
     * Runs [block] on IO, one cloud call at a time and to its end even when the caller is
     * cancelled (a sync stopped midway would leave [syncState] at SYNCING); a failure is logged
     * and leaves [syncState] at ERROR instead of reaching the caller.
     */
    private suspend fun guarded(what: String, block: suspend () -> Unit): Unit = withContext(Dispatchers.IO + NonCancellable) {
        cloudLock.withLock {
            try {
                block()
            } catch (e: Exception) {
                Log.w(TAG, "$what failed", e)
                _syncState.value = SyncState.ERROR
            }
        }
    }

    private suspend fun pull(tables: List<String>) {
        val results = execute(tables.map { "SELECT * FROM $it" to emptyList() }) ?: return
        tables.zip(results).forEach { (table, rows) -> storeRows(table, rows) }
    }

    /**
     * Sends the CREATE TABLE statements and then [statements] (SQL with positional args) in one
     * pipeline, and returns the rows of each of [statements] as column-to-value maps. Returns null
     * without a call when no URL is set; throws on a non-2xx status or any failed statement.
     */
    private suspend fun execute(statements: List<Pair<String, List<Any?>>>): List<List<Map<String, Any?>>>? {
        val settings = settingsDao.getSettings() ?: return null
        if (settings.tursoSyncUrl.isBlank()) return null
        val all = TABLES.map { (table, columns) -> "CREATE TABLE IF NOT EXISTS $table ($columns)" to emptyList<Any?>() } + statements
        val requests = JSONArray()
        all.forEach { (sql, args) ->
            val stmt = JSONObject().put("sql", sql).put("args", JSONArray(args.map { toValue(it) }))
            requests.put(JSONObject().put("type", "execute").put("stmt", stmt))
        }
        requests.put(JSONObject().put("type", "close"))
        val url = settings.tursoSyncUrl.trim().replaceFirst("libsql://", "https://").trimEnd('/') + "/v2/pipeline"
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 15_000
            connection.readTimeout = 60_000
            connection.setRequestProperty("Authorization", "Bearer ${settings.tursoAuthToken}")
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(JSONObject().put("requests", requests).toString().toByteArray()) }
            if (connection.responseCode !in 200..299) {
                val body = connection.errorStream?.bufferedReader()?.use { it.readText() }
                throw IOException("Turso HTTP ${connection.responseCode}: $body")
            }
            val results = JSONObject(connection.inputStream.bufferedReader().use { it.readText() }).getJSONArray("results")
            return all.indices.map { i ->
                val entry = results.getJSONObject(i)
                if (entry.getString("type") != "ok") {
                    throw IOException("Turso statement failed: ${entry.optJSONObject("error")?.optString("message")}")
                }
                val result = entry.getJSONObject("response").getJSONObject("result")
                val cols = result.getJSONArray("cols")
                val rows = result.getJSONArray("rows")
                (0 until rows.length()).map { r ->
                    val row = rows.getJSONArray(r)
                    (0 until cols.length()).associate { c -> cols.getJSONObject(c).getString("name") to fromValue(row.getJSONObject(c)) }
                }
            }.drop(TABLES.size)
        } finally {
            connection.disconnect()
        }
    }

    /**
     * A Hrana value: integers as strings, floats as numbers, booleans as 0/1 and enums by name.
     */
    private fun toValue(value: Any?): JSONObject = when (value) {
        null -> JSONObject().put("type", "null")
        is Boolean -> toValue(if (value) 1L else 0L)
        is Double -> JSONObject().put("type", "float").put("value", value)
        is Number -> JSONObject().put("type", "integer").put("value", value.toString())
        is Enum<*> -> JSONObject().put("type", "text").put("value", value.name)
        else -> JSONObject().put("type", "text").put("value", value.toString())
    }

    private fun fromValue(value: JSONObject): Any? = when (value.getString("type")) {
        "null" -> null
        "integer" -> value.getString("value").toLong()
        "float" -> value.getDouble("value")
        else -> value.getString("value")
    }

    /**
     * A Room entity's cloud table and its values in the order of that table's columns in [TABLES].
     */
    private fun toArgs(entity: Any): Pair<String, List<Any?>> = when (entity) {
        is UserEntity -> "users" to with(entity) { listOf(username, passwordHash, fullName, role) }
        is ProductEntity -> "products" to with(entity) {
            listOf(id, barcode, qrCode, cabinetRackNo, name, manufacturer, mrp, sellingPrice, lowStockThreshold, tabsPerBox, tabletsPerTab, size, isActive, createdAt, updatedAt)
        }
        is ProductBatchEntity -> "product_batches" to with(entity) {
            listOf(id, productId, batchNumber, expiryDate, purchasePrice, quantity, createdAt, updatedAt)
        }
        is SaleEntity -> "sales" to with(entity) {
            listOf(id, saleNumber, totalAmount, discountAmount, netAmount, totalProfit, paymentMethod, status, customerName, customerPhone, customerAddress, paymentStatus, amountPaid, pendingAmount, dueDate, createdAt)
        }
        is SaleItemEntity -> "sale_items" to with(entity) {
            listOf(id, saleId, productId, productBatchId, productName, batchNumber, quantity, unitPurchasePrice, sellingPrice, totalPrice, totalProfit, unitSold, size)
        }
        is StockMovementEntity -> "stock_movements" to with(entity) {
            listOf(id, productId, batchId, movementType, quantityChange, notes, createdAt)
        }
        is CustomerEntity -> "customers" to with(entity) { listOf(id, name, phone, address, createdAt) }
        is ExpenseEntity -> "expenses" to with(entity) { listOf(id, category, title, amount, paymentMethod, notes, timestamp) }
        else -> throw IllegalArgumentException("Not a synced entity: ${entity::class.simpleName}")
    }

    /**
     * Maps cloud rows of [table] back to Room entities and inserts them, replacing local rows with
     * the same key.
     */
    private suspend fun storeRows(table: String, rows: List<Map<String, Any?>>) {
        fun Map<String, Any?>.long(column: String) = (getValue(column) as Number).toLong()
        fun Map<String, Any?>.int(column: String) = long(column).toInt()
        fun Map<String, Any?>.double(column: String) = (getValue(column) as Number).toDouble()
        fun Map<String, Any?>.text(column: String) = getValue(column) as String
        fun Map<String, Any?>.textOrNull(column: String) = get(column) as String?
        when (table) {
            "users" -> userDao.insertUsers(rows.map { UserEntity(it.text("username"), it.text("password_hash"), it.text("full_name"), it.text("role")) })
            "products" -> productDao.insertProducts(rows.map {
                ProductEntity(
                    it.long("product_id"), it.textOrNull("barcode"), it.textOrNull("qr_code"), it.textOrNull("cabinet_rack_no"),
                    it.text("name"), it.text("manufacturer"), it.double("mrp"), it.double("selling_price"),
                    it.int("low_stock_threshold"), it.int("tabs_per_box"), it.int("tablets_per_tab"), it.textOrNull("size"),
                    it.long("is_active") != 0L, it.long("created_at"), it.long("updated_at")
                )
            })
            "product_batches" -> batchDao.insertBatches(rows.map {
                ProductBatchEntity(
                    it.long("batch_id"), it.long("product_id"), it.text("batch_number"), it.long("expiry_date"),
                    it.double("purchase_price"), it.int("quantity"), it.long("created_at"), it.long("updated_at")
                )
            })
            "sales" -> saleDao.insertSales(rows.map {
                SaleEntity(
                    it.long("sale_id"), it.text("sale_number"), it.double("total_amount"), it.double("discount_amount"),
                    it.double("net_amount"), it.double("total_profit"), PaymentMethod.valueOf(it.text("payment_method")),
                    SaleStatus.valueOf(it.text("status")), it.textOrNull("customer_name"), it.textOrNull("customer_phone"),
                    it.textOrNull("customer_address"), PaymentStatus.valueOf(it.text("payment_status")), it.double("amount_paid"),
                    it.double("pending_amount"), (it["due_date"] as Number?)?.toLong(), it.long("created_at")
                )
            })
            "sale_items" -> saleDao.insertSaleItems(rows.map {
                SaleItemEntity(
                    it.long("sale_item_id"), it.long("sale_id"), it.long("product_id"), it.long("batch_id"),
                    it.text("product_name"), it.text("batch_number"), it.int("quantity"), it.double("unit_purchase_price"),
                    it.double("selling_price"), it.double("total_price"), it.double("total_profit"), it.text("unit_sold"),
                    it.textOrNull("size")
                )
            })
            "stock_movements" -> stockMovementDao.insertMovements(rows.map {
                StockMovementEntity(
                    it.long("movement_id"), it.long("product_id"), it.long("batch_id"), MovementType.valueOf(it.text("movement_type")),
                    it.int("quantity_change"), it.textOrNull("notes"), it.long("created_at")
                )
            })
            "customers" -> rows.forEach {
                customerDao.insertCustomer(CustomerEntity(it.long("customer_id"), it.text("name"), it.text("phone_number"), it.text("address"), it.long("created_at")))
            }
            "expenses" -> expenseDao.insertExpenses(rows.map {
                ExpenseEntity(
                    it.long("expense_id"), ExpenseCategory.valueOf(it.text("category")), it.text("title"), it.double("amount"),
                    PaymentMethod.valueOf(it.text("payment_method")), it.textOrNull("notes"), it.long("date")
                )
            })
        }
    }

    private companion object {
        const val TAG = "TursoSyncManager"
        const val SYNC_INTERVAL_MS = 5 * 60 * 1000L

        /**
         * Cloud tables with their column definitions: the Room tables' names and columns (all but
         * store_settings), enums as TEXT and booleans as INTEGER 0/1.
         */
        val TABLES = linkedMapOf(
            "users" to "username TEXT PRIMARY KEY, password_hash TEXT, full_name TEXT, role TEXT",
            "products" to "product_id INTEGER PRIMARY KEY, barcode TEXT, qr_code TEXT, cabinet_rack_no TEXT, name TEXT, " +
                "manufacturer TEXT, mrp REAL, selling_price REAL, low_stock_threshold INTEGER, tabs_per_box INTEGER, " +
                "tablets_per_tab INTEGER, size TEXT, is_active INTEGER, created_at INTEGER, updated_at INTEGER",
            "product_batches" to "batch_id INTEGER PRIMARY KEY, product_id INTEGER, batch_number TEXT, expiry_date INTEGER, " +
                "purchase_price REAL, quantity INTEGER, created_at INTEGER, updated_at INTEGER",
            "sales" to "sale_id INTEGER PRIMARY KEY, sale_number TEXT, total_amount REAL, discount_amount REAL, net_amount REAL, " +
                "total_profit REAL, payment_method TEXT, status TEXT, customer_name TEXT, customer_phone TEXT, " +
                "customer_address TEXT, payment_status TEXT, amount_paid REAL, pending_amount REAL, due_date INTEGER, created_at INTEGER",
            "sale_items" to "sale_item_id INTEGER PRIMARY KEY, sale_id INTEGER, product_id INTEGER, batch_id INTEGER, " +
                "product_name TEXT, batch_number TEXT, quantity INTEGER, unit_purchase_price REAL, selling_price REAL, " +
                "total_price REAL, total_profit REAL, unit_sold TEXT, size TEXT",
            "stock_movements" to "movement_id INTEGER PRIMARY KEY, product_id INTEGER, batch_id INTEGER, movement_type TEXT, " +
                "quantity_change INTEGER, notes TEXT, created_at INTEGER",
            "customers" to "customer_id INTEGER PRIMARY KEY, name TEXT, phone_number TEXT, address TEXT, created_at INTEGER",
            "expenses" to "expense_id INTEGER PRIMARY KEY, category TEXT, title TEXT, amount REAL, payment_method TEXT, " +
                "notes TEXT, date INTEGER"
        )
    }
}
