/*
 * Builds MainViewModel objects for dependency injection by storing one provider per dependency and
 * resolving them only when get() is called. get() pulls a settings repository and a sync manager
 * from the providers and passes them to newInstance, which runs the view model constructor.
 * create() is the static way to wire the factory, and newInstance can be called directly with
 * ready-made dependencies.
 */
package com.bridelix.app.ui;

import com.bridelix.app.data.local.repository.SettingsRepository;
import com.bridelix.app.data.sync.TursoSyncManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<TursoSyncManager> tursoSyncManagerProvider;

  public MainViewModel_Factory(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<TursoSyncManager> tursoSyncManagerProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.tursoSyncManagerProvider = tursoSyncManagerProvider;
  }

  @Override
  public MainViewModel get() {
    // Providers are read on every call, so whether repeated calls share a repository depends on
    // how that binding is scoped. The argument order must match the MainViewModel constructor.
    return newInstance(settingsRepositoryProvider.get(), tursoSyncManagerProvider.get());
  }

  public static MainViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<TursoSyncManager> tursoSyncManagerProvider) {
    return new MainViewModel_Factory(settingsRepositoryProvider, tursoSyncManagerProvider);
  }

  public static MainViewModel newInstance(SettingsRepository settingsRepository,
      TursoSyncManager tursoSyncManager) {
    return new MainViewModel(settingsRepository, tursoSyncManager);
  }
}
