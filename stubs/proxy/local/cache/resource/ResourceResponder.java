// Stand-in for the proxy.local.cache library (not served): answers one GET for a URL. Fetches an
// uncached URL from its origin into the disk cache (passing the bytes on to a request without a
// Range), and serves a cached one from the file, from the offset of a Range request.
package proxy.local.cache.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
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
import proxy.local.cache.util.Log2;

public class ResourceResponder {
    private final CacheKey key;
    private final DiskCache cache;
    private final ResourceSession.ListenerAdapter listener;
    private final Map<String, String> options;
    private HttpURLConnection connection;
    private boolean headSent;

    public ResourceResponder(CacheKey key, DiskCache cache, ResourceSession.ListenerAdapter listener,
                             Map<String, String> options) {
        this.key = key;
        this.cache = cache;
        this.listener = listener;
        this.options = options;
    }

    public void process(Message message, Response response) {
        HttpRequest request = (HttpRequest) message;
        ByteResponse out = (ByteResponse) response;
        try {
            if (!cache.isComplete()) {
                fetch(request.partial ? null : out);
                if (!request.partial) return;
            }
            long length = cache.file.length();
            long start = Math.min(request.rangeStart, length);
            if (request.partial) {
                out.status = ResponseStatus.PARTIAL_CONTENT;
                out.headers.put("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
            }
            out.headers.put("Content-Length", String.valueOf(length - start));
            sendHead(out);
            try (RandomAccessFile file = new RandomAccessFile(cache.file, "r")) {
                file.seek(start);
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = file.read(buffer)) > 0; ) out.write(Arrays.copyOf(buffer, n));
            }
        } catch (IOException e) {
            Log2.error("Cannot serve " + key.url, e);
            if (!headSent) {
                out.status = ResponseStatus.BAD_GATEWAY;
                sendHead(out);
            }
        }
    }

    private void fetch(ByteResponse tee) throws IOException {
        connection = (HttpURLConnection) new URL(key.url).openConnection();
        for (Map.Entry<String, String> option : options.entrySet()) {
            connection.setRequestProperty(option.getKey(), option.getValue());
        }
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) throw new IOException("Origin answered " + code);
        if (tee != null) {
            int length = connection.getContentLength();
            if (length >= 0) tee.headers.put("Content-Length", String.valueOf(length));
            sendHead(tee);
        }
        try (InputStream in = connection.getInputStream(); OutputStream file = cache.begin()) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                file.write(buffer, 0, n);
                if (tee != null) tee.write(Arrays.copyOf(buffer, n));
            }
        }
        cache.commit();
        listener.onCached(cache.file);
    }

    private void sendHead(ByteResponse out) {
        headSent = true;
        out.write(new DefaultEncoder().encode(out));
    }

    /** Ends the origin connection and drops an unfinished cache file. */
    public void shutdown() {
        if (connection != null) connection.disconnect();
        cache.close();
    }
}
