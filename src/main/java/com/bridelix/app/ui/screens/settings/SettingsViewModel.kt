/*
 * Backs the settings screen: it mirrors the stored store settings and the user list into state
 * flows, exposes the sync manager's state and last sync time, and turns screen actions into
 * repository writes on the view model's scope. Creating, editing and deleting a user each run the
 * repository call first, trigger a Turso sync only when that call succeeded, and then report
 * through the caller's callbacks. A data reset first checks a password. It then wipes the chosen
 * categories in the cloud and after that in the local Room tables. When all three categories are
 * chosen, it also clears every table, restores a default admin and saves empty settings.
 */
package com.bridelix.app.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bridelix.app.data.local.BrideLixDatabase
import com.bridelix.app.data.local.dao.BatchDao
import com.bridelix.app.data.local.dao.ExpenseDao
import com.bridelix.app.data.local.dao.ProductDao
import com.bridelix.app.data.local.dao.SaleDao
import com.bridelix.app.data.local.dao.StockMovementDao
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import com.bridelix.app.data.local.entity.UserEntity
import com.bridelix.app.data.local.repository.AuthRepository
import com.bridelix.app.data.local.repository.SettingsRepository
import com.bridelix.app.data.sync.SyncState
import com.bridelix.app.data.sync.TursoSyncManager

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val settingsRepository: SettingsRepository,
    private val tursoSyncManager: TursoSyncManager,
    private val database: BrideLixDatabase,
    private val authRepository: AuthRepository,
    private val saleDao: SaleDao,
    private val productDao: ProductDao,
    private val batchDao: BatchDao,
    private val expenseDao: ExpenseDao,
    private val stockMovementDao: StockMovementDao
) : ViewModel() {

    /**
     * Starts from a default-constructed entity, so the screen has values before the first stored
     * row arrives; updateSettings copies from whatever this holds when it is called.
     */
    private val _settings = MutableStateFlow(StoreSettingsEntity())
    val settings: StateFlow<StoreSettingsEntity> = _settings.asStateFlow()

    private val _users = MutableStateFlow(emptyList<UserEntity>())
    val users: StateFlow<List<UserEntity>> = _users.asStateFlow()

    /**
     * Passed straight through from the sync manager, so the screen observes the same flows the
     * manager updates.
     */
    val syncState: StateFlow<SyncState> = tursoSyncManager.syncState
    val lastSyncTime: StateFlow<Long> = tursoSyncManager.lastSyncTime

    /**
     * Both collectors start here and keep running until the view model's scope is cancelled.
     */
    init {
        loadSettings()
        loadUsers()
    }

    private fun loadSettings() {
        viewModelScope.launch {
            // A null emission is skipped, so the previous value (at first the default entity)
            // stays in place.
            settingsRepository.getSettingsFlow().collect { settings ->
                if (settings != null) {
                    _settings.value = settings
                }
            }
        }
    }

    private fun loadUsers() {
        viewModelScope.launch {
            authRepository.allUsersFlow.collect { list ->
                _users.value = list
            }
        }
    }

    fun createNewUser(
        username: String,
        password: String,
        fullName: String,
        role: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        // On failure, the exception message, or a fallback text when it has none, goes to onError
        // and no sync is started; on success, a sync is triggered before onSuccess is called.
        viewModelScope.launch {
            val result = authRepository.createUser(username, password, fullName, role)
            if (result.isFailure) {
                onError(result.exceptionOrNull()?.message ?: "Failed to create user.")
                return@launch
            }
            tursoSyncManager.performTursoSync()
            onSuccess()
        }
    }

    fun editUser(
        oldUsername: String,
        newUsername: String,
        newPassword: String,
        newFullName: String,
        newRole: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            // oldUsername picks the user to change, and the new values replace its username,
            // password, full name and role; failure and sync handling match createNewUser.
            val result = authRepository.updateUser(oldUsername, newUsername, newPassword, newFullName, newRole)
            if (result.isFailure) {
                onError(result.exceptionOrNull()?.message ?: "Failed to update user.")
                return@launch
            }
            tursoSyncManager.performTursoSync()
            onSuccess()
        }
    }

    fun removeUser(
        username: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            // Same pattern as createNewUser: no sync is started unless the delete succeeded.
            val result = authRepository.deleteUser(username)
            if (result.isFailure) {
                onError(result.exceptionOrNull()?.message ?: "Failed to delete user.")
                return@launch
            }
            tursoSyncManager.performTursoSync()
            onSuccess()
        }
    }

    fun updateSettings(
        storeName: String,
        ownerName: String,
        storePhone: String,
        storeAddress: String,
        drugLicenseNumber: String,
        gstin: String,
        currency: String,
        lowStock: Int,
        expiryWindow: Int,
        tursoUrl: String,
        tursoToken: String
    ) {
        viewModelScope.launch {
            val current = _settings.value
            // Only these eleven fields change; every other field, such as the login state, keeps
            // what the last collected settings held.
            val updated = current.copy(
                storeName = storeName,
                ownerName = ownerName,
                storePhone = storePhone,
                storeAddress = storeAddress,
                drugLicenseNumber = drugLicenseNumber,
                gstin = gstin,
                currencySymbol = currency,
                defaultLowStockThreshold = lowStock,
                expiryAlertWindowDays = expiryWindow,
                tursoSyncUrl = tursoUrl,
                tursoAuthToken = tursoToken
            )
            settingsRepository.saveSettings(updated)
        }
    }

    fun triggerTursoSync() {
        viewModelScope.launch {
            tursoSyncManager.performTursoSync()
        }
    }

    fun resetDatabaseFromScratch(
        password: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        // Selecting all three categories sends resetSelectiveData down its full-reset path; the
        // summary text and flag it reports are dropped here.
        resetSelectiveData(
            password, true, true, true,
            { _, _ -> onSuccess() },
            onError
        )
    }

    fun resetSelectiveData(
        password: String,
        deleteSales: Boolean,
        deleteProducts: Boolean,
        deleteExpenses: Boolean,
        onSuccess: (String, Boolean) -> Unit,
        onError: (String) -> Unit
    ) {
        // Both checks run before the cloud or local deletes, so a rejected call reaches neither.
        if (!deleteSales && !deleteProducts && !deleteExpenses) {
            // This check runs synchronously on the caller's thread, so onError is called before
            // any coroutine starts.
            onError("Please select at least one item category to delete.")
            return
        }

        // Runs on the IO dispatcher for the database work, and every callback below is switched
        // back to Main.
        viewModelScope.launch(Dispatchers.IO) {
            // The password must be the signed-in super admin's own; surrounding spaces are ignored.
            if (!authRepository.verifyPassword(settingsRepository.getSettings().lastLoggedInUsername, password)) {
                withContext(Dispatchers.Main) { onError("Invalid Super Admin password.") }
                return@launch
            }
            // If the cloud wipe throws, control jumps to the catch below before any local delete,
            // so local data is left as it was.
            try {
                // 1. Delete from Turso Cloud
                tursoSyncManager.wipeTursoCloudSelective(deleteSales, deleteProducts, deleteExpenses)

                // 2. Wipe selected Local Room items
                val deletedSummaryList = mutableListOf<String>()

                if (deleteSales) {
                    saleDao.deleteAllSaleItems()
                    saleDao.deleteAllSales()
                    deletedSummaryList.add("Bills & Sales History")
                }
                if (deleteProducts) {
                    // The first product delete may throw while sale items still exist; the retry
                    // removes those items first, even if sales were not selected.
                    try {
                        productDao.deleteAllProducts()
                    } catch (e: Exception) {
                        // Retry after removing the sale items that still point at products
                        saleDao.deleteAllSaleItems()
                        productDao.deleteAllProducts()
                    }
                    // Batches and stock movements are removed only together with products, never
                    // on their own.
                    batchDao.deleteAllBatches()
                    stockMovementDao.deleteAllMovements()
                    deletedSummaryList.add("Products & Stock Batches")
                }
                if (deleteExpenses) {
                    expenseDao.deleteAllExpenses()
                    deletedSummaryList.add("Store Expenses")
                }

                // If everything selected, do the complete wipe (including users/settings)
                val isCompleteFactoryReset = deleteSales && deleteProducts && deleteExpenses
                // For example, choosing sales and expenses but not products reports "Bills & Sales
                // History, Store Expenses" with false. Choosing all three reports all three names
                // with true and also runs this branch.
                if (isCompleteFactoryReset) {
                    // This clears users and settings as well, which is why a default admin is
                    // recreated and a fresh settings row with isLoggedIn false is saved
                    // afterwards.
                    database.clearAllTables()
                    authRepository.ensureDefaultAdminExists()

                    // 3. Clear Local Settings
                    val emptySettings = StoreSettingsEntity(isLoggedIn = false)
                    settingsRepository.saveSettings(emptySettings)
                }

                withContext(Dispatchers.Main) {
                    // The summary lists the category names in the order sales, products, expenses,
                    // joined by commas.
                    onSuccess(
                        deletedSummaryList.joinToString(", "),
                        isCompleteFactoryReset
                    )
                }
            } catch (e: Exception) {
                // Any exception from the cloud wipe or a local delete lands here; deletes that
                // already finished stay done.
                withContext(Dispatchers.Main) {
                    onError(e.message ?: "Failed to delete selected data.")
                }
            }
        }
    }

    fun logout(onLoggedOut: () -> Unit) {
        viewModelScope.launch {
            // The login state is written before onLoggedOut runs, so the callback sees the user
            // already logged out.
            settingsRepository.setLoginState(false, "")
            onLoggedOut()
        }
    }
}
