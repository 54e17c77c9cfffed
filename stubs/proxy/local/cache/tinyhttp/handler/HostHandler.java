// Stand-in for the proxy.local.cache library (not served): marks each response with the id of
// the server instance that answered it.
package proxy.local.cache.tinyhttp.handler;

public class HostHandler implements Handler {
    private final String instanceId;

    public HostHandler(String instanceId) {
        this.instanceId = instanceId;
    }

    @Override
    public void intercept(Chain chain) {
        ((HandlerChain) chain).response.headers.put("X-Instance-Id", instanceId);
        chain.proceed();
    }
}
