// Stand-in of the ads SDK internals that app/measurement/internal needs: the binder proxy plumbing and the adapter-factory types.
package app.measurement.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.gms.dynamic.IObjectWrapper;

interface MeasurementManager {
    void initialize(IObjectWrapper objectWrapper, InitCallback initCallback);
}

/** Proxy side of a binder interface: each call's parcel starts with the descriptor. */
abstract class RemoteProxyBase {
    private final IBinder remote;
    private final String descriptor;

    RemoteProxyBase(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    Parcel createParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    void transact(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}

final class ParcelUtil {
    private ParcelUtil() {
    }

    static void writeInterface(Parcel parcel, IInterface iface) {
        parcel.writeStrongBinder(iface == null ? null : iface.asBinder());
    }
}

interface ExclusionFactory {
    boolean excludes(Class<?> cls);

    TypeAdapter create(Class<?> cls);
}

interface TypeAdapter {
}
