// Stand-in of the ads SDK internals that app/measurement/internal needs: the module holding the app's context and app id.
package app.measurement.internal;

import android.content.Context;

public final class AppModule {
    final Context context;
    final String appId;

    public AppModule(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }
}
