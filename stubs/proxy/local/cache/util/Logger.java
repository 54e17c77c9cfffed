// Stand-in for the proxy.local.cache library (not served): error logging to logcat.
package proxy.local.cache.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "LocalCache";

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
