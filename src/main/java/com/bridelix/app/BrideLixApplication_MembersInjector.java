/*
 * Injects BrideLixApplication's dependencies. Each injectMembers call pulls one instance from each
 * of five providers and passes it to a static setter, which assigns it to the matching field.
 */
package com.bridelix.app;

import com.bridelix.app.data.local.dao.BatchDao;
import com.bridelix.app.data.local.dao.ProductDao;
import com.bridelix.app.data.local.dao.StoreSettingsDao;
import com.bridelix.app.data.local.repository.ProductRepository;
import com.bridelix.app.data.sync.TursoSyncManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills five fields of BrideLixApplication by direct assignment, so those fields must stay
 * non-private and non-final.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class BrideLixApplication_MembersInjector implements MembersInjector<BrideLixApplication> {
  // Providers are held rather than instances, so a value is obtained only when injectMembers runs.
  // Whether get() returns a shared or a fresh object depends on how that binding is scoped.
  private final Provider<ProductDao> productDaoProvider;

  private final Provider<BatchDao> batchDaoProvider;

  private final Provider<StoreSettingsDao> settingsDaoProvider;

  private final Provider<ProductRepository> productRepositoryProvider;

  private final Provider<TursoSyncManager> tursoSyncManagerProvider;

  public BrideLixApplication_MembersInjector(Provider<ProductDao> productDaoProvider,
      Provider<BatchDao> batchDaoProvider, Provider<StoreSettingsDao> settingsDaoProvider,
      Provider<ProductRepository> productRepositoryProvider,
      Provider<TursoSyncManager> tursoSyncManagerProvider) {
    this.productDaoProvider = productDaoProvider;
    this.batchDaoProvider = batchDaoProvider;
    this.settingsDaoProvider = settingsDaoProvider;
    this.productRepositoryProvider = productRepositoryProvider;
    this.tursoSyncManagerProvider = tursoSyncManagerProvider;
  }

  // Static factory equivalent to the constructor; it caches nothing, so each call builds a new
  // injector.
  public static MembersInjector<BrideLixApplication> create(
      Provider<ProductDao> productDaoProvider, Provider<BatchDao> batchDaoProvider,
      Provider<StoreSettingsDao> settingsDaoProvider,
      Provider<ProductRepository> productRepositoryProvider,
      Provider<TursoSyncManager> tursoSyncManagerProvider) {
    return new BrideLixApplication_MembersInjector(productDaoProvider, batchDaoProvider, settingsDaoProvider, productRepositoryProvider, tursoSyncManagerProvider);
  }

  @Override
  public void injectMembers(BrideLixApplication instance) {
    // Each provider is read once per call. Calling injectMembers twice replaces all five fields
    // with whatever the providers return the second time, and a provider that throws leaves the
    // later fields unset.
    injectProductDao(instance, productDaoProvider.get());
    injectBatchDao(instance, batchDaoProvider.get());
    injectSettingsDao(instance, settingsDaoProvider.get());
    injectProductRepository(instance, productRepositoryProvider.get());
    injectTursoSyncManager(instance, tursoSyncManagerProvider.get());
  }

  // Public static, so one field can be set without a full injector. No null check is made, so
  // passing null stores null.
  public static void injectProductDao(BrideLixApplication instance, ProductDao productDao) {
    instance.productDao = productDao;
  }

  public static void injectBatchDao(BrideLixApplication instance, BatchDao batchDao) {
    instance.batchDao = batchDao;
  }

  public static void injectSettingsDao(BrideLixApplication instance, StoreSettingsDao settingsDao) {
    instance.settingsDao = settingsDao;
  }

  public static void injectProductRepository(BrideLixApplication instance,
      ProductRepository productRepository) {
    instance.productRepository = productRepository;
  }

  public static void injectTursoSyncManager(BrideLixApplication instance,
      TursoSyncManager tursoSyncManager) {
    instance.tursoSyncManager = tursoSyncManager;
  }
}
