// Stand-in for the proxy.local.cache library (not served): the origin URL a cache file holds.
package proxy.local.cache.storage.source;

public class CacheKey {
    public final String url;

    public CacheKey(String url) {
        this.url = url;
    }
}
