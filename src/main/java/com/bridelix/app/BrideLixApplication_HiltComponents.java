/*
 * Declares the app's Dagger component tree and the modules that link each parent to its children.
 * SingletonC is the root, and its builder modules make ActivityRetainedC and ServiceC its
 * children. ActivityRetainedC parents ActivityC and ViewModelC, ActivityC parents FragmentC and
 * ViewC, and FragmentC parents ViewWithFragmentC. Each link works the same way: a module names a
 * child in its subcomponents attribute and binds the Hilt builder interface to that child's
 * Builder, so code in the parent can ask for the generic builder type. Each component carries one
 * scope annotation, and a binding with that scope yields one instance per component instance.
 */
package com.bridelix.app;

import com.bridelix.app.di.DatabaseModule;
import com.bridelix.app.ui.MainViewModel_HiltModules;
import com.bridelix.app.ui.screens.dashboard.DashboardViewModel_HiltModules;
import com.bridelix.app.ui.screens.history.SalesHistoryViewModel_HiltModules;
import com.bridelix.app.ui.screens.login.LoginViewModel_HiltModules;
import com.bridelix.app.ui.screens.products.ProductsViewModel_HiltModules;
import com.bridelix.app.ui.screens.reports.ReportsViewModel_HiltModules;
import com.bridelix.app.ui.screens.sale.NewSaleViewModel_HiltModules;
import com.bridelix.app.ui.screens.settings.SettingsViewModel_HiltModules;
import com.bridelix.app.ui.screens.stock.AddStockViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * A class containing each component and module that Hilt generates.
 */
@SuppressWarnings({"unchecked", "rawtypes", "KotlinInternal", "KotlinInternalInJava","cast",
    "deprecation","nullness:initialization.field.uninitialized"})
public final class BrideLixApplication_HiltComponents {
  // Private, so the class serves only as a namespace for the nested components and modules and is
  // never instantiated.
  private BrideLixApplication_HiltComponents() {
  }

  /**
   * A component which requires {@link dagger.hilt.android.internal.managers.ActivityRetainedComponentManager.ActivityRetainedLifecycleEntryPoint}.
   */
  @Subcomponent(
      modules = {
          AddStockViewModel_HiltModules.KeyModule.class,
          DashboardViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MainViewModel_HiltModules.KeyModule.class,
          BrideLixApplication_HiltComponents.ActivityCBuilderModule.class,
          BrideLixApplication_HiltComponents.ViewModelCBuilderModule.class,
          NewSaleViewModel_HiltModules.KeyModule.class,
          ProductsViewModel_HiltModules.KeyModule.class,
          ReportsViewModel_HiltModules.KeyModule.class,
          SalesHistoryViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // ActivityRetainedC carries only the view-model KeyModules, while ViewModelC carries the
    // matching BindsModules. Each of the nine view models appears in both lists, and a new one
    // must be added to both. The keys tell the retained-level factory which view models it may
    // build, and the binds supply the instances.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * A component which requires {@link HiltViewModelFactory.ActivityCreatorEntryPoint}.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          BrideLixApplication_HiltComponents.FragmentCBuilderModule.class,
          BrideLixApplication_HiltComponents.ViewCBuilderModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Built through ActivityRetainedC's ActivityComponentBuilder binding, so each ActivityC sees
    // the retained component's scoped instances and keeps its own ActivityScoped ones. ActivityC
    // is where MainActivity gets its fields filled.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of the application.
   */
  @Component(
      modules = {
          ApplicationContextModule.class,
          DatabaseModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          BrideLixApplication_HiltComponents.ActivityRetainedCBuilderModule.class,
          BrideLixApplication_HiltComponents.ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements BrideLixApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  // A leaf component: it installs no modules and declares no children, so a service sees its own
  // ServiceScoped bindings plus what SingletonC provides.
  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * Bound to ServiceComponentBuilder in ServiceCBuilderModule on SingletonC, so ServiceC is
     * built directly under the root component.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }

  // Also a leaf, and it shares ViewScoped with ViewC. Only its parent differs: FragmentC, so a
  // view inside a fragment can reach fragment-level bindings that ViewC, hung under ActivityC,
  // cannot.
  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Bound in ViewWithFragmentCBuilderModule, which only FragmentC installs.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * A component which requires {@link DefaultViewModelFactories.FragmentEntryPoint}, {@link ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint}.
   */
  @Subcomponent(
      modules = BrideLixApplication_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Obtained through FragmentCBuilderModule on ActivityC; FragmentC in turn installs
     * ViewWithFragmentCBuilderModule and implements the entry point that hands out that builder.
     */
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }

  // Leaf component for views attached directly to an activity; its parent is ActivityC through
  // ViewCBuilderModule.
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Each ViewC built from this builder holds its own ViewScoped instances, so two views do not
     * share them.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * A component which requires {@link HiltViewModelFactory.ViewModelFactoriesEntryPoint}.
   */
  @Subcomponent(
      modules = {
          AddStockViewModel_HiltModules.BindsModule.class,
          DashboardViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MainViewModel_HiltModules.BindsModule.class,
          NewSaleViewModel_HiltModules.BindsModule.class,
          ProductsViewModel_HiltModules.BindsModule.class,
          ReportsViewModel_HiltModules.BindsModule.class,
          SalesHistoryViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // ViewModelC is a child of ActivityRetainedC, not of ActivityC. View models can therefore
    // inject retained-scope bindings and SavedStateHandle, but nothing ActivityScoped. Each built
    // ViewModelC keeps its own ViewModelScoped instances.
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  // Installed in SingletonC. Listing ActivityRetainedC under subcomponents makes its Builder
  // available as a binding there, and the @Binds below exposes it under the Hilt builder type.
  @Module(
      subcomponents = BrideLixApplication_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(
        BrideLixApplication_HiltComponents.ActivityRetainedC.Builder builder);
  }

  // Installed in SingletonC, which makes ServiceC a direct child of the root.
  @Module(
      subcomponents = BrideLixApplication_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Same builder aliasing as above, here for ServiceComponentBuilder.
     */
    @Binds
    ServiceComponentBuilder bind(BrideLixApplication_HiltComponents.ServiceC.Builder builder);
  }

  // Installed in ActivityRetainedC, so activity components are children of the retained component
  // rather than of SingletonC.
  @Module(
      subcomponents = BrideLixApplication_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(
        BrideLixApplication_HiltComponents.ActivityC.Builder builder);
  }

  // Installed in ActivityRetainedC alongside ActivityCBuilderModule, which makes ActivityC and
  // ViewModelC siblings.
  @Module(
      subcomponents = BrideLixApplication_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Aliases ViewModelC.Builder as ViewModelComponentBuilder, the builder type the Hilt
     * view-model factory uses.
     */
    @Binds
    ViewModelComponentBuilder bind(
        BrideLixApplication_HiltComponents.ViewModelC.Builder builder);
  }

  // Installed in ActivityC, giving activity-level views their own component.
  @Module(
      subcomponents = BrideLixApplication_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(
        BrideLixApplication_HiltComponents.ViewC.Builder builder);
  }

  // Installed in ActivityC, which makes FragmentC a sibling of ViewC.
  @Module(
      subcomponents = BrideLixApplication_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(
        BrideLixApplication_HiltComponents.FragmentC.Builder builder);
  }

  // Installed only in FragmentC; this is the last link in the tree.
  @Module(
      subcomponents = BrideLixApplication_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(
        BrideLixApplication_HiltComponents.ViewWithFragmentC.Builder builder);
  }
}
