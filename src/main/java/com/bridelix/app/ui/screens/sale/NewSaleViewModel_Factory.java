/*
 * Supplies NewSaleViewModel objects to Dagger from four providers held in fields: product, sale
 * and settings repositories plus a SavedStateHandle. get() resolves all four and forwards them to
 * newInstance, which calls the constructor directly. create() is a static alternative to the
 * constructor and takes its arguments in the same order.
 */
package com.bridelix.app.ui.screens.sale;

import androidx.lifecycle.SavedStateHandle;

import com.bridelix.app.data.local.repository.ProductRepository;
import com.bridelix.app.data.local.repository.SaleRepository;
import com.bridelix.app.data.local.repository.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NewSaleViewModel_Factory implements Factory<NewSaleViewModel> {
  private final Provider<ProductRepository> productRepositoryProvider;

  private final Provider<SaleRepository> saleRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  /**
   * Because this is held as a provider, the handle is fetched again on every get() call rather
   * than once when the factory is built.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public NewSaleViewModel_Factory(Provider<ProductRepository> productRepositoryProvider,
      Provider<SaleRepository> saleRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.productRepositoryProvider = productRepositoryProvider;
    this.saleRepositoryProvider = saleRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public NewSaleViewModel get() {
    // Providers are read once per call, in declaration order. The SavedStateHandle comes from its
    // provider like the repositories do, so each view model gets whatever that provider supplies
    // at construction time.
    return newInstance(productRepositoryProvider.get(), saleRepositoryProvider.get(), settingsRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static NewSaleViewModel_Factory create(
      Provider<ProductRepository> productRepositoryProvider,
      Provider<SaleRepository> saleRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new NewSaleViewModel_Factory(productRepositoryProvider, saleRepositoryProvider, settingsRepositoryProvider, savedStateHandleProvider);
  }

  public static NewSaleViewModel newInstance(ProductRepository productRepository,
      SaleRepository saleRepository, SettingsRepository settingsRepository,
      SavedStateHandle savedStateHandle) {
    return new NewSaleViewModel(productRepository, saleRepository, settingsRepository, savedStateHandle);
  }
}
