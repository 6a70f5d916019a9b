/*
 * Builds SettingsViewModel for Dagger from nine dependencies: the settings and auth repositories,
 * a TursoSyncManager, the BrideLixDatabase, and five DAOs for sales, products, batches, expenses
 * and stock movements. Each dependency is held as a provider field that is set once in the
 * constructor. get() resolves all nine and hands them to newInstance, which calls the view model
 * constructor with them in the same order.
 */
package com.bridelix.app.ui.screens.settings;

import com.bridelix.app.data.local.BrideLixDatabase;
import com.bridelix.app.data.local.dao.BatchDao;
import com.bridelix.app.data.local.dao.ExpenseDao;
import com.bridelix.app.data.local.dao.ProductDao;
import com.bridelix.app.data.local.dao.SaleDao;
import com.bridelix.app.data.local.dao.StockMovementDao;
import com.bridelix.app.data.local.repository.AuthRepository;
import com.bridelix.app.data.local.repository.SettingsRepository;
import com.bridelix.app.data.sync.TursoSyncManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<TursoSyncManager> tursoSyncManagerProvider;

  private final Provider<BrideLixDatabase> databaseProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SaleDao> saleDaoProvider;

  private final Provider<ProductDao> productDaoProvider;

  private final Provider<BatchDao> batchDaoProvider;

  private final Provider<ExpenseDao> expenseDaoProvider;

  private final Provider<StockMovementDao> stockMovementDaoProvider;

  /**
   * Every parameter has a distinct type, so an argument list in the wrong order fails to compile
   * rather than wiring the wrong dependency.
   */
  public SettingsViewModel_Factory(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<TursoSyncManager> tursoSyncManagerProvider,
      Provider<BrideLixDatabase> databaseProvider, Provider<AuthRepository> authRepositoryProvider,
      Provider<SaleDao> saleDaoProvider, Provider<ProductDao> productDaoProvider,
      Provider<BatchDao> batchDaoProvider, Provider<ExpenseDao> expenseDaoProvider,
      Provider<StockMovementDao> stockMovementDaoProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.tursoSyncManagerProvider = tursoSyncManagerProvider;
    this.databaseProvider = databaseProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.saleDaoProvider = saleDaoProvider;
    this.productDaoProvider = productDaoProvider;
    this.batchDaoProvider = batchDaoProvider;
    this.expenseDaoProvider = expenseDaoProvider;
    this.stockMovementDaoProvider = stockMovementDaoProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Makes nine provider lookups per call, evaluated left to right. If any provider throws, the
    // exception propagates before the constructor runs, so no view model is returned.
    return newInstance(settingsRepositoryProvider.get(), tursoSyncManagerProvider.get(), databaseProvider.get(), authRepositoryProvider.get(), saleDaoProvider.get(), productDaoProvider.get(), batchDaoProvider.get(), expenseDaoProvider.get(), stockMovementDaoProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<TursoSyncManager> tursoSyncManagerProvider,
      Provider<BrideLixDatabase> databaseProvider, Provider<AuthRepository> authRepositoryProvider,
      Provider<SaleDao> saleDaoProvider, Provider<ProductDao> productDaoProvider,
      Provider<BatchDao> batchDaoProvider, Provider<ExpenseDao> expenseDaoProvider,
      Provider<StockMovementDao> stockMovementDaoProvider) {
    // Static counterpart of the constructor. It stores the providers as given and resolves none of
    // them.
    return new SettingsViewModel_Factory(settingsRepositoryProvider, tursoSyncManagerProvider, databaseProvider, authRepositoryProvider, saleDaoProvider, productDaoProvider, batchDaoProvider, expenseDaoProvider, stockMovementDaoProvider);
  }

  public static SettingsViewModel newInstance(SettingsRepository settingsRepository,
      TursoSyncManager tursoSyncManager, BrideLixDatabase database,
      AuthRepository authRepository, SaleDao saleDao, ProductDao productDao, BatchDao batchDao,
      ExpenseDao expenseDao, StockMovementDao stockMovementDao) {
    // The database is passed alongside the individual DAOs, so the view model receives both the
    // whole database and the separate DAO handles.
    return new SettingsViewModel(settingsRepository, tursoSyncManager, database, authRepository, saleDao, productDao, batchDao, expenseDao, stockMovementDao);
  }
}
