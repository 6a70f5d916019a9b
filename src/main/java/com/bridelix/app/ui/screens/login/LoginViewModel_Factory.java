/*
 * Builds LoginViewModel objects for dependency injection from an auth repository and a settings
 * repository. The constructor stores the two providers, and get() resolves both and passes them to
 * newInstance, which runs the view model constructor. create() wires the factory statically, and
 * newInstance accepts ready-made dependencies.
 */
package com.bridelix.app.ui.screens.login;

import com.bridelix.app.data.local.repository.AuthRepository;
import com.bridelix.app.data.local.repository.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  /**
   * The providers are kept unresolved, so the auth repository is not created until a
   * LoginViewModel is requested.
   */
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public LoginViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public LoginViewModel get() {
    // The two providers are read on every call, auth first and then settings, matching the
    // LoginViewModel constructor order. An exception from either provider stops creation.
    return newInstance(authRepositoryProvider.get(), settingsRepositoryProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new LoginViewModel_Factory(authRepositoryProvider, settingsRepositoryProvider);
  }

  public static LoginViewModel newInstance(AuthRepository authRepository,
      SettingsRepository settingsRepository) {
    return new LoginViewModel(authRepository, settingsRepository);
  }
}
