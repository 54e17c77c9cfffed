// Stand-in for the proxy.local.cache library (not served): status and headers of a response.
package proxy.local.cache.tinyhttp.response;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Response {
    public ResponseStatus status = ResponseStatus.OK;
    public final Map<String, String> headers = new LinkedHashMap<>();
}
