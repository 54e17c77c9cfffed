// Stand-in for the proxy.local.cache library (not served): argument checks.
package proxy.local.cache.util;

public class Preconditions {
    public static <T> T checkNotNull(T value) {
        if (value == null) throw new NullPointerException();
        return value;
    }
}
