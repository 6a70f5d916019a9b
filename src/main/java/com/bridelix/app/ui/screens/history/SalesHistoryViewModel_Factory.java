/*
 * Builds SalesHistoryViewModel objects for dependency injection from a sale repository and a
 * settings repository. The constructor stores the two providers, and get() resolves both and
 * passes them to newInstance, which calls the view model constructor. create() is the static way
 * to wire the factory from providers.
 */
package com.bridelix.app.ui.screens.history;

import com.bridelix.app.data.local.repository.SaleRepository;
import com.bridelix.app.data.local.repository.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SalesHistoryViewModel_Factory implements Factory<SalesHistoryViewModel> {
  /**
   * The repositories are fetched lazily through providers, so creating this factory builds neither
   * repository.
   */
  private final Provider<SaleRepository> saleRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public SalesHistoryViewModel_Factory(Provider<SaleRepository> saleRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.saleRepositoryProvider = saleRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public SalesHistoryViewModel get() {
    // Both providers are read again on each call, so the binding scope decides whether instances
    // are shared. The argument order follows the SalesHistoryViewModel constructor: sale
    // repository first, settings second.
    return newInstance(saleRepositoryProvider.get(), settingsRepositoryProvider.get());
  }

  public static SalesHistoryViewModel_Factory create(
      Provider<SaleRepository> saleRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new SalesHistoryViewModel_Factory(saleRepositoryProvider, settingsRepositoryProvider);
  }

  public static SalesHistoryViewModel newInstance(SaleRepository saleRepository,
      SettingsRepository settingsRepository) {
    return new SalesHistoryViewModel(saleRepository, settingsRepository);
  }
}
