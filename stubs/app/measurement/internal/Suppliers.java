// Stand-in of the ads SDK internals that app/measurement/internal needs: the single-instance providers AppComponent takes.
package app.measurement.internal;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

enum ExecutorSupplier implements Provider<Executor> { INSTANCE; @Override public Executor get() { return Executors.newCachedThreadPool(); } }
enum ThreadFactorySupplier implements Provider<ThreadFactory> { INSTANCE; @Override public ThreadFactory get() { return Executors.defaultThreadFactory(); } }
enum TaskExecutorSupplier implements Provider<TaskExecutor> { INSTANCE; @Override public TaskExecutor get() { return new TaskExecutor(); } }
enum SecondaryExecutorSupplier implements Provider<TaskExecutor> { INSTANCE; @Override public TaskExecutor get() { return new TaskExecutor(); } }
enum RequestRegistrySupplier implements Provider<RequestRegistry> { INSTANCE; @Override public RequestRegistry get() { return new RequestRegistry(); } }
enum NullHolder implements Provider<Object> { INSTANCE; @Override public Object get() { return null; } }
enum EntryMapSupplier implements Provider<HashMap<String, RegistryEntry>> { INSTANCE; @Override public HashMap<String, RegistryEntry> get() { return new HashMap<>(); } }
enum CounterSupplier implements Provider<Counter> { INSTANCE; @Override public Counter get() { return new Counter(); } }
enum EventBufferSupplier implements Provider<EventBuffer> { INSTANCE; @Override public EventBuffer get() { return new EventBuffer(); } }
enum EventFilterSupplier implements Provider<EventFilter> { INSTANCE; @Override public EventFilter get() { return new EventFilter(); } }
enum ServiceModule { INSTANCE }
