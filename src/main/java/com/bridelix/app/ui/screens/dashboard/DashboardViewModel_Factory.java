/*
 * Builds DashboardViewModel objects for dependency injection, feeding them the sale, product,
 * expense and settings repositories plus the sync manager. The constructor only stores one
 * provider per dependency. Nothing is resolved until get() asks each provider for a value and
 * passes all five to newInstance, which calls the view model constructor. create() wires the
 * factory from providers, while newInstance lets a caller supply the five objects directly.
 */
package com.bridelix.app.ui.screens.dashboard;

import com.bridelix.app.data.local.repository.ExpenseRepository;
import com.bridelix.app.data.local.repository.ProductRepository;
import com.bridelix.app.data.local.repository.SaleRepository;
import com.bridelix.app.data.local.repository.SettingsRepository;
import com.bridelix.app.data.sync.TursoSyncManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  /**
   * Holding providers rather than the repositories themselves means building this factory does not
   * construct any repository.
   */
  private final Provider<SaleRepository> saleRepositoryProvider;

  private final Provider<ProductRepository> productRepositoryProvider;

  private final Provider<ExpenseRepository> expenseRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<TursoSyncManager> tursoSyncManagerProvider;

  public DashboardViewModel_Factory(Provider<SaleRepository> saleRepositoryProvider,
      Provider<ProductRepository> productRepositoryProvider,
      Provider<ExpenseRepository> expenseRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<TursoSyncManager> tursoSyncManagerProvider) {
    this.saleRepositoryProvider = saleRepositoryProvider;
    this.productRepositoryProvider = productRepositoryProvider;
    this.expenseRepositoryProvider = expenseRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.tursoSyncManagerProvider = tursoSyncManagerProvider;
  }

  @Override
  public DashboardViewModel get() {
    // The five providers are resolved left to right on each call, in the same order as the
    // DashboardViewModel constructor parameters. Reordering the constructor without matching this
    // call would pass the wrong objects or fail to compile where types differ. If any provider
    // throws, no view model is created.
    return newInstance(saleRepositoryProvider.get(), productRepositoryProvider.get(), expenseRepositoryProvider.get(), settingsRepositoryProvider.get(), tursoSyncManagerProvider.get());
  }

  public static DashboardViewModel_Factory create(
      Provider<SaleRepository> saleRepositoryProvider,
      Provider<ProductRepository> productRepositoryProvider,
      Provider<ExpenseRepository> expenseRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<TursoSyncManager> tursoSyncManagerProvider) {
    // Pass providers in exactly this order, sale, product, expense, settings, sync, because the
    // constructor takes them positionally.
    return new DashboardViewModel_Factory(saleRepositoryProvider, productRepositoryProvider, expenseRepositoryProvider, settingsRepositoryProvider, tursoSyncManagerProvider);
  }

  public static DashboardViewModel newInstance(SaleRepository saleRepository,
      ProductRepository productRepository, ExpenseRepository expenseRepository,
      SettingsRepository settingsRepository, TursoSyncManager tursoSyncManager) {
    // The plain constructor call has no injection logic, so tests can build a view model with
    // hand-made repositories.
    return new DashboardViewModel(saleRepository, productRepository, expenseRepository, settingsRepository, tursoSyncManager);
  }
}
