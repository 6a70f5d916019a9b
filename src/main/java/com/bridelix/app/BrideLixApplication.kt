package com.bridelix.app

import android.app.Application
import com.bridelix.app.data.local.dao.BatchDao
import com.bridelix.app.data.local.dao.ProductDao
import com.bridelix.app.data.local.dao.StoreSettingsDao
import com.bridelix.app.data.local.repository.ProductRepository
import com.bridelix.app.data.sync.TursoSyncManager
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/**
 * The application: builds the Hilt component and holds the app-wide data services.
 */
@HiltAndroidApp(Application::class)
class BrideLixApplication : Hilt_BrideLixApplication() {
    @Inject
    lateinit var productDao: ProductDao

    @Inject
    lateinit var batchDao: BatchDao

    @Inject
    lateinit var settingsDao: StoreSettingsDao

    @Inject
    lateinit var productRepository: ProductRepository

    @Inject
    lateinit var tursoSyncManager: TursoSyncManager
}
