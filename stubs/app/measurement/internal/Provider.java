// Stand-in of the ads SDK internals that app/measurement/internal needs: a source of one type of value.
package app.measurement.internal;

public interface Provider<T> {
    T get();
}
