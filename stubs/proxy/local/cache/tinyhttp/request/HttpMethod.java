// Stand-in for the proxy.local.cache library (not served): request methods.
package proxy.local.cache.tinyhttp.request;

public enum HttpMethod {
    GET, POST, HEAD, PUT, DELETE, OPTIONS
}
