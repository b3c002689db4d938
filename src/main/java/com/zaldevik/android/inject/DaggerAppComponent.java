/*
 * Builds and holds the app's object graph with the dagger.android library. Control enters through
 * builder(), which needs an Application before build(). The component then fills its provider
 * fields in initialize(), in dependency order: executors, two databases and their DAOs, the API
 * service, remotes, and a view-model factory. ZaldeVikApp receives a DispatchingAndroidInjector
 * whose class-keyed entries create per-type subcomponents for six services and two activities.
 * Each activity subcomponent extends that map with seven fragment entries. Every subcomponent
 * reads its dependencies from the root's provider fields, so cached objects are shared across all
 * injections made by one component instance.
 */
package com.zaldevik.android.inject;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.zaldevik.android.HomeActivity;
import com.zaldevik.android.HomeActivity_MembersInjector;
import com.zaldevik.android.ZaldeVikApp;
import com.zaldevik.android.ZaldeVikApp_MembersInjector;
import com.zaldevik.android.StatusBarService;
import com.zaldevik.android.StatusBarService_MembersInjector;
import com.zaldevik.android.TroubleActivity;
import com.zaldevik.android.TroubleActivity_MembersInjector;
import com.zaldevik.android.api.RailsApiService;
import com.zaldevik.android.db.AppDb;
import com.zaldevik.android.db.BucketedActivitiesForDayDao;
import com.zaldevik.android.db.GoalsForDayDao;
import com.zaldevik.android.db.LoggedEventDao;
import com.zaldevik.android.db.RailsDb;
import com.zaldevik.android.db.RankedDeviceTypesForDayDao;
import com.zaldevik.android.db.ScanningPauseDao;
import com.zaldevik.android.db.SentryLogEntryDao;
import com.zaldevik.android.db.TimeLogDao;
import com.zaldevik.android.db.WebNotificationDao;
import com.zaldevik.android.jobservices.Cleanup;
import com.zaldevik.android.jobservices.Cleanup_MembersInjector;
import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.jobservices.ClientApiService_MembersInjector;
import com.zaldevik.android.jobservices.Deactivation;
import com.zaldevik.android.jobservices.Deactivation_MembersInjector;
import com.zaldevik.android.jobservices.JobIntentServiceBase_MembersInjector;
import com.zaldevik.android.jobservices.SentryService;
import com.zaldevik.android.jobservices.SentryService_MembersInjector;
import com.zaldevik.android.jobservices.TimeLogManager;
import com.zaldevik.android.jobservices.TimeLogManager_MembersInjector;
import com.zaldevik.android.remote.BucketedActivitiesForDayRemote;
import com.zaldevik.android.remote.BucketedActivitiesForDayRemote_Factory;
import com.zaldevik.android.remote.GoalsForDayRemote;
import com.zaldevik.android.remote.GoalsForDayRemote_Factory;
import com.zaldevik.android.remote.RankedDeviceTypesForDayRemote;
import com.zaldevik.android.remote.RankedDeviceTypesForDayRemote_Factory;
import com.zaldevik.android.remote.WebNotificationsRemote;
import com.zaldevik.android.remote.WebNotificationsRemote_Factory;
import com.zaldevik.android.ui.ActivitiesFragment;
import com.zaldevik.android.ui.FeedFragment;
import com.zaldevik.android.ui.GoalsFragment;
import com.zaldevik.android.ui.HomeFragment;
import com.zaldevik.android.ui.PerDayRefreshableFragment_MembersInjector;
import com.zaldevik.android.ui.TrackFragment;
import com.zaldevik.android.ui.TrackFragment_MembersInjector;
import com.zaldevik.android.ui.TroubleFragment;
import com.zaldevik.android.ui.TroubleFragment_MembersInjector;
import com.zaldevik.android.ui.WebReportFragment;
import com.zaldevik.android.util.AppExecutors;
import com.zaldevik.android.util.AppExecutors_Factory;
import com.zaldevik.android.viewmodels.TimeChartViewModel;
import com.zaldevik.android.viewmodels.TimeChartViewModel_Factory;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

