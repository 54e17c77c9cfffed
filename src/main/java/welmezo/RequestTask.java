/*
 * Decodes one request's raw bytes as ISO-8859-1 and splits them on CRLF. The method and path come
 * from the first line, and name/value pairs come from the following lines up to the first empty
 * one. These fill an HttpRequest, together with a partial flag and a range start taken from
 * RangeHeaders. The request goes to handler.handle with a ByteResponse that wraps the channel.
 * Runtime failures are logged, and the response is closed in every case.
 */
package welmezo;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import proxy.local.cache.tinyhttp.request.HttpMethod;
import proxy.local.cache.tinyhttp.request.HttpRequest;
import proxy.local.cache.tinyhttp.response.ByteResponse;
import proxy.local.cache.util.Logger;

/**
 * Parses the bytes of one request read from a connection, hands it to the server and closes the
 * connection when the answer is written.
 */
public class RequestTask implements Runnable {
    public final SocketChannel channel;
    public final byte[] data;
    public final HttpServer handler;

    public RequestTask(SocketChannel channel, byte[] data, HttpServer handler) {
        this.channel = channel;
        this.data = data;
        this.handler = handler;
    }

    @Override
    public void run() {
        ByteResponse response = new ByteResponse(channel);
        try {
            String[] lines = new String(data, StandardCharsets.ISO_8859_1).split("\r\n");
            String[] requestLine = lines[0].split(" ");
            RangeHeaders headers = new RangeHeaders();
            // Stops at the first empty line, which ends the header block; any body lines after it
            // are never read.
            for (int i = 1; i < lines.length && !lines[i].isEmpty(); i++) {
                int colon = lines[i].indexOf(':');
                // colon > 0 skips lines that have no colon or start with one. For example, "Range:
                // bytes=10-" yields name "Range" and value "bytes=10-", both trimmed.
                if (colon > 0) headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
            HttpRequest request = new HttpRequest();
            // valueOf throws IllegalArgumentException for a method name that matches no constant,
            // for example a lowercase "get". The RuntimeException catch below logs it.
            request.method = HttpMethod.valueOf(requestLine[0]);
            // "/echo" -> "echo"
            request.path = requestLine[1].substring(1);
            request.partial = headers.hasRange();
            request.rangeStart = headers.getRangeStart();
            handler.handle(request, response);
        } catch (RuntimeException e) {
            Logger.error(e);
        } finally {
            try {
                // Closing in finally means the connection is closed after a parse failure as well
                // as after a handled request.
                response.close();
            } catch (IOException e) {
                Logger.error(e);
            }
        }
    }
}
