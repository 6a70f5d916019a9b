/*
 * Registers ProductsViewModel with Hilt's view model map in two parts. BindsModule puts the
 * injected ProductsViewModel, typed as ViewModel, under its class key. KeyModule adds the same
 * class key to the key set.
 */
package com.bridelix.app.ui.screens.products;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProductsViewModel_HiltModules {
  private ProductsViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * The binding maps the ProductsViewModel binding into the shared ViewModel map, widened to the
     * base type.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ProductsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ProductsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * This key must equal the BindsModule key, so that the key set and the map list the same view
     * model class.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ProductsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
