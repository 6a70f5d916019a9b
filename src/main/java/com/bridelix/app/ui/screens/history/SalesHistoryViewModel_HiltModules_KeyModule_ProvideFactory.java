/*
 * Wraps the static SalesHistoryViewModel_HiltModules.KeyModule.provide method as a Factory of
 * Boolean, so that the key-set entry can be requested like any other binding. create() returns one
 * shared instance, and get() and provide() both delegate to the module method.
 */
package com.bridelix.app.ui.screens.history;

import dagger.internal.Factory;

public final class SalesHistoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive result into the Boolean that Factory requires.
    return provide();
  }

  public static SalesHistoryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SalesHistoryViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building the shared instance until create() first touches INSTANCE,
   * and JVM class initialization makes that creation happen once.
   */
  private static final class InstanceHolder {
    private static final SalesHistoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SalesHistoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
