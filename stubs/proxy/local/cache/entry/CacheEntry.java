// Stand-in for the proxy.local.cache library (not served): a cache entry registered in CacheRegistry.
package proxy.local.cache.entry;

public interface CacheEntry {
    /** True while the entry is being filled. */
    boolean isActive();

    void close();
}
