/*
 * Makes NewSaleViewModel available through Hilt's view model lookup. The abstract @Binds method
 * maps the class key to the injected view model, and the static @Provides method places that same
 * class key in the key set.
 */
package com.bridelix.app.ui.screens.sale;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NewSaleViewModel_HiltModules {
  private NewSaleViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NewSaleViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(NewSaleViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NewSaleViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Always true, so the entry marks only that the key is present.
      return true;
    }
  }
}
