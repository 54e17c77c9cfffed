// Stand-in for the proxy.local.cache library (not served): the cache entries open under one
// cache key (a cache directory), by request path.
package proxy.local.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import proxy.local.cache.entry.CacheEntry;

public class CacheRegistry {
    private static final Map<String, CacheRegistry> REGISTRIES = new ConcurrentHashMap<>();

    public final Map<String, CacheEntry> entries = new ConcurrentHashMap<>();

    public static CacheRegistry getInstance(String key) {
        CacheRegistry registry = REGISTRIES.get(key);
        if (registry == null) {
            REGISTRIES.putIfAbsent(key, new CacheRegistry());
            registry = REGISTRIES.get(key);
        }
        return registry;
    }
}
