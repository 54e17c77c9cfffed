/*
 * Builds the object graph for the measurement code. The constructor creates one provider per
 * dependency and hands it to the factories that need it, so objects are later produced by calling
 * get() on these providers. Most providers are wrapped by ProviderFactory.provider, one is wrapped
 * by SingleProviderFactory.provider, and several modules serve as providers directly. The
 * assignments follow the dependencies: each factory receives providers already built above it, and
 * a field read before its assignment would pass null. After construction, getExecutor resolves the
 * executor provider and builder creates an AppComponentBuilder around this instance.
 */
package app.measurement.internal;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import app.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.util.Clock;

public final class AppComponent extends ComponentBase {
    /**
     * The constructor assigns every provider field exactly once; the fields are public and not
     * final.
     */
    public Provider<Executor> executorProvider;
    public Provider<ThreadFactory> threadFactoryProvider;
    public Provider<ScheduledExecutorService> scheduledExecutorProvider;
    public Provider<TaskExecutor> taskExecutorProvider;
    /**
     * Of the six constructor arguments, only bridgeModule and appModule are kept in fields;
     * configModule, trackingModule and eventModule are used only while wiring the providers below.
     */
    public final BridgeModule bridgeModule;
    public Provider<Clock> clockProvider;
    public Provider<RequestRegistry> requestRegistryProvider;
    public Provider<RequestTracker> requestTrackerProvider;
    public Provider<Context> contextProvider;
    public Provider<AppInfo> appInfoProvider;
    public Provider<EventQueue<EventKey, EventHandler>> eventQueueProvider;
    public Provider<Cache> cacheProvider;
    public Provider<WeakReference<Context>> weakContextProvider;
    public Provider<String> packageNameProvider;
    public Provider<String> appIdProvider;
    public Provider<MetaData> metaDataProvider;
    public Provider<Settings> settingsProvider;
    public Provider<SettingsReader> settingsReaderProvider;
    public Provider<EventLogger> eventLoggerProvider;
    public Provider<Tracker> trackerProvider;
    public Provider<RequestHandler> requestHandlerProvider;
    public Provider<MeasurementService> measurementServiceProvider;
    public Provider<ComponentBase> componentProvider;
    public Provider<Dispatcher> dispatcherProvider;
    public Provider<AdvertisingIdClient> advertisingIdClientProvider;
    public Provider<ClientLoader> clientLoaderProvider;
    public Provider<PendingResult<ClientInfo>> clientInfoProvider;
    public Provider<Preferences> preferencesProvider;
    public Provider startupTaskProvider;
    public Provider<Signals> signalsProvider;
    public Provider<DeviceInfo> deviceInfoProvider;
    public Provider<Throttle> throttleProvider;
    public Provider<TaskExecutor> secondaryExecutorProvider;
    public Provider appSignalSourceProvider;
    public Provider<CachedValue<AppSignal>> appSignalProvider;
    public Provider<DeviceSignalReader> deviceSignalReaderProvider;
    public Provider<CachedValue<DeviceSignal>> deviceSignalProvider;
    public Provider<SessionTimer> sessionTimerProvider;
    public Provider<ComponentHolder> componentHolderProvider;
    public Provider<AppState> appStateProvider;
    public Provider<HashMap<String, RegistryEntry>> entryMapProvider;
    public Provider<Counter> counterProvider;
    public Provider<SettingsLoader> settingsLoaderProvider;
    public Provider<EventQueue<EventKey, EventListener>> listenerQueueProvider;
    public Provider<BridgeDelegate> bridgeDelegateProvider;
    public Provider<ConfigStore> configStoreProvider;
    public Provider<BridgeHandler> bridgeHandlerProvider;
    public Provider<TimerService> timerServiceProvider;
    public Provider<EventBuffer> eventBufferProvider;
    public Provider<EventFilter> eventFilterProvider;
    public Provider<ContextInfo> contextInfoProvider;
    public final AppModule appModule;

