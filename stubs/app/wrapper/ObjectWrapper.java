// Stand-in of the ads SDK internals that app/measurement/internal needs: an object handed across a binder.
package app.wrapper;

import android.os.IInterface;

public interface ObjectWrapper extends IInterface {
}
