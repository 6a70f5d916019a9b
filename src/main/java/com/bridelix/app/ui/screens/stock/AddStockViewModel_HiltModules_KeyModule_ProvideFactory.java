/*
 * Presents AddStockViewModel's key-set entry as a Dagger Factory of Boolean by delegating to
 * KeyModule.provide().
 */
package com.bridelix.app.ui.screens.stock;

import dagger.internal.Factory;

public final class AddStockViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AddStockViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Hands out a single stateless instance, built the first time InstanceHolder is loaded.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AddStockViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AddStockViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AddStockViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
