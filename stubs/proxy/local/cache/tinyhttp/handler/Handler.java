// Stand-in for the proxy.local.cache library (not served): a link of the request handler chain.
package proxy.local.cache.tinyhttp.handler;

public interface Handler {
    void intercept(Chain chain);

    interface Chain {
        /** Hands the request to the next handler. */
        void proceed();
    }
}
