// Stand-in of the ads SDK internals that app/measurement/internal needs: the factories and modules AppComponent wires; each get makes its value from its inputs.
package app.measurement.internal;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import app.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.util.Clock;
import com.google.android.gms.common.util.DefaultClock;

final class ScheduledExecutorSupplier extends Assembly<ScheduledExecutorService> {
    ScheduledExecutorSupplier(Provider<ThreadFactory> threads) {
        super(in -> Executors.newScheduledThreadPool(1, (ThreadFactory) in[0]), threads);
    }
}

final class ClockModule extends Assembly<Clock> {
    ClockModule(EventModule module) {
        super(in -> DefaultClock.getInstance());
    }
}

final class RequestTrackerFactory extends Assembly<RequestTracker> {
    RequestTrackerFactory(Provider<RequestRegistry> registry) {
        super(RequestTracker::new, registry);
    }
}

final class ContextHolderModule extends Assembly<Context> {
    ContextHolderModule(AppModule module) {
        super(in -> module.context);
    }
}

final class AppInfoModule extends Assembly<AppInfo> {
    AppInfoModule(AppModule module) {
        super(AppInfo::new, () -> module.context);
    }
}

final class EventQueueModule extends Assembly<EventQueue<EventKey, EventHandler>> {
    EventQueueModule(AppModule module, Provider<RequestTracker> tracker) {
        super(EventQueue::new, () -> module.context, tracker);
    }
}

final class CacheModule extends Assembly<Cache> {
    CacheModule(Provider<?> holder) {
        super(Cache::new, holder);
    }
}

final class ContextModule extends Assembly<WeakReference<Context>> {
    ContextModule(AppModule module) {
        super(in -> new WeakReference<>(module.context));
    }
}

final class PackageNameModule extends Assembly<String> {
    PackageNameModule(AppModule module) {
        super(in -> module.context.getPackageName());
    }
}

final class AppIdModule extends Assembly<String> {
    AppIdModule(AppModule module) {
        super(in -> module.appId);
    }
}

final class MetaDataModule extends Assembly<MetaData> {
    MetaDataModule(Provider<String> appId) {
        super(MetaData::new, appId);
    }
}

final class SettingsFactory extends Assembly<Settings> {
    SettingsFactory(Provider<?> holder, Provider<MetaData> metaData, Provider<Context> context, Provider<AppInfo> appInfo) {
        super(Settings::new, holder, metaData, context, appInfo);
    }
}

final class SettingsReaderFactory extends Assembly<SettingsReader> {
    SettingsReaderFactory(Provider<String> packageName, Provider<Settings> settings) {
        super(SettingsReader::new, packageName, settings);
    }
}

final class EventLoggerFactory extends Assembly<EventLogger> {
    EventLoggerFactory(Provider<Executor> executor, Provider<Context> context, Provider<WeakReference<Context>> weakContext, Provider<?> holder, Provider<RequestTracker> tracker, Provider<ScheduledExecutorService> scheduler, Provider<SettingsReader> settingsReader, Provider<AppInfo> appInfo) {
        super(EventLogger::new, executor, context, weakContext, holder, tracker, scheduler, settingsReader, appInfo);
    }
}

final class TrackerModule extends Assembly<Tracker> {
    TrackerModule(TrackingModule module) {
        super(Tracker::new, () -> module);
    }
}

final class RequestHandlerModule extends Assembly<RequestHandler> {
    RequestHandlerModule(Provider<?> holder) {
        super(RequestHandler::new, holder);
    }
}

final class DispatcherModule extends Assembly<Dispatcher> {
    DispatcherModule(AppModule module) {
        super(Dispatcher::new, () -> module.context);
    }
}

final class AdsClientModule extends Assembly<AdvertisingIdClient> {
    AdsClientModule(BridgeModule module) {
        super(in -> new AdvertisingIdClient());
    }
}

final class ClientLoaderFactory extends Assembly<ClientLoader> {
    ClientLoaderFactory(Provider<Context> context, Provider<Executor> executor, Provider<Dispatcher> dispatcher, Provider<AppInfo> appInfo, Provider<AdvertisingIdClient> idClient, ServiceModule service) {
        super(ClientLoader::new, context, executor, dispatcher, appInfo, idClient, () -> service);
    }
}

final class ClientInfoFactory extends Assembly<PendingResult<ClientInfo>> {
    ClientInfoFactory(Provider<ClientLoader> loader, Provider<?> holder) {
        super(PendingResult::new, loader, holder);
    }
}

