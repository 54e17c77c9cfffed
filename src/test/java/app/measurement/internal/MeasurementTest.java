/*
 * Unit checks for app/measurement/internal. AppComponent, built from its modules, hands provider
 * values into fixed MeasurementService input slots and gives one executor that runs submitted
 * work. MeasurementManagerProxy.initialize sends transaction 2 with the interface token and two
 * binders in order. RopeIterator yields non-empty leaves left to right, then throws
 * NoSuchElementException, and refuses remove. NeverAdapterFactory excludes no type but fails on
 * create, and UnpairedSurrogateException formats its index and length into the message.
 */
package app.measurement.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.dynamic.IObjectWrapper;

/** app/measurement/internal (issue 13): the component, the binder proxy, the rope iterator. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

    @Test
    public void componentWiresItsProvidersAndRunsOnItsExecutor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppComponent component = new AppComponent(new AppModule(context, "ca-app-1"), new BridgeModule(),
                new ConfigModule(), new TrackingModule(), new EventModule(), new ModuleMarker());
        MeasurementService service = component.measurementServiceProvider.get();
        // The same instance twice shows the provider keeps one service per component.
        assertSame(service, component.measurementServiceProvider.get());
        // Input slots 0, 2, 5 and 6 hold the context and the values of the request tracker, event
        // logger and tracker providers.
        assertSame(context, service.inputs[0]);
        assertSame(component.requestTrackerProvider.get(), service.inputs[2]);
        assertSame(component.eventLoggerProvider.get(), service.inputs[5]);
        assertSame(component.trackerProvider.get(), service.inputs[6]);
        // The component provides itself, and the package name comes from the context while the app
        // id comes from AppModule's second argument.
        assertSame(component, component.componentProvider.get());
        assertEquals(context.getPackageName(), component.packageNameProvider.get());
        assertEquals("ca-app-1", component.appIdProvider.get());

        assertSame(component.getExecutor(), component.getExecutor());
        CountDownLatch ran = new CountDownLatch(1);
        component.getExecutor().execute(ran::countDown);
        // Passes only once the executor has actually run the countdown within five seconds.
        assertEquals(true, ran.await(5, TimeUnit.SECONDS));
        assertSame(component, component.builder().parent);
    }

    @Test
    public void proxyWritesInitializeToTheBinder() {
        List<Object> seen = new ArrayList<>();
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface throws a SecurityException if the parcel does not start with
                // this exact descriptor, so the proxy must write it first.
                data.enforceInterface("com.google.android.gms.ads.measurement.IMeasurementManager");
                // Records the code, then the two binders in the order they are read, so the list
                // checks the proxy's write order.
                seen.add(code);
                seen.add(data.readStrongBinder());
                seen.add(data.readStrongBinder());
                // writeNoException lets the proxy's reading of the reply see success.
                reply.writeNoException();
                return true;
            }
        };
        Binder wrapped = new Binder();
        Binder callback = new Binder();
        // Both callbacks are lambdas that return a fixed binder, so the binders the proxy writes
        // can be compared by identity.
        IObjectWrapper wrapper = () -> wrapped;
        InitCallback init = () -> callback;
        new MeasurementManagerProxy(remote).initialize(wrapper, init);
        assertEquals(List.of(2, wrapped, callback), seen);
    }

    /**
     * The strings used here are ASCII, so the leaf size equals the string length.
     */
    private static RopeLeaf leaf(String s) {
        return new RopeLeaf(s.getBytes());
    }

    /**
     * Collects leaf sizes in iteration order and also checks that next throws once the iterator is
     * exhausted.
     */
    private static List<Integer> sizes(RopeBase rope) {
        List<Integer> sizes = new ArrayList<>();
        RopeIterator it = new RopeIterator(rope, new RopeAccessMarker());
        while (it.hasNext()) sizes.add(((RopeLeaf) it.next()).size());
        assertThrows(NoSuchElementException.class, it::next);
        return sizes;
    }

    @Test
    public void ropeIteratorWalksNonEmptyLeavesInOrder() {
        // The left subtree gives "a" then an empty leaf, and the right subtree gives an empty
        // leaf, "bb", then "ccc". With the empty leaves skipped, the sizes are 1, 2, 3.
        assertEquals(List.of(1, 2, 3), sizes(new RopeNode(new RopeNode(leaf("a"), leaf("")),
                new RopeNode(new RopeNode(leaf(""), leaf("bb")), leaf("ccc")))));
        // A subtree of only empty leaves contributes nothing, leaving just the 2 of "bb".
        assertEquals(List.of(2), sizes(new RopeNode(new RopeNode(leaf(""), leaf("")), leaf("bb"))));
        // A leaf given as the root is yielded by itself.
        assertEquals(List.of(4), sizes(leaf("dddd")));
        // Construction with a null marker does not throw; remove always throws
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> new RopeIterator(leaf("a"), null).remove());
    }

    @Test
    public void neverFactoryAndSurrogateError() {
        NeverAdapterFactory factory = new NeverAdapterFactory();
        assertFalse(factory.excludes(String.class));
        assertThrows(IllegalStateException.class, () -> factory.create(String.class));
        // The message shows the index first and the length second.
        assertEquals("Unpaired surrogate at index 3 of 7", new UnpairedSurrogateException(3, 7).getMessage());
    }
}
