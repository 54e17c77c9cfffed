/*
 * A client-side binder proxy for the interface whose descriptor is passed to the base class.
 * initialize writes the object wrapper and the callback as interfaces into a fresh parcel, then
 * sends it as transaction 2.
 */
package app.measurement.internal;

import android.os.IBinder;
import android.os.Parcel;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class MeasurementManagerProxy extends RemoteProxyBase implements MeasurementManager {
    public MeasurementManagerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.measurement.IMeasurementManager");
    }

    @Override
    public final void initialize(IObjectWrapper objectWrapper, InitCallback initCallback) {
        Parcel parcel = createParcel();
        ParcelUtil.writeInterface(parcel, objectWrapper);
        ParcelUtil.writeInterface(parcel, initCallback);
        transact(2, parcel);
    }
}
