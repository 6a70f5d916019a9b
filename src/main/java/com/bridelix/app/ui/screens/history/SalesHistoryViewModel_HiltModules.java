/*
 * Registers SalesHistoryViewModel with Hilt's view model map in two parts. BindsModule puts the
 * injected SalesHistoryViewModel, typed as ViewModel, under its class key. KeyModule adds the same
 * class key to the key set.
 */
package com.bridelix.app.ui.screens.history;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SalesHistoryViewModel_HiltModules {
  private SalesHistoryViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * The abstract method needs no body, because the binding simply widens SalesHistoryViewModel
     * to ViewModel for the map.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SalesHistoryViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SalesHistoryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * This key must stay identical to the BindsModule key for the two maps to refer to the same
     * view model.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SalesHistoryViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
