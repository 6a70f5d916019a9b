/*
 * Wraps KeyModule.provide() in a Dagger Factory of Boolean, so the key-set entry is reached
 * through the same interface as other bindings.
 */
package com.bridelix.app.ui.screens.sale;

import dagger.internal.Factory;

public final class NewSaleViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NewSaleViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns one shared, stateless instance, created when InstanceHolder is first loaded.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NewSaleViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final NewSaleViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NewSaleViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
