/*
 * Creates AddStockViewModel objects for Dagger from two providers, a product repository and a
 * SavedStateHandle, which are stored at construction. get() resolves both and forwards them to
 * newInstance, which invokes the constructor directly.
 */
package com.bridelix.app.ui.screens.stock;

import androidx.lifecycle.SavedStateHandle;

import com.bridelix.app.data.local.repository.ProductRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddStockViewModel_Factory implements Factory<AddStockViewModel> {
  private final Provider<ProductRepository> productRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public AddStockViewModel_Factory(Provider<ProductRepository> productRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.productRepositoryProvider = productRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public AddStockViewModel get() {
    // Both providers are queried on every call, the product repository first, and each call
    // returns a new view model.
    return newInstance(productRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static AddStockViewModel_Factory create(
      Provider<ProductRepository> productRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new AddStockViewModel_Factory(productRepositoryProvider, savedStateHandleProvider);
  }

  public static AddStockViewModel newInstance(ProductRepository productRepository,
      SavedStateHandle savedStateHandle) {
    // Also callable directly when both dependencies are already resolved.
    return new AddStockViewModel(productRepository, savedStateHandle);
  }
}
