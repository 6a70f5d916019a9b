/*
 * Builds ReportsViewModel objects for Dagger. The constructor or create() stores one provider for
 * each dependency, and each get() takes a sale, an expense and a settings repository from them and
 * passes them to newInstance. newInstance can also be called on its own when the three
 * repositories are already at hand.
 */
package com.bridelix.app.ui.screens.reports;

import com.bridelix.app.data.local.repository.ExpenseRepository;
import com.bridelix.app.data.local.repository.SaleRepository;
import com.bridelix.app.data.local.repository.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportsViewModel_Factory implements Factory<ReportsViewModel> {
  private final Provider<SaleRepository> saleRepositoryProvider;

  private final Provider<ExpenseRepository> expenseRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public ReportsViewModel_Factory(Provider<SaleRepository> saleRepositoryProvider,
      Provider<ExpenseRepository> expenseRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.saleRepositoryProvider = saleRepositoryProvider;
    this.expenseRepositoryProvider = expenseRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public ReportsViewModel get() {
    // Each call asks every provider once, left to right in argument order, and returns a new view
    // model. Whether the repositories themselves are shared between view models depends on how
    // their providers are bound.
    return newInstance(saleRepositoryProvider.get(), expenseRepositoryProvider.get(), settingsRepositoryProvider.get());
  }

  public static ReportsViewModel_Factory create(
      Provider<SaleRepository> saleRepositoryProvider,
      Provider<ExpenseRepository> expenseRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new ReportsViewModel_Factory(saleRepositoryProvider, expenseRepositoryProvider, settingsRepositoryProvider);
  }

  public static ReportsViewModel newInstance(SaleRepository saleRepository,
      ExpenseRepository expenseRepository, SettingsRepository settingsRepository) {
    return new ReportsViewModel(saleRepository, expenseRepository, settingsRepository);
  }
}
