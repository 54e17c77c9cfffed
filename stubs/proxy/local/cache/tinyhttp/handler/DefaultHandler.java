// Stand-in for the proxy.local.cache library (not served): default response headers (one
// request per connection, byte ranges accepted).
package proxy.local.cache.tinyhttp.handler;

public class DefaultHandler implements Handler {
    @Override
    public void intercept(Chain chain) {
        ((HandlerChain) chain).response.headers.put("Connection", "close");
        ((HandlerChain) chain).response.headers.put("Accept-Ranges", "bytes");
        chain.proceed();
    }
}