    public AppComponent(AppModule appModule, BridgeModule bridgeModule, ConfigModule configModule, TrackingModule trackingModule, EventModule eventModule, ModuleMarker marker) {
        this.bridgeModule = bridgeModule;
        this.appModule = appModule;
        // The executor provider is built first because getExecutor, the event logger factory and
        // the client loader factory all draw from it.
        this.executorProvider = ProviderFactory.provider(ExecutorSupplier.INSTANCE);
        // Also kept in a local so the scheduled executor supplier on the next line is built on
        // this same thread-factory provider.
        Provider threadFactory = ProviderFactory.provider(ThreadFactorySupplier.INSTANCE);
        this.threadFactoryProvider = threadFactory;
        this.scheduledExecutorProvider = ProviderFactory.provider(new ScheduledExecutorSupplier(threadFactory));
        this.taskExecutorProvider = ProviderFactory.provider(TaskExecutorSupplier.INSTANCE);
        // This is the only use of eventModule; the throttle, both signal caches, the session timer
        // and the timer service below all share this clock provider.
        this.clockProvider = ProviderFactory.provider(new ClockModule(eventModule));
        // The request tracker is built on this registry and then shared by the event logger, the
        // measurement service and both event queues.
        Provider registry = ProviderFactory.provider(RequestRegistrySupplier.INSTANCE);
        this.requestRegistryProvider = registry;
        this.requestTrackerProvider = ProviderFactory.provider(new RequestTrackerFactory(registry));
        // Context and app info come unwrapped from appModule and must be set before the settings,
        // logger and measurement factories below receive them.
        this.contextProvider = new ContextHolderModule(appModule);
        this.appInfoProvider = new AppInfoModule(appModule);
        Provider eventQueue = ProviderFactory.provider(new EventQueueModule(appModule, this.requestTrackerProvider));
        this.eventQueueProvider = eventQueue;
        // The same NullHolder.INSTANCE feeds the cache and settings factories here and, as
        // sharedHolder, the logger, request handler, client info, signal and settings loader
        // factories.
        Provider nullHolder = NullHolder.INSTANCE;
        Provider cache = ProviderFactory.provider(new CacheModule(nullHolder));
        this.cacheProvider = cache;
        this.weakContextProvider = new ContextModule(appModule);
        this.packageNameProvider = ProviderFactory.provider(new PackageNameModule(appModule));
        Provider appId = ProviderFactory.provider(new AppIdModule(appModule));
        this.appIdProvider = appId;
        // metaData is the only provider wrapped by SingleProviderFactory instead of
        // ProviderFactory; it depends on the app id provider built just above.
        Provider metaData = SingleProviderFactory.provider(new MetaDataModule(appId));
        this.metaDataProvider = metaData;
        // Settings combines metaData, context and app info. The settings reader then pairs it with
        // the package name, and the event logger needs that reader, so these three must stay in
        // this order.
        Provider settings = ProviderFactory.provider(new SettingsFactory(nullHolder, metaData, this.contextProvider, this.appInfoProvider));
        this.settingsProvider = settings;
        Provider settingsReader = ProviderFactory.provider(new SettingsReaderFactory(this.packageNameProvider, settings));
        this.settingsReaderProvider = settingsReader;
        Provider sharedHolder = NullHolder.INSTANCE;
        this.eventLoggerProvider = ProviderFactory.provider(new EventLoggerFactory(this.executorProvider, this.contextProvider, this.weakContextProvider, sharedHolder, this.requestTrackerProvider, this.scheduledExecutorProvider, settingsReader, this.appInfoProvider));
        this.trackerProvider = ProviderFactory.provider(new TrackerModule(trackingModule));
        Provider requestHandler = ProviderFactory.provider(new RequestHandlerModule(sharedHolder));
        this.requestHandlerProvider = requestHandler;
        // MeasurementFactory only stores these eight providers and resolves them each time its
        // get() runs.
        this.measurementServiceProvider = ProviderFactory.provider(new MeasurementFactory(this.contextProvider, this.appInfoProvider, this.requestTrackerProvider, eventQueue, cache, this.eventLoggerProvider, this.trackerProvider, requestHandler));
        // The component passes itself here while the constructor is still running, so every field
        // assigned below is still null at this point; componentHolderProvider later reuses this
        // provider.
        this.componentProvider = ComponentFactory.create(this);
        this.dispatcherProvider = ProviderFactory.provider(new DispatcherModule(appModule));
        // The advertising id client comes straight from bridgeModule and feeds the client loader,
        // whose provider in turn feeds clientInfoProvider.
        Provider advertisingIdClient = new AdsClientModule(bridgeModule);
        this.advertisingIdClientProvider = advertisingIdClient;
        Provider clientLoader = ProviderFactory.provider(new ClientLoaderFactory(this.contextProvider, this.executorProvider, this.dispatcherProvider, this.appInfoProvider, advertisingIdClient, ServiceModule.INSTANCE));
        this.clientLoaderProvider = clientLoader;
        this.clientInfoProvider = ProviderFactory.provider(new ClientInfoFactory(clientLoader, sharedHolder));
        ProviderFactory.provider(new ServiceStarter(this.componentProvider, this.contextProvider, this.dispatcherProvider, this.appInfoProvider, this.clientInfoProvider, sharedHolder, this.scheduledExecutorProvider));
        this.preferencesProvider = ProviderFactory.provider(new PreferencesModule(appModule));
        this.startupTaskProvider = ProviderFactory.provider(new StartupTaskFactory(this.contextProvider));
        this.signalsProvider = new SignalsModule(bridgeModule);
        this.deviceInfoProvider = ProviderFactory.provider(new DeviceInfoFactory(this.contextProvider, this.appInfoProvider, this.preferencesProvider));
        this.throttleProvider = ProviderFactory.provider(new ThrottleFactory(this.clockProvider));
        this.secondaryExecutorProvider = ProviderFactory.provider(SecondaryExecutorSupplier.INSTANCE);
        // Both signal sources are used unwrapped and then passed, together with the clock
        // provider, into the AppSignalCacheFactory and DeviceSignalCacheFactory wrappers.
        Provider appSignalSource = new AppSignalSourceFactory(sharedHolder, this.contextProvider);
        this.appSignalSourceProvider = appSignalSource;
        this.appSignalProvider = ProviderFactory.provider(new AppSignalCacheFactory(appSignalSource, this.clockProvider));
        Provider deviceSignalReader = new DeviceSignalReaderFactory(sharedHolder, this.contextProvider);
        this.deviceSignalReaderProvider = deviceSignalReader;
        this.deviceSignalProvider = ProviderFactory.provider(new DeviceSignalCacheFactory(deviceSignalReader, this.clockProvider));
        this.sessionTimerProvider = ProviderFactory.provider(new SessionTimerFactory(this.clockProvider));
        this.componentHolderProvider = new ComponentHolderModule(appModule, this.componentProvider);
        this.appStateProvider = new AppStateFactory(this.contextProvider);
        this.entryMapProvider = ProviderFactory.provider(EntryMapSupplier.INSTANCE);
        this.counterProvider = ProviderFactory.provider(CounterSupplier.INSTANCE);
        this.settingsLoaderProvider = ProviderFactory.provider(new SettingsLoaderFactory(this.settingsProvider, sharedHolder));
        this.listenerQueueProvider = ProviderFactory.provider(new ListenerQueueModule(appModule, this.requestTrackerProvider));
        this.bridgeDelegateProvider = new BridgeDelegateModule(bridgeModule);
        this.configStoreProvider = ProviderFactory.provider(new ConfigStoreFactory(configModule, this.contextProvider, this.appInfoProvider));
        this.bridgeHandlerProvider = new BridgeHandlerModule(bridgeModule);
        this.timerServiceProvider = new TimerServiceFactory(this.scheduledExecutorProvider, this.clockProvider);
        this.eventBufferProvider = ProviderFactory.provider(EventBufferSupplier.INSTANCE);
        this.eventFilterProvider = ProviderFactory.provider(EventFilterSupplier.INSTANCE);
        this.contextInfoProvider = ProviderFactory.provider(new ContextInfoFactory(this.contextProvider));
    }

    /**
     * Resolves the executor on each call through the provider built from
     * ExecutorSupplier.INSTANCE.
     */
    @Override
    public final Executor getExecutor() {
        return this.executorProvider.get();
    }

    /**
     * Creates a builder bound to this component; the second argument is always null here.
     */
    @Override
    public final AppComponentBuilder builder() {
        return new AppComponentBuilder(this, null);
    }
}
