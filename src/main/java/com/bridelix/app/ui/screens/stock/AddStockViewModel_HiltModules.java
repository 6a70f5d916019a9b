/*
 * Hooks AddStockViewModel into Hilt's view model maps. The @Binds method supplies the view model
 * under its class key, and the @Provides method adds the same key to the key set; both use
 * @LazyClassKey.
 */
package com.bridelix.app.ui.screens.stock;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AddStockViewModel_HiltModules {
  private AddStockViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AddStockViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AddStockViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AddStockViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Always true; the entry's presence is what counts.
      return true;
    }
  }
}
