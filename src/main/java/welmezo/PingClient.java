/*
 * Sends a raw HTTP GET for /echo over a new TCP socket to host and port, reads the reply until the
 * server closes the connection, and reports whether the whole reply text ends with "echo ok".
 * EchoTask is an inner class, so each task reads the host and port of the PingClient that made it.
 */
package welmezo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import proxy.local.cache.tinyhttp.encoding.DefaultEncoder;

/**
 * Client of the server's own loopback port, used to ping it.
 */
public class PingClient {
    public final String host;
    public final int port;
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final DefaultEncoder encoder = new DefaultEncoder();

    public PingClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Requests the path "echo" and is true when the answer ends with "echo ok". */
    public class EchoTask implements Callable<Boolean> {
        @Override
        public Boolean call() throws IOException {
            try (Socket socket = new Socket(host, port)) {
                // The Host header carries both host and port, and the blank line (\r\n\r\n) marks
                // the end of the headers for the server.
                socket.getOutputStream().write(("GET /echo HTTP/1.1\r\nHost: " + host + ":" + port + "\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];
                // The loop returns only when read gives -1, that is, once the server closes its
                // side, so the check below sees the complete reply.
                for (int n; (n = in.read(buffer)) != -1; ) answer.write(buffer, 0, n);
                // The whole reply, status line and headers included, is decoded as ISO-8859-1 and
                // only its tail is compared. A trailing newline after "echo ok" therefore gives
                // false.
                return answer.toString("ISO-8859-1").endsWith("echo ok");
            }
        }
    }
}
