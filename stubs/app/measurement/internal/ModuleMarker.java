// Stand-in of the ads SDK internals that app/measurement/internal needs: the access marker AppComponent's constructor takes.
package app.measurement.internal;

public final class ModuleMarker {
}
