// Stand-in of the ads SDK internals that app/measurement/internal needs: the values AppComponent's providers build.
package app.measurement.internal;

import android.content.Context;

interface EventKey {
}

interface EventHandler {
}

interface EventListener {
}

interface ClientInfo {
}

interface DeviceSignal {
}

interface RegistryEntry {
}

// Each keeps the values it was built from.
final class TaskExecutor extends Assembled { TaskExecutor(Object... inputs) { super(inputs); } }
final class RequestRegistry extends Assembled { RequestRegistry(Object... inputs) { super(inputs); } }
final class RequestTracker extends Assembled { RequestTracker(Object... inputs) { super(inputs); } }
final class AppInfo extends Assembled { AppInfo(Object... inputs) { super(inputs); } }
final class EventQueue<K, V> extends Assembled { EventQueue(Object... inputs) { super(inputs); } }
final class Cache extends Assembled { Cache(Object... inputs) { super(inputs); } }
final class MetaData extends Assembled { MetaData(Object... inputs) { super(inputs); } }
final class Settings extends Assembled { Settings(Object... inputs) { super(inputs); } }
final class SettingsReader extends Assembled { SettingsReader(Object... inputs) { super(inputs); } }
final class EventLogger extends Assembled { EventLogger(Object... inputs) { super(inputs); } }
final class Tracker extends Assembled { Tracker(Object... inputs) { super(inputs); } }
final class RequestHandler extends Assembled { RequestHandler(Object... inputs) { super(inputs); } }
final class Dispatcher extends Assembled { Dispatcher(Object... inputs) { super(inputs); } }
final class ClientLoader extends Assembled { ClientLoader(Object... inputs) { super(inputs); } }
final class PendingResult<T> extends Assembled { PendingResult(Object... inputs) { super(inputs); } }
final class Preferences extends Assembled { Preferences(Object... inputs) { super(inputs); } }
final class Signals extends Assembled { Signals(Object... inputs) { super(inputs); } }
final class DeviceInfo extends Assembled { DeviceInfo(Object... inputs) { super(inputs); } }
final class Throttle extends Assembled { Throttle(Object... inputs) { super(inputs); } }
final class AppSignal extends Assembled { AppSignal(Object... inputs) { super(inputs); } }
final class DeviceSignalReader extends Assembled { DeviceSignalReader(Object... inputs) { super(inputs); } }
final class CachedValue<T> extends Assembled { CachedValue(Object... inputs) { super(inputs); } }
final class SessionTimer extends Assembled { SessionTimer(Object... inputs) { super(inputs); } }
final class ComponentHolder extends Assembled { ComponentHolder(Object... inputs) { super(inputs); } }
final class AppState extends Assembled { AppState(Object... inputs) { super(inputs); } }
final class Counter extends Assembled { Counter(Object... inputs) { super(inputs); } }
final class SettingsLoader extends Assembled { SettingsLoader(Object... inputs) { super(inputs); } }
final class BridgeDelegate extends Assembled { BridgeDelegate(Object... inputs) { super(inputs); } }
final class ConfigStore extends Assembled { ConfigStore(Object... inputs) { super(inputs); } }
final class BridgeHandler extends Assembled { BridgeHandler(Object... inputs) { super(inputs); } }
final class TimerService extends Assembled { TimerService(Object... inputs) { super(inputs); } }
final class EventBuffer extends Assembled { EventBuffer(Object... inputs) { super(inputs); } }
final class EventFilter extends Assembled { EventFilter(Object... inputs) { super(inputs); } }
final class ContextInfo extends Assembled { ContextInfo(Object... inputs) { super(inputs); } }

final class MeasurementService extends Assembled {
    MeasurementService(Context context, AppInfo appInfo, RequestTracker requestTracker, EventQueue<EventKey, EventHandler> eventQueue, Cache cache, EventLogger eventLogger, Tracker tracker, RequestHandler requestHandler) {
        super(context, appInfo, requestTracker, eventQueue, cache, eventLogger, tracker, requestHandler);
    }
}
