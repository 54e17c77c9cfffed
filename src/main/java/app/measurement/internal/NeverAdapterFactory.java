/*
 * An exclusion factory whose excludes returns false for every class; create throws
 * IllegalStateException if it is ever called.
 */
package app.measurement.internal;

public final class NeverAdapterFactory implements ExclusionFactory {
    @Override
    public final boolean excludes(Class<?> cls) {
        return false;
    }

    @Override
    public final TypeAdapter create(Class<?> cls) {
        throw new IllegalStateException("This should never be called.");
    }
}
