/*
 * Declares the injection method that ActivityC implements to fill a MainActivity.
 */
package com.bridelix.app;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
