// Stand-in of the ads SDK internals that app/measurement/internal needs: the callback MeasurementManager.initialize takes.
package app.measurement.internal;

import android.os.IInterface;

public interface InitCallback extends IInterface {
}
