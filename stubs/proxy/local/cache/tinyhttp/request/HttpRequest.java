// Stand-in for the proxy.local.cache library (not served): a parsed request; path is the
// request target without its leading "/", rangeStart the offset a Range header names.
package proxy.local.cache.tinyhttp.request;

public class HttpRequest extends Message {
    public HttpMethod method;
    public String path;
    public boolean partial;
    public long rangeStart;
}
