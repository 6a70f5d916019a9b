/*
 * Declares the injection method that SingletonC implements to fill a BrideLixApplication.
 */
package com.bridelix.app;

public interface BrideLixApplication_GeneratedInjector {
  void injectBrideLixApplication(BrideLixApplication brideLixApplication);
}
