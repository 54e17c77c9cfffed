package welmezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import proxy.local.cache.ServerConfig;
import proxy.local.cache.server.SiteServer;

/** NioAcceptor sets a thread priority through android.os.Process, hence Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void servesOriginThroughDiskCache() throws Exception {
        byte[] sound = new byte[300_000];
        new Random(7).nextBytes(sound);
        AtomicInteger asked = new AtomicInteger();
        com.sun.net.httpserver.HttpServer origin =
                com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/rain.mp3", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(200, sound.length);
            exchange.getResponseBody().write(sound);
            exchange.close();
        });
        origin.start();
        try {
            SiteServer server = new SiteServer(new ServerConfig(tmp.newFolder("cache"), 50_000_000L));
            int port = server.nioAcceptor.serverChannel.socket().getLocalPort();
            String local = server.getProxyUrl("http://127.0.0.1:" + origin.getAddress().getPort() + "/rain.mp3");
            assertTrue(local, local.startsWith("http://127.0.0.1:" + port + "/"));

            assertArrayEquals(sound, get(local, null, 200));
            assertArrayEquals(sound, get(local, null, 200));
            assertEquals(1, asked.get());
            assertArrayEquals(Arrays.copyOfRange(sound, 1000, sound.length), get(local, "bytes=1000-", 206));
            assertEquals(1, asked.get());

            String post = raw(port, "POST /x HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 0\r\n\r\n");
            assertTrue(post, post.startsWith("HTTP/1.1 404 Not Found\r\n") && post.endsWith("\r\n\r\n"));
            assertEquals("HTTP/1.1 200 OK\r\n\r\necho ok", raw(port, "GET /echo HTTP/1.1\r\n\r\n"));
            assertTrue(server.ping());
        } finally {
            origin.stop(0);
        }
    }

    private static byte[] get(String url, String range, int status) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) connection.setRequestProperty("Range", range);
        assertEquals(status, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return readAll(in);
        }
    }

    private static String raw(int port, String request) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
            return new String(readAll(socket.getInputStream()), StandardCharsets.ISO_8859_1);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
