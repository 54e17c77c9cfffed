package app.measurement.internal;

import android.content.Context;

/**
 * Builds a fresh MeasurementService on every get, reading each dependency from its provider at
 * that moment.
 */
public final class MeasurementFactory implements Factory {
    public final Provider<Context> contextProvider;
    public final Provider<AppInfo> appInfoProvider;
    public final Provider<RequestTracker> requestTrackerProvider;
    public final Provider<EventQueue<EventKey, EventHandler>> eventQueueProvider;
    public final Provider<Cache> cacheProvider;
    public final Provider<EventLogger> eventLoggerProvider;
    public final Provider<Tracker> trackerProvider;
    public final Provider<RequestHandler> requestHandlerProvider;

    /**
     * Parameters are positional. The wiring code passes them in this exact order, and swapping two
     * of the same generic shape would not be caught.
     */
    public MeasurementFactory(Provider<Context> provider, Provider<AppInfo> provider2, Provider<RequestTracker> provider3, Provider<EventQueue<EventKey, EventHandler>> provider4, Provider<Cache> provider5, Provider<EventLogger> provider6, Provider<Tracker> provider7, Provider<RequestHandler> provider8) {
        this.contextProvider = provider;
        this.appInfoProvider = provider2;
        this.requestTrackerProvider = provider3;
        this.eventQueueProvider = provider4;
        this.cacheProvider = provider5;
        this.eventLoggerProvider = provider6;
        this.trackerProvider = provider7;
        this.requestHandlerProvider = provider8;
    }

    @Override
    public final Object get() {
        // The argument order must match the MeasurementService constructor.
        return new MeasurementService(this.contextProvider.get(), this.appInfoProvider.get(), this.requestTrackerProvider.get(), this.eventQueueProvider.get(), this.cacheProvider.get(), this.eventLoggerProvider.get(), this.trackerProvider.get(), this.requestHandlerProvider.get());
    }
}
