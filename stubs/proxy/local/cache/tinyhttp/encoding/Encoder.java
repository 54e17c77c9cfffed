// Stand-in for the proxy.local.cache library (not served): turns a response head into bytes.
package proxy.local.cache.tinyhttp.encoding;

import proxy.local.cache.tinyhttp.response.Response;

public interface Encoder {
    byte[] encode(Response response);
}
