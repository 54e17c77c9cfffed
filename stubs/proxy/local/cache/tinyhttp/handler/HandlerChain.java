// Stand-in for the proxy.local.cache library (not served): the handlers from index on, with the
// request and response they work on.
package proxy.local.cache.tinyhttp.handler;

import java.util.List;
import proxy.local.cache.tinyhttp.request.Message;
import proxy.local.cache.tinyhttp.response.Response;

public class HandlerChain implements Handler.Chain {
    public final List<Handler> handlers;
    public final int index;
    public final Message request;
    public final Response response;

    public HandlerChain(List<Handler> handlers, int index, Message request, Response response) {
        this.handlers = handlers;
        this.index = index;
        this.request = request;
        this.response = response;
    }

    @Override
    public void proceed() {
        if (index < handlers.size()) {
            handlers.get(index).intercept(new HandlerChain(handlers, index + 1, request, response));
        }
    }
}
