/*
 * Creates MeasurementService instances from eight injected providers. The constructor only stores
 * the providers. Nothing is resolved until get() is called; then each provider is asked for its
 * value, and the results go into a new MeasurementService.
 */
package app.measurement.internal;

import android.content.Context;

public final class MeasurementFactory implements Factory {
    public final Provider<Context> contextProvider;
    public final Provider<AppInfo> appInfoProvider;
    public final Provider<RequestTracker> requestTrackerProvider;
    public final Provider<EventQueue<EventKey, EventHandler>> eventQueueProvider;
    public final Provider<Cache> cacheProvider;
    public final Provider<EventLogger> eventLoggerProvider;
    public final Provider<Tracker> trackerProvider;
    public final Provider<RequestHandler> requestHandlerProvider;

    public MeasurementFactory(Provider<Context> contextProvider, Provider<AppInfo> appInfoProvider, Provider<RequestTracker> requestTrackerProvider, Provider<EventQueue<EventKey, EventHandler>> eventQueueProvider, Provider<Cache> cacheProvider, Provider<EventLogger> eventLoggerProvider, Provider<Tracker> trackerProvider, Provider<RequestHandler> requestHandlerProvider) {
        this.contextProvider = contextProvider;
        this.appInfoProvider = appInfoProvider;
        this.requestTrackerProvider = requestTrackerProvider;
        this.eventQueueProvider = eventQueueProvider;
        this.cacheProvider = cacheProvider;
        this.eventLoggerProvider = eventLoggerProvider;
        this.trackerProvider = trackerProvider;
        this.requestHandlerProvider = requestHandlerProvider;
    }

    @Override
    public final Object get() {
        // Java evaluates the arguments left to right, so the context is resolved first and the
        // request handler last; if any provider throws, no service is created.
        return new MeasurementService(this.contextProvider.get(), this.appInfoProvider.get(), this.requestTrackerProvider.get(), this.eventQueueProvider.get(), this.cacheProvider.get(), this.eventLoggerProvider.get(), this.trackerProvider.get(), this.requestHandlerProvider.get());
    }
}
