// Stand-in of the ads SDK internals that app/measurement/internal needs: a module AppComponent is created with.
package app.measurement.internal;

public final class BridgeModule {
}