/**
 * Root component. Each instance owns its own cached singletons, because DoubleCheck caches per
 * provider and the providers are created per instance in initialize(). Two components built from
 * two builders therefore share no executors, databases or DAOs.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Yields the Context that AppModule derives from the Application. It is cached after its first
   * get() and handed to all four remote types, both through their factories and through the direct
   * construction in the status bar service subcomponent.
   */
  private Provider<Context> provideContextProvider;

  /**
   * One AppExecutors per component, created lazily on its first get(). The same object goes to the
   * job services built on JobIntentServiceBase, the track and trouble fragments, and every remote.
   */
  private Provider<AppExecutors> appExecutorsProvider;

  private Provider<ZaldeVikViewModelFactory> zaldeVikViewModelFactoryProvider;

  /**
   * Cached DAO taken from AppDb. It is read by SentryService and Cleanup.
   */
  private Provider<SentryLogEntryDao> provideSentryLogEntryDaoProvider;

  /**
   * Cached DAO taken from AppDb. It is read by TimeLogManager, Cleanup and both the track and
   * trouble fragments.
   */
  private Provider<LoggedEventDao> provideLoggedEventDaoProvider;

  /**
   * Cached DAO taken from AppDb. It is shared by ClientApiService, TimeLogManager, Cleanup and the
   * trouble fragments.
   */
  private Provider<TimeLogDao> provideTimeLogDaoProvider;

  /**
   * Cached DAO taken from AppDb. It is shared by ClientApiService, TimeLogManager, Cleanup and the
   * trouble fragments.
   */
  private Provider<ScanningPauseDao> provideScanningPauseDaoProvider;

  /**
   * Cached AppDb built from the Application. It is the source of the scanning-pause, time-log,
   * logged-event and sentry-log DAOs, and Deactivation also receives it directly.
   */
  private Provider<AppDb> provideAppDbProvider;

  /**
   * Cached RailsDb built from the Application. It is the source of the goals, bucketed-activities,
   * ranked-device-types and web-notification DAOs, and Deactivation also receives it directly.
   */
  private Provider<RailsDb> provideDbProvider;

  /**
   * This remote provider and the three after it are not wrapped in DoubleCheck. Every get() builds
   * a new remote object, while the context, executors, DAO and API service passed into it are the
   * shared cached ones.
   */
  private Provider<RankedDeviceTypesForDayRemote> rankedDeviceTypesForDayRemoteProvider;

  private Provider<BucketedActivitiesForDayRemote> bucketedActivitiesForDayRemoteProvider;

  private Provider<GoalsForDayRemote> goalsForDayRemoteProvider;

  private Provider<WebNotificationsRemote> webNotificationsRemoteProvider;

  /**
   * Cached RailsDb DAO that is passed only to the ranked device types remote.
   */
  private Provider<RankedDeviceTypesForDayDao> provideRankedOverviewsForDayDaoProvider;

  private Provider<GoalsForDayDao> provideGoalsForDayDaoProvider;

  private Provider<WebNotificationDao> provideWebNotificationDaoProvider;

  private Provider<BucketedActivitiesForDayDao> provideBucketedActivitiesForDayDaoProvider;

  /**
   * Cached RailsApiService built from the Application. It is the single API service instance given
   * to all four remotes.
   */
  private Provider<RailsApiService> provideRailsApiServiceProvider;

  /**
   * Uncached provider, so each get() constructs a new TimeChartViewModel along with four new
   * remotes. View-model lifetime is therefore decided by whoever calls get(), not by this
   * component.
   */
  private Provider<TimeChartViewModel> timeChartViewModelProvider;

  /**
   * Provider of a one-entry map from view-model class to that class's provider.
   * ZaldeVikViewModelFactory is built from this map.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

  /**
   * This field and the seven after it hold providers whose get() returns a new subcomponent
   * factory each time. The class-keyed injector maps store these providers rather than the
   * factories themselves.
   */
  private Provider<ServiceModule_ContributeDeactivation$DeactivationSubcomponent.Factory> deactivationSubcomponentFactoryProvider;

  private Provider<ServiceModule_ContributeClientApiService$ClientApiServiceSubcomponent.Factory> clientApiServiceSubcomponentFactoryProvider;

  private Provider<ServiceModule_ContributeTimeLogManager$TimeLogManagerSubcomponent.Factory> timeLogManagerSubcomponentFactoryProvider;

  private Provider<ServiceModule_ContributeSentryService$SentryServiceSubcomponent.Factory> sentryServiceSubcomponentFactoryProvider;

  private Provider<ServiceModule_ContributeCleanup$CleanupSubcomponent.Factory> cleanupSubcomponentFactoryProvider;

  private Provider<ServiceModule_ContributeStatusBarService$StatusBarServiceSubcomponent.Factory> statusBarServiceSubcomponentFactoryProvider;

  private Provider<MainActivityModule_ContributeHomeActivity$HomeActivitySubcomponent.Factory> homeActivitySubcomponentFactoryProvider;

  private Provider<MainActivityModule_ContributeTroubleActivity$TroubleActivitySubcomponent.Factory> troubleActivitySubcomponentFactoryProvider;

  /**
   * Returns the exact Application passed to Builder.build(). AppModule uses it to build the
   * databases, the Context and the API service.
   */
  private Provider<Application> applicationProvider;

  /**
   * Self reference that the anonymous providers in initialize() pass to each subcomponent factory.
   * Every subcomponent can therefore read this component's provider fields.
   */
  private final DaggerAppComponent appComponent = this;

  /**
   * Only Builder.build() can call this constructor. initialize() runs before it returns, so every
   * provider field is set before any inject method can be reached.
   */
  private DaggerAppComponent(AppModule appModule, Application applicationParam) {

    initialize(appModule, applicationParam);
  }

  /**
   * Entry point for creating the graph. The caller must call application() on the returned builder
   * before build(), or build() throws.
   */
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new injector on every call. It uses the eight-entry class map and an empty
   * string-keyed map, so lookups can resolve only through class keys. A class with no entry cannot
   * be injected through this injector.
   */
  private DispatchingAndroidInjector<Object> dispatchingAndroidInjectorOfObject() {
    return DispatchingAndroidInjector_Factory.newInstance(mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  /**
   * Order matters here. Each create(...) call receives the current value of the provider fields it
   * names, so a field must be assigned before any line that passes it on. Moving a line above its
   * dependency would hand the factory a null provider.
   */
  private void initialize(final AppModule appModule, final Application applicationParam) {
    // The eight subcomponent factory providers come first. Building them reads no other field:
    // appComponent is read only inside get(), which cannot run until initialize() has finished and
    // injection begins.
    this.deactivationSubcomponentFactoryProvider = new Provider<ServiceModule_ContributeDeactivation$DeactivationSubcomponent.Factory>() {
      @Override
      public ServiceModule_ContributeDeactivation$DeactivationSubcomponent.Factory get() {
        return new DeactivationSubcomponentFactory(appComponent);
      }
    };
    this.clientApiServiceSubcomponentFactoryProvider = new Provider<ServiceModule_ContributeClientApiService$ClientApiServiceSubcomponent.Factory>() {
      @Override
      public ServiceModule_ContributeClientApiService$ClientApiServiceSubcomponent.Factory get() {
        return new ClientApiServiceSubcomponentFactory(appComponent);
      }
    };
    this.timeLogManagerSubcomponentFactoryProvider = new Provider<ServiceModule_ContributeTimeLogManager$TimeLogManagerSubcomponent.Factory>() {
      @Override
      public ServiceModule_ContributeTimeLogManager$TimeLogManagerSubcomponent.Factory get() {
        return new TimeLogManagerSubcomponentFactory(appComponent);
      }
    };
    this.sentryServiceSubcomponentFactoryProvider = new Provider<ServiceModule_ContributeSentryService$SentryServiceSubcomponent.Factory>() {
      @Override
      public ServiceModule_ContributeSentryService$SentryServiceSubcomponent.Factory get() {
        return new SentryServiceSubcomponentFactory(appComponent);
      }
    };
    this.cleanupSubcomponentFactoryProvider = new Provider<ServiceModule_ContributeCleanup$CleanupSubcomponent.Factory>() {
      @Override
      public ServiceModule_ContributeCleanup$CleanupSubcomponent.Factory get() {
        return new CleanupSubcomponentFactory(appComponent);
      }
    };
    this.statusBarServiceSubcomponentFactoryProvider = new Provider<ServiceModule_ContributeStatusBarService$StatusBarServiceSubcomponent.Factory>() {
      @Override
      public ServiceModule_ContributeStatusBarService$StatusBarServiceSubcomponent.Factory get() {
        return new StatusBarServiceSubcomponentFactory(appComponent);
      }
    };
    this.homeActivitySubcomponentFactoryProvider = new Provider<MainActivityModule_ContributeHomeActivity$HomeActivitySubcomponent.Factory>() {
      @Override
      public MainActivityModule_ContributeHomeActivity$HomeActivitySubcomponent.Factory get() {
        return new HomeActivitySubcomponentFactory(appComponent);
      }
    };
    this.troubleActivitySubcomponentFactoryProvider = new Provider<MainActivityModule_ContributeTroubleActivity$TroubleActivitySubcomponent.Factory>() {
      @Override
      public MainActivityModule_ContributeTroubleActivity$TroubleActivitySubcomponent.Factory get() {
        return new TroubleActivitySubcomponentFactory(appComponent);
      }
    };
    // DoubleCheck makes the executors lazy and single. The first get() creates the instance and
    // later calls return that same instance.
    this.appExecutorsProvider = DoubleCheck.provider(AppExecutors_Factory.create());
    // Wraps the already built Application so that module factories can depend on it like any other
    // provider.
    this.applicationProvider = InstanceFactory.create(applicationParam);
    // RailsDb and AppDb both come straight from the Application and do not depend on each other.
    // Each must be set before the DAO lines that read it.
    this.provideDbProvider = DoubleCheck.provider(AppModule_ProvideDbFactory.create(appModule, applicationProvider));
    this.provideAppDbProvider = DoubleCheck.provider(AppModule_ProvideAppDbFactory.create(appModule, applicationProvider));
    // Reads provideAppDbProvider, which was assigned on the previous line. If the two lines
    // swapped, this DAO factory would hold null and fail on its first get().
    this.provideScanningPauseDaoProvider = DoubleCheck.provider(AppModule_ProvideScanningPauseDaoFactory.create(appModule, provideAppDbProvider));
    // Depends on provideDbProvider, the RailsDb provider assigned above.
    this.provideGoalsForDayDaoProvider = DoubleCheck.provider(AppModule_ProvideGoalsForDayDaoFactory.create(appModule, provideDbProvider));
    this.provideTimeLogDaoProvider = DoubleCheck.provider(AppModule_ProvideTimeLogDaoFactory.create(appModule, provideAppDbProvider));
    this.provideLoggedEventDaoProvider = DoubleCheck.provider(AppModule_ProvideLoggedEventDaoFactory.create(appModule, provideAppDbProvider));
    this.provideSentryLogEntryDaoProvider = DoubleCheck.provider(AppModule_ProvideSentryLogEntryDaoFactory.create(appModule, provideAppDbProvider));
    // The Context is cached separately from the Application even though it is derived from it.
    // Every remote receives this cached value.
    this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModule, applicationProvider));
    this.provideBucketedActivitiesForDayDaoProvider = DoubleCheck.provider(AppModule_ProvideBucketedActivitiesForDayDaoFactory.create(appModule, provideDbProvider));
    // The API service is built from the Application, not the Context. It is cached once and shared
    // by all remotes.
    this.provideRailsApiServiceProvider = DoubleCheck.provider(AppModule_ProvideRailsApiServiceFactory.create(appModule, applicationProvider));
    this.provideRankedOverviewsForDayDaoProvider = DoubleCheck.provider(AppModule_ProvideRankedOverviewsForDayDaoFactory.create(appModule, provideDbProvider));
    // All four of this remote's inputs were assigned above: the Context, the executors, the
    // ranked-types DAO on the previous line, and the API service. Because there is no DoubleCheck,
    // each get() returns a fresh remote.
    this.rankedDeviceTypesForDayRemoteProvider = RankedDeviceTypesForDayRemote_Factory.create(provideContextProvider, appExecutorsProvider, provideRankedOverviewsForDayDaoProvider, provideRailsApiServiceProvider);
    this.bucketedActivitiesForDayRemoteProvider = BucketedActivitiesForDayRemote_Factory.create(provideContextProvider, appExecutorsProvider, provideBucketedActivitiesForDayDaoProvider, provideRailsApiServiceProvider);
    this.goalsForDayRemoteProvider = GoalsForDayRemote_Factory.create(provideContextProvider, appExecutorsProvider, provideGoalsForDayDaoProvider, provideRailsApiServiceProvider);
    // Assigned just before the web notifications remote because that remote's factory reads this
    // field immediately.
    this.provideWebNotificationDaoProvider = DoubleCheck.provider(AppModule_ProvideWebNotificationDaoFactory.create(appModule, provideDbProvider));
    this.webNotificationsRemoteProvider = WebNotificationsRemote_Factory.create(provideContextProvider, appExecutorsProvider, provideWebNotificationDaoProvider, provideRailsApiServiceProvider);
    // Trace of one get(): it calls get() on the four remote providers, which yields four new
    // remotes. Those remotes share a single Context, AppExecutors and RailsApiService, and each
    // has its own cached DAO. The result is one new TimeChartViewModel.
    this.timeChartViewModelProvider = TimeChartViewModel_Factory.create(rankedDeviceTypesForDayRemoteProvider, bucketedActivitiesForDayRemoteProvider, goalsForDayRemoteProvider, webNotificationsRemoteProvider);
    // The builder is sized for one entry because only TimeChartViewModel is bound. The raw
    // Provider cast is needed because Java generics are invariant, so Provider<TimeChartViewModel>
    // does not convert to Provider<ViewModel>.
    this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(TimeChartViewModel.class, ((Provider) timeChartViewModelProvider)).build();
    // There is one ZaldeVikViewModelFactory per component, and it keeps the map provider above.
    // Every activity and fragment that receives a view model factory gets this same object.
    this.zaldeVikViewModelFactoryProvider = DoubleCheck.provider(ZaldeVikViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
  }

  /**
   * ZaldeVikApp receives only the dispatching injector. That injector later hands out the
   * per-class subcomponent factories for services and activities.
   */
  private ZaldeVikApp injectZaldeVikApp(ZaldeVikApp instance) {
    // A new DispatchingAndroidInjector is built here and stored in the app. It stays valid because
    // it holds the component's provider fields, not copies of their values.
    ZaldeVikApp_MembersInjector.injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
    return instance;
  }

  /**
   * Rebuilt on each call, and called once per dispatchingAndroidInjectorOfObject(). The keys are
   * exactly the six services and two activities; fragments appear only in the activity-level maps.
   */
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> mapOfClassOfAndProviderOfAndroidInjectorFactoryOf() {
    // Expected size 8 matches the eight puts. The raw casts again work around generic invariance:
    // each provider yields a concrete subcomponent factory, which is used here as an
    // AndroidInjector.Factory.
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(8).put(Deactivation.class, ((Provider) deactivationSubcomponentFactoryProvider)).put(ClientApiService.class, ((Provider) clientApiServiceSubcomponentFactoryProvider)).put(TimeLogManager.class, ((Provider) timeLogManagerSubcomponentFactoryProvider)).put(SentryService.class, ((Provider) sentryServiceSubcomponentFactoryProvider)).put(Cleanup.class, ((Provider) cleanupSubcomponentFactoryProvider)).put(StatusBarService.class, ((Provider) statusBarServiceSubcomponentFactoryProvider)).put(HomeActivity.class, ((Provider) homeActivitySubcomponentFactoryProvider)).put(TroubleActivity.class, ((Provider) troubleActivitySubcomponentFactoryProvider)).build();
  }

  /**
   * Only entry point of the root component. Everything else is reached later through the
   * dispatching injector that this call installs.
   */
  @Override
  public void inject(ZaldeVikApp zaldeVik) {
    injectZaldeVikApp(zaldeVik);
  }

  /**
   * Collects the single required input. Because the constructor is private, instances come only
   * from DaggerAppComponent.builder().
   */
  public static final class Builder implements AppComponent.Builder {
    private Application application;

    private Builder() {
    }

    @Override
    public Builder application(Application application) {
      // A null argument throws here, at the call, rather than later at build(). The method returns
      // the builder so calls can be chained.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public AppComponent build() {
      // Throws IllegalStateException if application() was never called. A component is therefore
      // never built without its Application.
      Preconditions.checkBuilderRequirement(application, Application.class);
      // A new AppModule is made for each build. Module state, if any, is therefore never shared
      // between components.
      return new DaggerAppComponent(new AppModule(), application);
    }
  }

  /**
   * Called through the injector map when a Deactivation needs injecting. It produces a
   * subcomponent that writes root-level dependencies into that service.
   */
  public static final class DeactivationSubcomponentFactory implements ServiceModule_ContributeDeactivation$DeactivationSubcomponent.Factory {
    private final DaggerAppComponent appComponent;

    private DeactivationSubcomponentFactory(DaggerAppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceModule_ContributeDeactivation$DeactivationSubcomponent create(
        Deactivation deactivation) {
      // A null service fails fast with a NullPointerException before any subcomponent is created.
      Preconditions.checkNotNull(deactivation);
      return new DeactivationSubcomponentImpl(appComponent, deactivation);
    }
  }

  /**
   * Holds only the root component. All values it injects come from the root's cached providers.
   */
  public static final class DeactivationSubcomponentImpl implements ServiceModule_ContributeDeactivation$DeactivationSubcomponent {
    private final DeactivationSubcomponentImpl deactivationSubcomponentImpl = this;

    private final DaggerAppComponent appComponent;

    private DeactivationSubcomponentImpl(DaggerAppComponent appComponent,
        Deactivation deactivation) {
      this.appComponent = appComponent;

    }

    /**
     * The JobIntentServiceBase injector sets the executor declared in the base type.
     * Deactivation's own injector then sets both databases, the same cached RailsDb and AppDb that
     * the DAOs are drawn from.
     */
    private Deactivation injectDeactivation(Deactivation instance) {
      JobIntentServiceBase_MembersInjector.injectExecutor(instance, appComponent.appExecutorsProvider.get());
      Deactivation_MembersInjector.injectRailsDb(instance, appComponent.provideDbProvider.get());
      Deactivation_MembersInjector.injectAppDb(instance, appComponent.provideAppDbProvider.get());
      return instance;
    }

    /**
     * Returns nothing, while injectDeactivation returns the instance. The instance is filled in
     * place.
     */
    @Override
    public void inject(Deactivation deactivation) {
      injectDeactivation(deactivation);
    }
  }

  /**
   * Factory for the ClientApiService subcomponent. It is reached through the component's
   * class-keyed injector map.
   */
  public static final class ClientApiServiceSubcomponentFactory implements ServiceModule_ContributeClientApiService$ClientApiServiceSubcomponent.Factory {
    private final DaggerAppComponent appComponent;

    private ClientApiServiceSubcomponentFactory(DaggerAppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceModule_ContributeClientApiService$ClientApiServiceSubcomponent create(
        ClientApiService service) {
      // Rejects a null service before creating the subcomponent.
      Preconditions.checkNotNull(service);
      return new ClientApiServiceSubcomponentImpl(appComponent, service);
    }
  }

  public static final class ClientApiServiceSubcomponentImpl implements ServiceModule_ContributeClientApiService$ClientApiServiceSubcomponent {
    private final ClientApiServiceSubcomponentImpl clientApiServiceSubcomponentImpl = this;

    private final DaggerAppComponent appComponent;

    private ClientApiServiceSubcomponentImpl(DaggerAppComponent appComponent,
        ClientApiService service) {
      this.appComponent = appComponent;

    }

    /**
     * Writes the base-class executor first, then three DAOs: scanning pause and time log from
     * AppDb, and goals-for-day from RailsDb. Each value is the component-wide cached instance.
     */
    private ClientApiService injectClientApiService(ClientApiService instance) {
      JobIntentServiceBase_MembersInjector.injectExecutor(instance, appComponent.appExecutorsProvider.get());
      ClientApiService_MembersInjector.injectScanningPauseDao(instance, appComponent.provideScanningPauseDaoProvider.get());
      ClientApiService_MembersInjector.injectGoalsForDayDao(instance, appComponent.provideGoalsForDayDaoProvider.get());
      ClientApiService_MembersInjector.injectTimeLogDao(instance, appComponent.provideTimeLogDaoProvider.get());
      return instance;
    }

    @Override
    public void inject(ClientApiService service) {
      injectClientApiService(service);
    }
  }

  /**
   * Factory for the TimeLogManager subcomponent. It is keyed by TimeLogManager.class in every
   * injector map in this component.
   */
  public static final class TimeLogManagerSubcomponentFactory implements ServiceModule_ContributeTimeLogManager$TimeLogManagerSubcomponent.Factory {
    private final DaggerAppComponent appComponent;

    private TimeLogManagerSubcomponentFactory(DaggerAppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceModule_ContributeTimeLogManager$TimeLogManagerSubcomponent create(
        TimeLogManager manager) {
      // Rejects a null manager before building the subcomponent.
      Preconditions.checkNotNull(manager);
      return new TimeLogManagerSubcomponentImpl(appComponent, manager);
    }
  }

  public static final class TimeLogManagerSubcomponentImpl implements ServiceModule_ContributeTimeLogManager$TimeLogManagerSubcomponent {
    private final TimeLogManagerSubcomponentImpl timeLogManagerSubcomponentImpl = this;

    private final DaggerAppComponent appComponent;

    private TimeLogManagerSubcomponentImpl(DaggerAppComponent appComponent,
        TimeLogManager manager) {
      this.appComponent = appComponent;

    }

    /**
     * Only three DAOs are set here, all drawn from AppDb. No JobIntentServiceBase injector call is
     * made for TimeLogManager, so it receives no executor from this method.
     */
    private TimeLogManager injectTimeLogManager(TimeLogManager instance) {
      TimeLogManager_MembersInjector.injectEventDao(instance, appComponent.provideLoggedEventDaoProvider.get());
      TimeLogManager_MembersInjector.injectTimeLogDao(instance, appComponent.provideTimeLogDaoProvider.get());
      TimeLogManager_MembersInjector.injectScanningPauseDao(instance, appComponent.provideScanningPauseDaoProvider.get());
      return instance;
    }

    @Override
    public void inject(TimeLogManager manager) {
      injectTimeLogManager(manager);
    }
  }

  /**
   * Factory for the SentryService subcomponent, created on demand through the injector map.
   */
  public static final class SentryServiceSubcomponentFactory implements ServiceModule_ContributeSentryService$SentryServiceSubcomponent.Factory {
    private final DaggerAppComponent appComponent;

    private SentryServiceSubcomponentFactory(DaggerAppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceModule_ContributeSentryService$SentryServiceSubcomponent create(
        SentryService service) {
      // Rejects a null service before building the subcomponent.
      Preconditions.checkNotNull(service);
      return new SentryServiceSubcomponentImpl(appComponent, service);
    }
  }

  public static final class SentryServiceSubcomponentImpl implements ServiceModule_ContributeSentryService$SentryServiceSubcomponent {
    private final SentryServiceSubcomponentImpl sentryServiceSubcomponentImpl = this;

    private final DaggerAppComponent appComponent;

    private SentryServiceSubcomponentImpl(DaggerAppComponent appComponent,
        SentryService service) {
      this.appComponent = appComponent;

    }

    /**
     * Sets the executor from the base type, then the sentry log DAO, which is the same cached DAO
     * that Cleanup receives.
     */
    private SentryService injectSentryService(SentryService instance) {
      JobIntentServiceBase_MembersInjector.injectExecutor(instance, appComponent.appExecutorsProvider.get());
      SentryService_MembersInjector.injectDao(instance, appComponent.provideSentryLogEntryDaoProvider.get());
      return instance;
    }

    @Override
    public void inject(SentryService service) {
      injectSentryService(service);
    }
  }

  /**
   * Factory for the Cleanup subcomponent, created through the injector map.
   */
  public static final class CleanupSubcomponentFactory implements ServiceModule_ContributeCleanup$CleanupSubcomponent.Factory {
    private final DaggerAppComponent appComponent;

    private CleanupSubcomponentFactory(DaggerAppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceModule_ContributeCleanup$CleanupSubcomponent create(Cleanup cleanup) {
      // Rejects a null argument before building the subcomponent.
      Preconditions.checkNotNull(cleanup);
      return new CleanupSubcomponentImpl(appComponent, cleanup);
    }
  }

  public static final class CleanupSubcomponentImpl implements ServiceModule_ContributeCleanup$CleanupSubcomponent {
    private final CleanupSubcomponentImpl cleanupSubcomponentImpl = this;

    private final DaggerAppComponent appComponent;

    private CleanupSubcomponentImpl(DaggerAppComponent appComponent, Cleanup cleanup) {
      this.appComponent = appComponent;

    }

    /**
     * Cleanup receives four AppDb DAOs: sentry log, logged event, time log and scanning pause.
     * Each is the cached instance the other services also use, and no executor is injected here.
     */
    private Cleanup injectCleanup(Cleanup instance) {
      Cleanup_MembersInjector.injectSentryLogEntryDao(instance, appComponent.provideSentryLogEntryDaoProvider.get());
      Cleanup_MembersInjector.injectEventDao(instance, appComponent.provideLoggedEventDaoProvider.get());
      Cleanup_MembersInjector.injectTimeLogDao(instance, appComponent.provideTimeLogDaoProvider.get());
      Cleanup_MembersInjector.injectScanningPauseDao(instance, appComponent.provideScanningPauseDaoProvider.get());
      return instance;
    }

    @Override
    public void inject(Cleanup cleanup) {
      injectCleanup(cleanup);
    }
  }

  /**
   * Factory for the StatusBarService subcomponent, created through the injector map.
   */
  public static final class StatusBarServiceSubcomponentFactory implements ServiceModule_ContributeStatusBarService$StatusBarServiceSubcomponent.Factory {
    private final DaggerAppComponent appComponent;

    private StatusBarServiceSubcomponentFactory(DaggerAppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceModule_ContributeStatusBarService$StatusBarServiceSubcomponent create(
        StatusBarService service) {
      // Rejects a null service before building the subcomponent.
      Preconditions.checkNotNull(service);
      return new StatusBarServiceSubcomponentImpl(appComponent, service);
    }
  }

  public static final class StatusBarServiceSubcomponentImpl implements ServiceModule_ContributeStatusBarService$StatusBarServiceSubcomponent {
    private final StatusBarServiceSubcomponentImpl statusBarServiceSubcomponentImpl = this;

    private final DaggerAppComponent appComponent;

    private StatusBarServiceSubcomponentImpl(DaggerAppComponent appComponent,
        StatusBarService service) {
      this.appComponent = appComponent;

    }

    /**
     * Builds the remote directly instead of using the root's
     * bucketedActivitiesForDayRemoteProvider. The result is the same: a fresh remote for each
     * call, holding the shared Context, executors, bucketed-activities DAO and API service.
     */
    private BucketedActivitiesForDayRemote bucketedActivitiesForDayRemote(
        ) {
      return BucketedActivitiesForDayRemote_Factory.newInstance(appComponent.provideContextProvider.get(), appComponent.appExecutorsProvider.get(), appComponent.provideBucketedActivitiesForDayDaoProvider.get(), appComponent.provideRailsApiServiceProvider.get());
    }

    /**
     * Each injection creates a new remote. A service injected twice gets two distinct remote
     * objects that share the same cached dependencies.
     */
    private StatusBarService injectStatusBarService(StatusBarService instance) {
      StatusBarService_MembersInjector.injectBucketedActivitiesForDayRemote(instance, bucketedActivitiesForDayRemote());
      return instance;
    }

    @Override
    public void inject(StatusBarService service) {
      injectStatusBarService(service);
    }
  }

  /**
   * Factory for the HomeActivity subcomponent. Every create() call yields a new subcomponent, so
   * each activity instance gets its own fragment factories and its own dispatching injector.
   */
  public static final class HomeActivitySubcomponentFactory implements MainActivityModule_ContributeHomeActivity$HomeActivitySubcomponent.Factory {
    private final DaggerAppComponent appComponent;

    private HomeActivitySubcomponentFactory(DaggerAppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public MainActivityModule_ContributeHomeActivity$HomeActivitySubcomponent create(
        HomeActivity activity) {
      // Rejects a null activity before building the subcomponent.
      Preconditions.checkNotNull(activity);
      return new HomeActivitySubcomponentImpl(appComponent, activity);
    }
  }

  /**
   * Factory for the TroubleActivity subcomponent. It mirrors the home activity factory and is
   * keyed by TroubleActivity.class.
   */
  public static final class TroubleActivitySubcomponentFactory implements MainActivityModule_ContributeTroubleActivity$TroubleActivitySubcomponent.Factory {
    private final DaggerAppComponent appComponent;

    private TroubleActivitySubcomponentFactory(DaggerAppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public MainActivityModule_ContributeTroubleActivity$TroubleActivitySubcomponent create(
        TroubleActivity activity) {
      // Rejects a null activity before building the subcomponent.
      Preconditions.checkNotNull(activity);
      return new TroubleActivitySubcomponentImpl(appComponent, activity);
    }
  }

  /**
   * Per-activity scope for HomeActivity. It adds seven fragment entries on top of the root's
   * eight, and each fragment subcomponent factory it creates carries this object together with the
   * root component.
   */
  public static final class HomeActivitySubcomponentImpl implements MainActivityModule_ContributeHomeActivity$HomeActivitySubcomponent {
    /**
     * Self reference that the anonymous providers in initialize() pass to each fragment factory.
     */
    private final HomeActivitySubcomponentImpl homeActivitySubcomponentImpl = this;

    private final DaggerAppComponent appComponent;

    /**
     * This field and the six after it are the fragment factory providers. Each get() returns a new
     * factory bound to this activity subcomponent, and all seven are set in initialize() during
     * construction.
     */
    private Provider<FragmentBuildersModule_ContributeHomeFragment$HomeFragmentSubcomponent.Factory> homeFragmentSubcomponentFactoryProvider;

    private Provider<FragmentBuildersModule_ContributeActivitiesFragment$ActivitiesFragmentSubcomponent.Factory> activitiesFragmentSubcomponentFactoryProvider;

    private Provider<FragmentBuildersModule_ContributeGoalsFragment$GoalsFragmentSubcomponent.Factory> goalsFragmentSubcomponentFactoryProvider;

    private Provider<FragmentBuildersModule_ContributeTrackFragment$TrackFragmentSubcomponent.Factory> trackFragmentSubcomponentFactoryProvider;

    private Provider<FragmentBuildersModule_ContributeFeedFragment$FeedFragmentSubcomponent.Factory> feedFragmentSubcomponentFactoryProvider;

    private Provider<FragmentBuildersModule_ContributeTroubleFragment$TroubleFragmentSubcomponent.Factory> troubleFragmentSubcomponentFactoryProvider;

    private Provider<FragmentBuildersModule_ContributeWebFragment$WebReportFragmentSubcomponent.Factory> webReportFragmentSubcomponentFactoryProvider;

    private HomeActivitySubcomponentImpl(DaggerAppComponent appComponent,
        HomeActivity activity) {
      this.appComponent = appComponent;

      // Runs in the constructor, so the fragment providers exist before inject() can build the
      // 15-entry map.
      initialize(activity);

    }

    /**
     * Builds a fresh injector from the 15-entry map. Unlike the root injector, it can resolve
     * fragment classes as well as the root's service and activity classes.
     */
    private DispatchingAndroidInjector<Object> dispatchingAndroidInjectorOfObject() {
      return DispatchingAndroidInjector_Factory.newInstance(mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
    }

    /**
     * None of these providers touch other fields while being created. Their order among themselves
     * therefore does not matter, as long as all of them run before the map is built.
     */
    private void initialize(final HomeActivity activity) {
      this.homeFragmentSubcomponentFactoryProvider = new Provider<FragmentBuildersModule_ContributeHomeFragment$HomeFragmentSubcomponent.Factory>() {
        @Override
        public FragmentBuildersModule_ContributeHomeFragment$HomeFragmentSubcomponent.Factory get() {
          return new HomeFragmentSubcomponentFactory(appComponent, homeActivitySubcomponentImpl);
        }
      };
      this.activitiesFragmentSubcomponentFactoryProvider = new Provider<FragmentBuildersModule_ContributeActivitiesFragment$ActivitiesFragmentSubcomponent.Factory>() {
        @Override
        public FragmentBuildersModule_ContributeActivitiesFragment$ActivitiesFragmentSubcomponent.Factory get() {
          return new ActivitiesFragmentSubcomponentFactory(appComponent, homeActivitySubcomponentImpl);
        }
      };
      this.goalsFragmentSubcomponentFactoryProvider = new Provider<FragmentBuildersModule_ContributeGoalsFragment$GoalsFragmentSubcomponent.Factory>() {
        @Override
        public FragmentBuildersModule_ContributeGoalsFragment$GoalsFragmentSubcomponent.Factory get() {
          return new GoalsFragmentSubcomponentFactory(appComponent, homeActivitySubcomponentImpl);
        }
      };
      this.trackFragmentSubcomponentFactoryProvider = new Provider<FragmentBuildersModule_ContributeTrackFragment$TrackFragmentSubcomponent.Factory>() {
        @Override
        public FragmentBuildersModule_ContributeTrackFragment$TrackFragmentSubcomponent.Factory get() {
          return new TrackFragmentSubcomponentFactory(appComponent, homeActivitySubcomponentImpl);
        }
      };
      this.feedFragmentSubcomponentFactoryProvider = new Provider<FragmentBuildersModule_ContributeFeedFragment$FeedFragmentSubcomponent.Factory>() {
        @Override
        public FragmentBuildersModule_ContributeFeedFragment$FeedFragmentSubcomponent.Factory get() {
          return new FeedFragmentSubcomponentFactory(appComponent, homeActivitySubcomponentImpl);
        }
      };
      this.troubleFragmentSubcomponentFactoryProvider = new Provider<FragmentBuildersModule_ContributeTroubleFragment$TroubleFragmentSubcomponent.Factory>() {
        @Override
        public FragmentBuildersModule_ContributeTroubleFragment$TroubleFragmentSubcomponent.Factory get() {
          return new TroubleFragmentSubcomponentFactory(appComponent, homeActivitySubcomponentImpl);
        }
      };
      this.webReportFragmentSubcomponentFactoryProvider = new Provider<FragmentBuildersModule_ContributeWebFragment$WebReportFragmentSubcomponent.Factory>() {
        @Override
        public FragmentBuildersModule_ContributeWebFragment$WebReportFragmentSubcomponent.Factory get() {
          return new WebReportFragmentSubcomponentFactory(appComponent, homeActivitySubcomponentImpl);
        }
      };
    }

    private HomeActivity injectHomeActivity(HomeActivity instance) {
      // The same cached ZaldeVikViewModelFactory that the fragments receive, so the activity and
      // its fragments draw view models through one factory object.
      HomeActivity_MembersInjector.injectViewModelFactory(instance, appComponent.zaldeVikViewModelFactoryProvider.get());
      // Installs this activity's own injector, built from the 15-entry map, so fragment classes
      // can be resolved through it.
      HomeActivity_MembersInjector.injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
      return instance;
    }

    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(
        ) {
      // Sized for 15 entries: the eight root providers, read through appComponent, followed by
      // this subcomponent's seven fragment providers. The raw casts bridge the concrete factory
      // types to AndroidInjector.Factory.
      return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(15).put(Deactivation.class, ((Provider) appComponent.deactivationSubcomponentFactoryProvider)).put(ClientApiService.class, ((Provider) appComponent.clientApiServiceSubcomponentFactoryProvider)).put(TimeLogManager.class, ((Provider) appComponent.timeLogManagerSubcomponentFactoryProvider)).put(SentryService.class, ((Provider) appComponent.sentryServiceSubcomponentFactoryProvider)).put(Cleanup.class, ((Provider) appComponent.cleanupSubcomponentFactoryProvider)).put(StatusBarService.class, ((Provider) appComponent.statusBarServiceSubcomponentFactoryProvider)).put(HomeActivity.class, ((Provider) appComponent.homeActivitySubcomponentFactoryProvider)).put(TroubleActivity.class, ((Provider) appComponent.troubleActivitySubcomponentFactoryProvider)).put(HomeFragment.class, ((Provider) homeFragmentSubcomponentFactoryProvider)).put(ActivitiesFragment.class, ((Provider) activitiesFragmentSubcomponentFactoryProvider)).put(GoalsFragment.class, ((Provider) goalsFragmentSubcomponentFactoryProvider)).put(TrackFragment.class, ((Provider) trackFragmentSubcomponentFactoryProvider)).put(FeedFragment.class, ((Provider) feedFragmentSubcomponentFactoryProvider)).put(TroubleFragment.class, ((Provider) troubleFragmentSubcomponentFactoryProvider)).put(WebReportFragment.class, ((Provider) webReportFragmentSubcomponentFactoryProvider)).build();
    }

    /**
     * Single entry point of this subcomponent. It fills the activity in place.
     */
    @Override
    public void inject(HomeActivity activity) {
      injectHomeActivity(activity);
    }

    /**
     * Creates HomeFragment subcomponents tied to this HomeActivity subcomponent. It is reached
     * through the activity's injector map.
     */
    public static final class HomeFragmentSubcomponentFactory implements FragmentBuildersModule_ContributeHomeFragment$HomeFragmentSubcomponent.Factory {
      private final DaggerAppComponent appComponent;

      private final HomeActivitySubcomponentImpl homeActivitySubcomponentImpl;

      private HomeFragmentSubcomponentFactory(DaggerAppComponent appComponent,
          HomeActivitySubcomponentImpl homeActivitySubcomponentImpl) {
        this.appComponent = appComponent;
        this.homeActivitySubcomponentImpl = homeActivitySubcomponentImpl;
      }

      @Override
      public FragmentBuildersModule_ContributeHomeFragment$HomeFragmentSubcomponent create(
          HomeFragment fragment) {
        // Rejects a null fragment before building the subcomponent.
        Preconditions.checkNotNull(fragment);
        return new HomeFragmentSubcomponentImpl(appComponent, homeActivitySubcomponentImpl, fragment);
      }
    }

    /**
     * Keeps references to both the root and the activity subcomponent. The only value it injects
     * comes from the root.
     */
    public static final class HomeFragmentSubcomponentImpl implements FragmentBuildersModule_ContributeHomeFragment$HomeFragmentSubcomponent {
      private final HomeFragmentSubcomponentImpl homeFragmentSubcomponentImpl = this;

      private final DaggerAppComponent appComponent;

      private final HomeActivitySubcomponentImpl homeActivitySubcomponentImpl;

      private HomeFragmentSubcomponentImpl(DaggerAppComponent appComponent,
          HomeActivitySubcomponentImpl homeActivitySubcomponentImpl,
          HomeFragment fragment) {
        this.appComponent = appComponent;
        this.homeActivitySubcomponentImpl = homeActivitySubcomponentImpl;


      }

      private HomeFragment injectHomeFragment(HomeFragment instance) {
        // The view-model factory is set through PerDayRefreshableFragment's injector, so the field
        // lives on that shared type, not on HomeFragment itself.
        PerDayRefreshableFragment_MembersInjector.injectViewModelFactory(instance, appComponent.zaldeVikViewModelFactoryProvider.get());
        return instance;
      }

      @Override
      public void inject(HomeFragment fragment) {
        injectHomeFragment(fragment);
      }
    }

    /**
     * Creates ActivitiesFragment subcomponents for a fragment hosted under this activity.
     */
    public static final class ActivitiesFragmentSubcomponentFactory implements FragmentBuildersModule_ContributeActivitiesFragment$ActivitiesFragmentSubcomponent.Factory {
      private final DaggerAppComponent appComponent;

      private final HomeActivitySubcomponentImpl homeActivitySubcomponentImpl;

      private ActivitiesFragmentSubcomponentFactory(DaggerAppComponent appComponent,
          HomeActivitySubcomponentImpl homeActivitySubcomponentImpl) {
        this.appComponent = appComponent;
        this.homeActivitySubcomponentImpl = homeActivitySubcomponentImpl;
      }

      @Override
      public FragmentBuildersModule_ContributeActivitiesFragment$ActivitiesFragmentSubcomponent create(
          ActivitiesFragment fragment) {
        // Rejects a null fragment before building the subcomponent.
        Preconditions.checkNotNull(fragment);
        return new ActivitiesFragmentSubcomponentImpl(appComponent, homeActivitySubcomponentImpl, fragment);
      }
    }

    public static final class ActivitiesFragmentSubcomponentImpl implements FragmentBuildersModule_ContributeActivitiesFragment$ActivitiesFragmentSubcomponent {
      private final ActivitiesFragmentSubcomponentImpl activitiesFragmentSubcomponentImpl = this;

      private final DaggerAppComponent appComponent;

      private final HomeActivitySubcomponentImpl homeActivitySubcomponentImpl;

      private ActivitiesFragmentSubcomponentImpl(DaggerAppComponent appComponent,
          HomeActivitySubcomponentImpl homeActivitySubcomponentImpl,
          ActivitiesFragment fragment) {
        this.appComponent = appComponent;
        this.homeActivitySubcomponentImpl = homeActivitySubcomponentImpl;


      }

      private ActivitiesFragment injectActivitiesFragment(ActivitiesFragment instance) {
        // Like the home fragment, this sets only the shared view-model factory through the
        // PerDayRefreshableFragment injector.
        PerDayRefreshableFragment_MembersInjector.injectViewModelFactory(instance, appComponent.zaldeVikViewModelFactoryProvider.get());
        return instance;
      }

      @Override
      public void inject(ActivitiesFragment fragment) {
        injectActivitiesFragment(fragment);
      }
    }

    /**
     * Creates GoalsFragment subcomponents bound to this activity subcomponent.
     */
    public static final class GoalsFragmentSubcomponentFactory implements FragmentBuildersModule_ContributeGoalsFragment$GoalsFragmentSubcomponent.Factory {
      private final DaggerAppComponent appComponent;

      private final HomeActivitySubcomponentImpl homeActivitySubcomponentImpl;

      private GoalsFragmentSubcomponentFactory(DaggerAppComponent appComponent,
          HomeActivitySubcomponentImpl homeActivitySubcomponentImpl) {
        this.appComponent = appComponent;
        this.homeActivitySubcomponentImpl = homeActivitySubcomponentImpl;
      }

      @Override
      public FragmentBuildersModule_ContributeGoalsFragment$GoalsFragmentSubcomponent create(
          GoalsFragment fragment) {
        // Rejects a null fragment before building the subcomponent.
        Preconditions.checkNotNull(fragment);
        return new GoalsFragmentSubcomponentImpl(appComponent, homeActivitySubcomponentImpl, fragment);
      }
    }

    public static final class GoalsFragmentSubcomponentImpl implements FragmentBuildersModule_ContributeGoalsFragment$GoalsFragmentSubcomponent {
      private final GoalsFragmentSubcomponentImpl goalsFragmentSubcomponentImpl = this;

      private final DaggerAppComponent appComponent;

      private final HomeActivitySubcomponentImpl homeActivitySubcomponentImpl;

      private GoalsFragmentSubcomponentImpl(DaggerAppComponent appComponent,
          HomeActivitySubcomponentImpl homeActivitySubcomponentImpl,
          GoalsFragment fragment) {
        this.appComponent = appComponent;
        this.homeActivitySubcomponentImpl = homeActivitySubcomponentImpl;


      }

      private GoalsFragment injectGoalsFragment(GoalsFragment instance) {
        // Sets only the shared view-model factory, through the PerDayRefreshableFragment injector.
        PerDayRefreshableFragment_MembersInjector.injectViewModelFactory(instance, appComponent.zaldeVikViewModelFactoryProvider.get());
        return instance;
      }

      @Override
      public void inject(GoalsFragment fragment) {
        injectGoalsFragment(fragment);
      }
    }

    /**
     * Creates TrackFragment subcomponents bound to this activity subcomponent.
     */
    public static final class TrackFragmentSubcomponentFactory implements FragmentBuildersModule_ContributeTrackFragment$TrackFragmentSubcomponent.Factory {
      private final DaggerAppComponent appComponent;

      private final HomeActivitySubcomponentImpl homeActivitySubcomponentImpl;

      private TrackFragmentSubcomponentFactory(DaggerAppComponent appComponent,
          HomeActivitySubcomponentImpl homeActivitySubcomponentImpl) {
        this.appComponent = appComponent;
        this.homeActivitySubcomponentImpl = homeActivitySubcomponentImpl;
      }

      @Override
      public FragmentBuildersModule_ContributeTrackFragment$TrackFragmentSubcomponent create(
          TrackFragment fragment) {
        // Rejects a null fragment before building the subcomponent.
        Preconditions.checkNotNull(fragment);
        return new TrackFragmentSubcomponentImpl(appComponent, homeActivitySubcomponentImpl, fragment);
      }
    }

    public static final class TrackFragmentSubcomponentImpl implements FragmentBuildersModule_ContributeTrackFragment$TrackFragmentSubcomponent {
      private final TrackFragmentSubcomponentImpl trackFragmentSubcomponentImpl = this;

      private final DaggerAppComponent appComponent;

      private final HomeActivitySubcomponentImpl homeActivitySubcomponentImpl;

      private TrackFragmentSubcomponentImpl(DaggerAppComponent appComponent,
          HomeActivitySubcomponentImpl homeActivitySubcomponentImpl,
          TrackFragment fragment) {
        this.appComponent = appComponent;
        this.homeActivitySubcomponentImpl = homeActivitySubcomponentImpl;


      }

      private TrackFragment injectTrackFragment(TrackFragment instance) {
        // The track fragment gets no view-model factory. It receives the cached logged-event DAO
        // and the shared executors directly.
        TrackFragment_MembersInjector.injectEventDao(instance, appComponent.provideLoggedEventDaoProvider.get());
        TrackFragment_MembersInjector.injectExecutor(instance, appComponent.appExecutorsProvider.get());
        return instance;
      }

      @Override
      public void inject(TrackFragment fragment) {
        injectTrackFragment(fragment);
      }
    }

    /**
     * Creates FeedFragment subcomponents bound to this activity subcomponent.
     */
    public static final class FeedFragmentSubcomponentFactory implements FragmentBuildersModule_ContributeFeedFragment$FeedFragmentSubcomponent.Factory {
      private final DaggerAppComponent appComponent;

      private final HomeActivitySubcomponentImpl homeActivitySubcomponentImpl;

      private FeedFragmentSubcomponentFactory(DaggerAppComponent appComponent,
          HomeActivitySubcomponentImpl homeActivitySubcomponentImpl) {
        this.appComponent = appComponent;
        this.homeActivitySubcomponentImpl = homeActivitySubcomponentImpl;
      }

      @Override
      public FragmentBuildersModule_ContributeFeedFragment$FeedFragmentSubcomponent create(
          FeedFragment fragment) {
        // Rejects a null fragment before building the subcomponent.
        Preconditions.checkNotNull(fragment);
        return new FeedFragmentSubcomponentImpl(appComponent, homeActivitySubcomponentImpl, fragment);
      }
    }

    public static final class FeedFragmentSubcomponentImpl implements FragmentBuildersModule_ContributeFeedFragment$FeedFragmentSubcomponent {
      private final FeedFragmentSubcomponentImpl feedFragmentSubcomponentImpl = this;

      private final DaggerAppComponent appComponent;

      private final HomeActivitySubcomponentImpl homeActivitySubcomponentImpl;

      private FeedFragmentSubcomponentImpl(DaggerAppComponent appComponent,
          HomeActivitySubcomponentImpl homeActivitySubcomponentImpl,
          FeedFragment fragment) {
        this.appComponent = appComponent;
        this.homeActivitySubcomponentImpl = homeActivitySubcomponentImpl;


      }

      private FeedFragment injectFeedFragment(FeedFragment instance) {
        // Sets only the shared view-model factory, through the PerDayRefreshableFragment injector.
        PerDayRefreshableFragment_MembersInjector.injectViewModelFactory(instance, appComponent.zaldeVikViewModelFactoryProvider.get());
        return instance;
      }

      @Override
      public void inject(FeedFragment fragment) {
        injectFeedFragment(fragment);
      }
    }

    /**
     * Creates TroubleFragment subcomponents bound to this activity subcomponent.
     */
    public static final class TroubleFragmentSubcomponentFactory implements FragmentBuildersModule_ContributeTroubleFragment$TroubleFragmentSubcomponent.Factory {
      private final DaggerAppComponent appComponent;

      private final HomeActivitySubcomponentImpl homeActivitySubcomponentImpl;

      private TroubleFragmentSubcomponentFactory(DaggerAppComponent appComponent,
          HomeActivitySubcomponentImpl homeActivitySubcomponentImpl) {
        this.appComponent = appComponent;
        this.homeActivitySubcomponentImpl = homeActivitySubcomponentImpl;
      }

      @Override
      public FragmentBuildersModule_ContributeTroubleFragment$TroubleFragmentSubcomponent create(
          TroubleFragment fragment) {
        // Rejects a null fragment before building the subcomponent.
        Preconditions.checkNotNull(fragment);
        return new TroubleFragmentSubcomponentImpl(appComponent, homeActivitySubcomponentImpl, fragment);
      }
    }

    public static final class TroubleFragmentSubcomponentImpl implements FragmentBuildersModule_ContributeTroubleFragment$TroubleFragmentSubcomponent {
      private final TroubleFragmentSubcomponentImpl troubleFragmentSubcomponentImpl = this;

      private final DaggerAppComponent appComponent;

      private final HomeActivitySubcomponentImpl homeActivitySubcomponentImpl;

      private TroubleFragmentSubcomponentImpl(DaggerAppComponent appComponent,
          HomeActivitySubcomponentImpl homeActivitySubcomponentImpl,
          TroubleFragment fragment) {
        this.appComponent = appComponent;
        this.homeActivitySubcomponentImpl = homeActivitySubcomponentImpl;


      }

      private TroubleFragment injectTroubleFragment(TroubleFragment instance) {
        // Sets three AppDb DAOs and the executors, the same cached objects that TimeLogManager and
        // Cleanup use. Data written by those services can therefore be read here through the same
        // DAO instances.
        TroubleFragment_MembersInjector.injectEventDao(instance, appComponent.provideLoggedEventDaoProvider.get());
        TroubleFragment_MembersInjector.injectTimeLogDao(instance, appComponent.provideTimeLogDaoProvider.get());
        TroubleFragment_MembersInjector.injectScanningPauseDao(instance, appComponent.provideScanningPauseDaoProvider.get());
        TroubleFragment_MembersInjector.injectExecutor(instance, appComponent.appExecutorsProvider.get());
        return instance;
      }

      @Override
      public void inject(TroubleFragment fragment) {
        injectTroubleFragment(fragment);
      }
    }

    /**
     * Creates WebReportFragment subcomponents. It stays in the map so that injecting this fragment
     * through the activity's injector resolves.
     */
    public static final class WebReportFragmentSubcomponentFactory implements FragmentBuildersModule_ContributeWebFragment$WebReportFragmentSubcomponent.Factory {
      private final DaggerAppComponent appComponent;

      private final HomeActivitySubcomponentImpl homeActivitySubcomponentImpl;

      private WebReportFragmentSubcomponentFactory(DaggerAppComponent appComponent,
          HomeActivitySubcomponentImpl homeActivitySubcomponentImpl) {
        this.appComponent = appComponent;
        this.homeActivitySubcomponentImpl = homeActivitySubcomponentImpl;
      }

      @Override
      public FragmentBuildersModule_ContributeWebFragment$WebReportFragmentSubcomponent create(
          WebReportFragment fragment) {
        // Rejects a null fragment before building the subcomponent.
        Preconditions.checkNotNull(fragment);
        return new WebReportFragmentSubcomponentImpl(appComponent, homeActivitySubcomponentImpl, fragment);
      }
    }

    public static final class WebReportFragmentSubcomponentImpl implements FragmentBuildersModule_ContributeWebFragment$WebReportFragmentSubcomponent {
      private final WebReportFragmentSubcomponentImpl webReportFragmentSubcomponentImpl = this;

      private final DaggerAppComponent appComponent;

      private final HomeActivitySubcomponentImpl homeActivitySubcomponentImpl;

      private WebReportFragmentSubcomponentImpl(DaggerAppComponent appComponent,
          HomeActivitySubcomponentImpl homeActivitySubcomponentImpl,
          WebReportFragment fragment) {
        this.appComponent = appComponent;
        this.homeActivitySubcomponentImpl = homeActivitySubcomponentImpl;


      }

      /**
       * The body is empty, so inject leaves the fragment unchanged.
       */
      @Override
      public void inject(WebReportFragment fragment) {
      }
    }
  }

  /**
   * Per-activity scope for TroubleActivity. It has the same 15-entry map layout as the home
   * activity scope, but the activity itself receives only its dispatching injector.
   */
  public static final class TroubleActivitySubcomponentImpl implements MainActivityModule_ContributeTroubleActivity$TroubleActivitySubcomponent {
    /**
     * Self reference that the anonymous providers in initialize() pass to each fragment factory.
     */
    private final TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl = this;

    private final DaggerAppComponent appComponent;

    /**
     * This field and the six after it are the fragment factory providers for this activity. Each
     * get() returns a new factory bound to this subcomponent.
     */
    private Provider<FragmentBuildersModule_ContributeHomeFragment$HomeFragmentSubcomponent.Factory> homeFragmentSubcomponentFactoryProvider;

    private Provider<FragmentBuildersModule_ContributeActivitiesFragment$ActivitiesFragmentSubcomponent.Factory> activitiesFragmentSubcomponentFactoryProvider;

    private Provider<FragmentBuildersModule_ContributeGoalsFragment$GoalsFragmentSubcomponent.Factory> goalsFragmentSubcomponentFactoryProvider;

    private Provider<FragmentBuildersModule_ContributeTrackFragment$TrackFragmentSubcomponent.Factory> trackFragmentSubcomponentFactoryProvider;

    private Provider<FragmentBuildersModule_ContributeFeedFragment$FeedFragmentSubcomponent.Factory> feedFragmentSubcomponentFactoryProvider;

    private Provider<FragmentBuildersModule_ContributeTroubleFragment$TroubleFragmentSubcomponent.Factory> troubleFragmentSubcomponentFactoryProvider;

    private Provider<FragmentBuildersModule_ContributeWebFragment$WebReportFragmentSubcomponent.Factory> webReportFragmentSubcomponentFactoryProvider;

    private TroubleActivitySubcomponentImpl(DaggerAppComponent appComponent,
        TroubleActivity activity) {
      this.appComponent = appComponent;

      // Runs in the constructor, so all seven fragment providers are set before any injection.
      initialize(activity);

    }

    /**
     * Builds a fresh injector from this subcomponent's 15-entry map on each call.
     */
    private DispatchingAndroidInjector<Object> dispatchingAndroidInjectorOfObject() {
      return DispatchingAndroidInjector_Factory.newInstance(mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
    }

    /**
     * Same wiring as the home activity scope. The nested factory and impl classes share names with
     * those in HomeActivitySubcomponentImpl but are distinct types nested in this class.
     */
    private void initialize(final TroubleActivity activity) {
      this.homeFragmentSubcomponentFactoryProvider = new Provider<FragmentBuildersModule_ContributeHomeFragment$HomeFragmentSubcomponent.Factory>() {
        @Override
        public FragmentBuildersModule_ContributeHomeFragment$HomeFragmentSubcomponent.Factory get() {
          return new HomeFragmentSubcomponentFactory(appComponent, troubleActivitySubcomponentImpl);
        }
      };
      this.activitiesFragmentSubcomponentFactoryProvider = new Provider<FragmentBuildersModule_ContributeActivitiesFragment$ActivitiesFragmentSubcomponent.Factory>() {
        @Override
        public FragmentBuildersModule_ContributeActivitiesFragment$ActivitiesFragmentSubcomponent.Factory get() {
          return new ActivitiesFragmentSubcomponentFactory(appComponent, troubleActivitySubcomponentImpl);
        }
      };
      this.goalsFragmentSubcomponentFactoryProvider = new Provider<FragmentBuildersModule_ContributeGoalsFragment$GoalsFragmentSubcomponent.Factory>() {
        @Override
        public FragmentBuildersModule_ContributeGoalsFragment$GoalsFragmentSubcomponent.Factory get() {
          return new GoalsFragmentSubcomponentFactory(appComponent, troubleActivitySubcomponentImpl);
        }
      };
      this.trackFragmentSubcomponentFactoryProvider = new Provider<FragmentBuildersModule_ContributeTrackFragment$TrackFragmentSubcomponent.Factory>() {
        @Override
        public FragmentBuildersModule_ContributeTrackFragment$TrackFragmentSubcomponent.Factory get() {
          return new TrackFragmentSubcomponentFactory(appComponent, troubleActivitySubcomponentImpl);
        }
      };
      this.feedFragmentSubcomponentFactoryProvider = new Provider<FragmentBuildersModule_ContributeFeedFragment$FeedFragmentSubcomponent.Factory>() {
        @Override
        public FragmentBuildersModule_ContributeFeedFragment$FeedFragmentSubcomponent.Factory get() {
          return new FeedFragmentSubcomponentFactory(appComponent, troubleActivitySubcomponentImpl);
        }
      };
      this.troubleFragmentSubcomponentFactoryProvider = new Provider<FragmentBuildersModule_ContributeTroubleFragment$TroubleFragmentSubcomponent.Factory>() {
        @Override
        public FragmentBuildersModule_ContributeTroubleFragment$TroubleFragmentSubcomponent.Factory get() {
          return new TroubleFragmentSubcomponentFactory(appComponent, troubleActivitySubcomponentImpl);
        }
      };
      this.webReportFragmentSubcomponentFactoryProvider = new Provider<FragmentBuildersModule_ContributeWebFragment$WebReportFragmentSubcomponent.Factory>() {
        @Override
        public FragmentBuildersModule_ContributeWebFragment$WebReportFragmentSubcomponent.Factory get() {
          return new WebReportFragmentSubcomponentFactory(appComponent, troubleActivitySubcomponentImpl);
        }
      };
    }

    /**
     * No view-model factory is injected into TroubleActivity. Its fragments still receive the
     * cached one through their own subcomponents.
     */
    private TroubleActivity injectTroubleActivity(TroubleActivity instance) {
      TroubleActivity_MembersInjector.injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
      return instance;
    }

    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(
        ) {
      // Same 15 keys in the same order as the home activity map. The first eight providers come
      // from the root, and the last seven are this subcomponent's fragment providers.
      return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(15).put(Deactivation.class, ((Provider) appComponent.deactivationSubcomponentFactoryProvider)).put(ClientApiService.class, ((Provider) appComponent.clientApiServiceSubcomponentFactoryProvider)).put(TimeLogManager.class, ((Provider) appComponent.timeLogManagerSubcomponentFactoryProvider)).put(SentryService.class, ((Provider) appComponent.sentryServiceSubcomponentFactoryProvider)).put(Cleanup.class, ((Provider) appComponent.cleanupSubcomponentFactoryProvider)).put(StatusBarService.class, ((Provider) appComponent.statusBarServiceSubcomponentFactoryProvider)).put(HomeActivity.class, ((Provider) appComponent.homeActivitySubcomponentFactoryProvider)).put(TroubleActivity.class, ((Provider) appComponent.troubleActivitySubcomponentFactoryProvider)).put(HomeFragment.class, ((Provider) homeFragmentSubcomponentFactoryProvider)).put(ActivitiesFragment.class, ((Provider) activitiesFragmentSubcomponentFactoryProvider)).put(GoalsFragment.class, ((Provider) goalsFragmentSubcomponentFactoryProvider)).put(TrackFragment.class, ((Provider) trackFragmentSubcomponentFactoryProvider)).put(FeedFragment.class, ((Provider) feedFragmentSubcomponentFactoryProvider)).put(TroubleFragment.class, ((Provider) troubleFragmentSubcomponentFactoryProvider)).put(WebReportFragment.class, ((Provider) webReportFragmentSubcomponentFactoryProvider)).build();
    }

    /**
     * Single entry point of this subcomponent. It fills the activity in place.
     */
    @Override
    public void inject(TroubleActivity activity) {
      injectTroubleActivity(activity);
    }

    /**
     * Creates HomeFragment subcomponents bound to the trouble activity scope.
     */
    public static final class HomeFragmentSubcomponentFactory implements FragmentBuildersModule_ContributeHomeFragment$HomeFragmentSubcomponent.Factory {
      private final DaggerAppComponent appComponent;

      private final TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl;

      private HomeFragmentSubcomponentFactory(DaggerAppComponent appComponent,
          TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl) {
        this.appComponent = appComponent;
        this.troubleActivitySubcomponentImpl = troubleActivitySubcomponentImpl;
      }

      @Override
      public FragmentBuildersModule_ContributeHomeFragment$HomeFragmentSubcomponent create(
          HomeFragment fragment) {
        // Rejects a null fragment before building the subcomponent.
        Preconditions.checkNotNull(fragment);
        return new HomeFragmentSubcomponentImpl(appComponent, troubleActivitySubcomponentImpl, fragment);
      }
    }

    public static final class HomeFragmentSubcomponentImpl implements FragmentBuildersModule_ContributeHomeFragment$HomeFragmentSubcomponent {
      private final HomeFragmentSubcomponentImpl homeFragmentSubcomponentImpl = this;

      private final DaggerAppComponent appComponent;

      private final TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl;

      private HomeFragmentSubcomponentImpl(DaggerAppComponent appComponent,
          TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl,
          HomeFragment fragment) {
        this.appComponent = appComponent;
        this.troubleActivitySubcomponentImpl = troubleActivitySubcomponentImpl;


      }

      private HomeFragment injectHomeFragment(HomeFragment instance) {
        // The home fragment gets the same cached view-model factory whichever activity it is
        // hosted in.
        PerDayRefreshableFragment_MembersInjector.injectViewModelFactory(instance, appComponent.zaldeVikViewModelFactoryProvider.get());
        return instance;
      }

      @Override
      public void inject(HomeFragment fragment) {
        injectHomeFragment(fragment);
      }
    }

    /**
     * Creates ActivitiesFragment subcomponents bound to the trouble activity scope.
     */
    public static final class ActivitiesFragmentSubcomponentFactory implements FragmentBuildersModule_ContributeActivitiesFragment$ActivitiesFragmentSubcomponent.Factory {
      private final DaggerAppComponent appComponent;

      private final TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl;

      private ActivitiesFragmentSubcomponentFactory(DaggerAppComponent appComponent,
          TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl) {
        this.appComponent = appComponent;
        this.troubleActivitySubcomponentImpl = troubleActivitySubcomponentImpl;
      }

      @Override
      public FragmentBuildersModule_ContributeActivitiesFragment$ActivitiesFragmentSubcomponent create(
          ActivitiesFragment fragment) {
        // Rejects a null fragment before building the subcomponent.
        Preconditions.checkNotNull(fragment);
        return new ActivitiesFragmentSubcomponentImpl(appComponent, troubleActivitySubcomponentImpl, fragment);
      }
    }

    public static final class ActivitiesFragmentSubcomponentImpl implements FragmentBuildersModule_ContributeActivitiesFragment$ActivitiesFragmentSubcomponent {
      private final ActivitiesFragmentSubcomponentImpl activitiesFragmentSubcomponentImpl = this;

      private final DaggerAppComponent appComponent;

      private final TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl;

      private ActivitiesFragmentSubcomponentImpl(DaggerAppComponent appComponent,
          TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl,
          ActivitiesFragment fragment) {
        this.appComponent = appComponent;
        this.troubleActivitySubcomponentImpl = troubleActivitySubcomponentImpl;


      }

      private ActivitiesFragment injectActivitiesFragment(ActivitiesFragment instance) {
        // Sets only the shared view-model factory, through the PerDayRefreshableFragment injector.
        PerDayRefreshableFragment_MembersInjector.injectViewModelFactory(instance, appComponent.zaldeVikViewModelFactoryProvider.get());
        return instance;
      }

      @Override
      public void inject(ActivitiesFragment fragment) {
        injectActivitiesFragment(fragment);
      }
    }

    /**
     * Creates GoalsFragment subcomponents bound to the trouble activity scope.
     */
    public static final class GoalsFragmentSubcomponentFactory implements FragmentBuildersModule_ContributeGoalsFragment$GoalsFragmentSubcomponent.Factory {
      private final DaggerAppComponent appComponent;

      private final TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl;

      private GoalsFragmentSubcomponentFactory(DaggerAppComponent appComponent,
          TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl) {
        this.appComponent = appComponent;
        this.troubleActivitySubcomponentImpl = troubleActivitySubcomponentImpl;
      }

      @Override
      public FragmentBuildersModule_ContributeGoalsFragment$GoalsFragmentSubcomponent create(
          GoalsFragment fragment) {
        // Rejects a null fragment before building the subcomponent.
        Preconditions.checkNotNull(fragment);
        return new GoalsFragmentSubcomponentImpl(appComponent, troubleActivitySubcomponentImpl, fragment);
      }
    }

    public static final class GoalsFragmentSubcomponentImpl implements FragmentBuildersModule_ContributeGoalsFragment$GoalsFragmentSubcomponent {
      private final GoalsFragmentSubcomponentImpl goalsFragmentSubcomponentImpl = this;

      private final DaggerAppComponent appComponent;

      private final TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl;

      private GoalsFragmentSubcomponentImpl(DaggerAppComponent appComponent,
          TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl,
          GoalsFragment fragment) {
        this.appComponent = appComponent;
        this.troubleActivitySubcomponentImpl = troubleActivitySubcomponentImpl;


      }

      private GoalsFragment injectGoalsFragment(GoalsFragment instance) {
        // Sets only the shared view-model factory, through the PerDayRefreshableFragment injector.
        PerDayRefreshableFragment_MembersInjector.injectViewModelFactory(instance, appComponent.zaldeVikViewModelFactoryProvider.get());
        return instance;
      }

      @Override
      public void inject(GoalsFragment fragment) {
        injectGoalsFragment(fragment);
      }
    }

    /**
     * Creates TrackFragment subcomponents bound to the trouble activity scope.
     */
    public static final class TrackFragmentSubcomponentFactory implements FragmentBuildersModule_ContributeTrackFragment$TrackFragmentSubcomponent.Factory {
      private final DaggerAppComponent appComponent;

      private final TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl;

      private TrackFragmentSubcomponentFactory(DaggerAppComponent appComponent,
          TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl) {
        this.appComponent = appComponent;
        this.troubleActivitySubcomponentImpl = troubleActivitySubcomponentImpl;
      }

      @Override
      public FragmentBuildersModule_ContributeTrackFragment$TrackFragmentSubcomponent create(
          TrackFragment fragment) {
        // Rejects a null fragment before building the subcomponent.
        Preconditions.checkNotNull(fragment);
        return new TrackFragmentSubcomponentImpl(appComponent, troubleActivitySubcomponentImpl, fragment);
      }
    }

    public static final class TrackFragmentSubcomponentImpl implements FragmentBuildersModule_ContributeTrackFragment$TrackFragmentSubcomponent {
      private final TrackFragmentSubcomponentImpl trackFragmentSubcomponentImpl = this;

      private final DaggerAppComponent appComponent;

      private final TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl;

      private TrackFragmentSubcomponentImpl(DaggerAppComponent appComponent,
          TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl,
          TrackFragment fragment) {
        this.appComponent = appComponent;
        this.troubleActivitySubcomponentImpl = troubleActivitySubcomponentImpl;


      }

      private TrackFragment injectTrackFragment(TrackFragment instance) {
        // Sets the same cached logged-event DAO and executors as the home activity version.
        TrackFragment_MembersInjector.injectEventDao(instance, appComponent.provideLoggedEventDaoProvider.get());
        TrackFragment_MembersInjector.injectExecutor(instance, appComponent.appExecutorsProvider.get());
        return instance;
      }

      @Override
      public void inject(TrackFragment fragment) {
        injectTrackFragment(fragment);
      }
    }

    /**
     * Creates FeedFragment subcomponents bound to the trouble activity scope.
     */
    public static final class FeedFragmentSubcomponentFactory implements FragmentBuildersModule_ContributeFeedFragment$FeedFragmentSubcomponent.Factory {
      private final DaggerAppComponent appComponent;

      private final TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl;

      private FeedFragmentSubcomponentFactory(DaggerAppComponent appComponent,
          TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl) {
        this.appComponent = appComponent;
        this.troubleActivitySubcomponentImpl = troubleActivitySubcomponentImpl;
      }

      @Override
      public FragmentBuildersModule_ContributeFeedFragment$FeedFragmentSubcomponent create(
          FeedFragment fragment) {
        // Rejects a null fragment before building the subcomponent.
        Preconditions.checkNotNull(fragment);
        return new FeedFragmentSubcomponentImpl(appComponent, troubleActivitySubcomponentImpl, fragment);
      }
    }

    public static final class FeedFragmentSubcomponentImpl implements FragmentBuildersModule_ContributeFeedFragment$FeedFragmentSubcomponent {
      private final FeedFragmentSubcomponentImpl feedFragmentSubcomponentImpl = this;

      private final DaggerAppComponent appComponent;

      private final TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl;

      private FeedFragmentSubcomponentImpl(DaggerAppComponent appComponent,
          TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl,
          FeedFragment fragment) {
        this.appComponent = appComponent;
        this.troubleActivitySubcomponentImpl = troubleActivitySubcomponentImpl;


      }

      private FeedFragment injectFeedFragment(FeedFragment instance) {
        // Sets only the shared view-model factory, through the PerDayRefreshableFragment injector.
        PerDayRefreshableFragment_MembersInjector.injectViewModelFactory(instance, appComponent.zaldeVikViewModelFactoryProvider.get());
        return instance;
      }

      @Override
      public void inject(FeedFragment fragment) {
        injectFeedFragment(fragment);
      }
    }

    /**
     * Creates TroubleFragment subcomponents bound to the trouble activity scope.
     */
    public static final class TroubleFragmentSubcomponentFactory implements FragmentBuildersModule_ContributeTroubleFragment$TroubleFragmentSubcomponent.Factory {
      private final DaggerAppComponent appComponent;

      private final TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl;

      private TroubleFragmentSubcomponentFactory(DaggerAppComponent appComponent,
          TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl) {
        this.appComponent = appComponent;
        this.troubleActivitySubcomponentImpl = troubleActivitySubcomponentImpl;
      }

      @Override
      public FragmentBuildersModule_ContributeTroubleFragment$TroubleFragmentSubcomponent create(
          TroubleFragment fragment) {
        // Rejects a null fragment before building the subcomponent.
        Preconditions.checkNotNull(fragment);
        return new TroubleFragmentSubcomponentImpl(appComponent, troubleActivitySubcomponentImpl, fragment);
      }
    }

    public static final class TroubleFragmentSubcomponentImpl implements FragmentBuildersModule_ContributeTroubleFragment$TroubleFragmentSubcomponent {
      private final TroubleFragmentSubcomponentImpl troubleFragmentSubcomponentImpl = this;

      private final DaggerAppComponent appComponent;

      private final TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl;

      private TroubleFragmentSubcomponentImpl(DaggerAppComponent appComponent,
          TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl,
          TroubleFragment fragment) {
        this.appComponent = appComponent;
        this.troubleActivitySubcomponentImpl = troubleActivitySubcomponentImpl;


      }

      private TroubleFragment injectTroubleFragment(TroubleFragment instance) {
        // Sets the same four cached objects as the home activity version: the logged-event,
        // time-log and scanning-pause DAOs, and the executors.
        TroubleFragment_MembersInjector.injectEventDao(instance, appComponent.provideLoggedEventDaoProvider.get());
        TroubleFragment_MembersInjector.injectTimeLogDao(instance, appComponent.provideTimeLogDaoProvider.get());
        TroubleFragment_MembersInjector.injectScanningPauseDao(instance, appComponent.provideScanningPauseDaoProvider.get());
        TroubleFragment_MembersInjector.injectExecutor(instance, appComponent.appExecutorsProvider.get());
        return instance;
      }

      @Override
      public void inject(TroubleFragment fragment) {
        injectTroubleFragment(fragment);
      }
    }

    /**
     * Creates WebReportFragment subcomponents bound to the trouble activity scope, so this
     * fragment's class resolves in the injector map.
     */
    public static final class WebReportFragmentSubcomponentFactory implements FragmentBuildersModule_ContributeWebFragment$WebReportFragmentSubcomponent.Factory {
      private final DaggerAppComponent appComponent;

      private final TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl;

      private WebReportFragmentSubcomponentFactory(DaggerAppComponent appComponent,
          TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl) {
        this.appComponent = appComponent;
        this.troubleActivitySubcomponentImpl = troubleActivitySubcomponentImpl;
      }

      @Override
      public FragmentBuildersModule_ContributeWebFragment$WebReportFragmentSubcomponent create(
          WebReportFragment fragment) {
        // Rejects a null fragment before building the subcomponent.
        Preconditions.checkNotNull(fragment);
        return new WebReportFragmentSubcomponentImpl(appComponent, troubleActivitySubcomponentImpl, fragment);
      }
    }

    public static final class WebReportFragmentSubcomponentImpl implements FragmentBuildersModule_ContributeWebFragment$WebReportFragmentSubcomponent {
      private final WebReportFragmentSubcomponentImpl webReportFragmentSubcomponentImpl = this;

      private final DaggerAppComponent appComponent;

      private final TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl;

      private WebReportFragmentSubcomponentImpl(DaggerAppComponent appComponent,
          TroubleActivitySubcomponentImpl troubleActivitySubcomponentImpl,
          WebReportFragment fragment) {
        this.appComponent = appComponent;
        this.troubleActivitySubcomponentImpl = troubleActivitySubcomponentImpl;


      }

      /**
       * The body is empty, so inject leaves the fragment unchanged.
       */
      @Override
      public void inject(WebReportFragment fragment) {
      }
    }
  }
}
