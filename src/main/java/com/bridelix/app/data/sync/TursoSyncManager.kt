package com.bridelix.app.data.sync

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

// SKELETON: replaced by the real implementation
@Singleton
class TursoSyncManager @Inject constructor() {
    val syncState: StateFlow<SyncState> = MutableStateFlow(SyncState.IDLE)
    val lastSyncTime: StateFlow<Long> = MutableStateFlow(0L)
    fun startPeriodicSync() {}
    fun stopPeriodicSync() {}
    suspend fun performTursoSync() {}
    suspend fun pullUsersOnlyFromCloud() {}
    suspend fun deleteUserFromCloud(username: String) {}
    suspend fun deleteExpenseFromCloud(id: Long) {}
    suspend fun deleteProductFromCloud(productId: Long, barcode: String) {}
    suspend fun wipeTursoCloudSelective(sales: Boolean, products: Boolean, expenses: Boolean) {}
}
