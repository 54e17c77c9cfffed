// Stand-in of the ads SDK internals that app/measurement/internal needs: the component base and the provider plumbing.
package app.measurement.internal;

import java.util.concurrent.Executor;
import java.util.function.Function;

abstract class ComponentBase {
    public abstract Executor getExecutor();

    public abstract AppComponentBuilder builder();
}

final class AppComponentBuilder {
    final AppComponent parent;

    AppComponentBuilder(AppComponent parent, ModuleMarker marker) {
        this.parent = parent;
    }
}

interface Factory<T> extends Provider<T> {
}

interface ComponentFactory {
    static Provider<ComponentBase> create(AppComponent component) {
        return () -> component;
    }
}

/** Makes its source's value once, on the first get, and hands out that value from then on. */
final class ProviderFactory<T> implements Provider<T> {
    private final Provider<T> source;
    private boolean made;
    private T value;

    private ProviderFactory(Provider<T> source) {
        this.source = source;
    }

    static <T> Provider<T> provider(Provider<T> source) {
        return new ProviderFactory<>(source);
    }

    @Override
    public synchronized T get() {
        if (!made) {
            value = source.get();
            made = true;
        }
        return value;
    }
}

interface SingleProviderFactory {
    static <T> Provider<T> provider(Provider<T> source) {
        return ProviderFactory.provider(source);
    }
}

/** A value built from the values of its inputs. */
class Assembled {
    final Object[] inputs;

    Assembled(Object... inputs) {
        this.inputs = inputs;
    }
}

/** Provides a new value, made from the current values of its input providers on every get. */
class Assembly<T> implements Provider<T> {
    private final Function<Object[], T> make;
    private final Provider<?>[] inputs;

    Assembly(Function<Object[], T> make, Provider<?>... inputs) {
        this.make = make;
        this.inputs = inputs;
    }

    @Override
    public T get() {
        Object[] values = new Object[inputs.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = inputs[i].get();
        }
        return make.apply(values);
    }
}