final class ServiceStarter extends Assembly<Assembled> {
    ServiceStarter(Provider<ComponentBase> component, Provider<Context> context, Provider<Dispatcher> dispatcher, Provider<AppInfo> appInfo, Provider<PendingResult<ClientInfo>> clientInfo, Provider<?> holder, Provider<ScheduledExecutorService> scheduler) {
        super(Assembled::new, component, context, dispatcher, appInfo, clientInfo, holder, scheduler);
    }
}

final class PreferencesModule extends Assembly<Preferences> {
    PreferencesModule(AppModule module) {
        super(Preferences::new, () -> module.context);
    }
}

final class StartupTaskFactory extends Assembly<Assembled> {
    StartupTaskFactory(Provider<Context> context) {
        super(Assembled::new, context);
    }
}

final class SignalsModule extends Assembly<Signals> {
    SignalsModule(BridgeModule module) {
        super(Signals::new, () -> module);
    }
}

final class DeviceInfoFactory extends Assembly<DeviceInfo> {
    DeviceInfoFactory(Provider<Context> context, Provider<AppInfo> appInfo, Provider<Preferences> preferences) {
        super(DeviceInfo::new, context, appInfo, preferences);
    }
}

final class ThrottleFactory extends Assembly<Throttle> {
    ThrottleFactory(Provider<Clock> clock) {
        super(Throttle::new, clock);
    }
}

final class AppSignalSourceFactory extends Assembly<AppSignal> {
    AppSignalSourceFactory(Provider<?> holder, Provider<Context> context) {
        super(AppSignal::new, holder, context);
    }
}

final class AppSignalCacheFactory extends Assembly<CachedValue<AppSignal>> {
    AppSignalCacheFactory(Provider<AppSignal> source, Provider<Clock> clock) {
        super(CachedValue::new, source, clock);
    }
}

final class DeviceSignalReaderFactory extends Assembly<DeviceSignalReader> {
    DeviceSignalReaderFactory(Provider<?> holder, Provider<Context> context) {
        super(DeviceSignalReader::new, holder, context);
    }
}

final class DeviceSignalCacheFactory extends Assembly<CachedValue<DeviceSignal>> {
    DeviceSignalCacheFactory(Provider<DeviceSignalReader> reader, Provider<Clock> clock) {
        super(CachedValue::new, reader, clock);
    }
}

final class SessionTimerFactory extends Assembly<SessionTimer> {
    SessionTimerFactory(Provider<Clock> clock) {
        super(SessionTimer::new, clock);
    }
}

final class ComponentHolderModule extends Assembly<ComponentHolder> {
    ComponentHolderModule(AppModule module, Provider<ComponentBase> component) {
        super(ComponentHolder::new, () -> module.context, component);
    }
}

final class AppStateFactory extends Assembly<AppState> {
    AppStateFactory(Provider<Context> context) {
        super(AppState::new, context);
    }
}

final class SettingsLoaderFactory extends Assembly<SettingsLoader> {
    SettingsLoaderFactory(Provider<Settings> settings, Provider<?> holder) {
        super(SettingsLoader::new, settings, holder);
    }
}

final class ListenerQueueModule extends Assembly<EventQueue<EventKey, EventListener>> {
    ListenerQueueModule(AppModule module, Provider<RequestTracker> tracker) {
        super(EventQueue::new, () -> module.context, tracker);
    }
}

final class BridgeDelegateModule extends Assembly<BridgeDelegate> {
    BridgeDelegateModule(BridgeModule module) {
        super(BridgeDelegate::new, () -> module);
    }
}

final class ConfigStoreFactory extends Assembly<ConfigStore> {
    ConfigStoreFactory(ConfigModule module, Provider<Context> context, Provider<AppInfo> appInfo) {
        super(ConfigStore::new, () -> module, context, appInfo);
    }
}

final class BridgeHandlerModule extends Assembly<BridgeHandler> {
    BridgeHandlerModule(BridgeModule module) {
        super(BridgeHandler::new, () -> module);
    }
}

final class TimerServiceFactory extends Assembly<TimerService> {
    TimerServiceFactory(Provider<ScheduledExecutorService> scheduler, Provider<Clock> clock) {
        super(TimerService::new, scheduler, clock);
    }
}

final class ContextInfoFactory extends Assembly<ContextInfo> {
    ContextInfoFactory(Provider<Context> context) {
        super(ContextInfo::new, context);
    }
}
