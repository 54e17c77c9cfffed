// Stand-in for the proxy.local.cache library (not served): base type of a tinyhttp request.
package proxy.local.cache.tinyhttp.request;

public abstract class Message {
}
