// Stand-in for the proxy.local.cache library (not served): HTTP/1.1 status line and headers.
package proxy.local.cache.tinyhttp.encoding;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import proxy.local.cache.tinyhttp.response.Response;

public class DefaultEncoder implements Encoder {
    @Override
    public byte[] encode(Response response) {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status.code).append(' ')
                .append(response.status.reason).append("\r\n");
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        return head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
