// Stand-in for the proxy.local.cache library (not served): answers GETs for a URL, several at once.
// Serves a cached URL from the file, else streams it from its origin, filling the disk cache on the
// way unless another request is filling it; a Range request gets the bytes from its offset on.
package proxy.local.cache.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import proxy.local.cache.server.ResourceSession;
import proxy.local.cache.storage.file.DiskCache;
import proxy.local.cache.storage.source.CacheKey;
import proxy.local.cache.tinyhttp.encoding.DefaultEncoder;
import proxy.local.cache.tinyhttp.request.HttpRequest;
import proxy.local.cache.tinyhttp.request.Message;
import proxy.local.cache.tinyhttp.response.ByteResponse;
import proxy.local.cache.tinyhttp.response.Response;
import proxy.local.cache.tinyhttp.response.ResponseStatus;
import proxy.local.cache.util.Logger;

public class ResourceResponder {
    private final CacheKey key;
    private final DiskCache cache;
    private final ResourceSession.ListenerAdapter listener;
    private final Map<String, String> options;

    public ResourceResponder(CacheKey key, DiskCache cache, ResourceSession.ListenerAdapter listener,
                             Map<String, String> options) {
        this.key = key;
        this.cache = cache;
        this.listener = listener;
        this.options = options;
    }

    /** Serves one request; its origin connection, head and part file live in this call alone. */
    public void process(Message message, Response response) {
        HttpRequest request = (HttpRequest) message;
        ByteResponse out = (ByteResponse) response;
        HttpURLConnection connection = null;
        File part = null;
        boolean headSent = false, whole = false;
        try {
            InputStream in;
            long length;
            if (cache.isComplete()) {
                in = new FileInputStream(cache.file);
                length = cache.file.length();
            } else {
                connection = (HttpURLConnection) new URL(key.url).openConnection();
                for (Map.Entry<String, String> option : options.entrySet()) {
                    connection.setRequestProperty(option.getKey(), option.getValue());
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) throw new IOException("Origin answered " + code);
                in = connection.getInputStream();
                length = connection.getContentLengthLong();
                part = cache.begin();
            }
            // Without a known length the whole body is sent as 200.
            long start = length < 0 ? 0 : Math.min(request.rangeStart, length);
            try (InputStream source = in;
                 OutputStream file = part == null ? OutputStream.nullOutputStream() : new FileOutputStream(part)) {
                if (request.partial && length >= 0) {
                    out.status = ResponseStatus.PARTIAL_CONTENT;
                    out.headers.put("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
                }
                if (length >= 0) out.headers.put("Content-Length", String.valueOf(length - start));
                out.write(new DefaultEncoder().encode(out));
                headSent = true;
                byte[] buffer = new byte[64 * 1024];
                long at = part == null ? source.skip(start) : 0;
                for (int n; (n = source.read(buffer)) > 0; at += n) {
                    file.write(buffer, 0, n);
                    if (at + n > start) out.write(Arrays.copyOfRange(buffer, (int) Math.max(0, start - at), n));
                }
                whole = length < 0 || at == length;
            }
        } catch (IOException e) {
            Logger.error("Cannot serve " + key.url, e);
            if (!headSent) {
                out.status = ResponseStatus.BAD_GATEWAY;
                out.write(new DefaultEncoder().encode(out));
            }
        } finally {
            if (connection != null) connection.disconnect();
            if (part != null && cache.end(part, whole)) listener.onCached(cache.file);
        }
    }

    /** Leaves running requests alone: each one ends its own connection and part file. */
    public void shutdown() {
        cache.close();
    }
}
