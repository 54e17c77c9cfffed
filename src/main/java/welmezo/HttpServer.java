/*
 * Runs a small loopback HTTP server whose handling is supplied by a subclass. The constructor
 * starts an NioAcceptor on a background thread and waits for it to signal that it is running. It
 * then builds a PingClient aimed at the port the system assigned, and sends one echo request to
 * check that the server answers. NioAcceptor hands each request to handle(), which answers "echo"
 * itself and sends every other path through a chain of handlers that ends in RequestRouter.
 */
package welmezo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import proxy.local.cache.CacheRegistry;
import proxy.local.cache.ServerConfig;
import proxy.local.cache.entry.CacheEntry;
import proxy.local.cache.resource.ResourceResponder;
import proxy.local.cache.server.ResourceSession;
import proxy.local.cache.server.SiteServer;
import proxy.local.cache.storage.file.DiskCache;
import proxy.local.cache.storage.source.CacheKey;
import proxy.local.cache.tinyhttp.encoding.DefaultEncoder;
import proxy.local.cache.tinyhttp.encoding.Encoder;
import proxy.local.cache.tinyhttp.handler.DefaultHandler;
import proxy.local.cache.tinyhttp.handler.Handler;
import proxy.local.cache.tinyhttp.handler.HandlerChain;
import proxy.local.cache.tinyhttp.handler.HostHandler;
import proxy.local.cache.tinyhttp.request.HttpMethod;
import proxy.local.cache.tinyhttp.request.HttpRequest;
import proxy.local.cache.tinyhttp.request.Message;
import proxy.local.cache.tinyhttp.response.ByteResponse;
import proxy.local.cache.tinyhttp.response.Response;
import proxy.local.cache.tinyhttp.response.ResponseStatus;
import proxy.local.cache.util.Logger;
import proxy.local.cache.util.Preconditions;

public abstract class HttpServer {

    /**
     * A random UUID, fixed at construction and passed to each HostHandler built in handle().
     */
    public final String instanceId;

    /**
     * Extra handlers from callers. They run after HostHandler and DefaultHandler and before
     * RequestRouter, and are copied into a new list on each request.
     */
    public List<Handler> handlers = Collections.synchronizedList(new LinkedList<Handler>());

    public Encoder encoder = new DefaultEncoder();

    public String host = "127.0.0.1";

    public NioAcceptor nioAcceptor;
    public PingClient pingClient;

    public Thread nioThread;

    public HttpServer() throws IOException, InterruptedException {
        CountDownLatch nioStartLatch = new CountDownLatch(1);
        nioAcceptor = new NioAcceptor(InetAddress.getByName("127.0.0.1"), 0, nioStartLatch, this);

        nioThread = new Thread(nioAcceptor);
        nioThread.setDaemon(true);
        nioThread.setName("WelmeZo thread");
        nioThread.start();

        // The wait ends once the accept thread has started. The port is already bound at this
        // point, so the ping below has something to reach.
        nioStartLatch.await();

        // Binding to port 0 lets the system choose a free port, and getLocalPort() reads back the
        // one it chose.
        pingClient = new PingClient(InetAddress.getByName("127.0.0.1").getHostAddress(),
                nioAcceptor.serverChannel.socket().getLocalPort());

        this.instanceId = UUID.randomUUID().toString();
        ping();
    }

    /**
     * Runs an EchoTask on the ping client's executor and waits at most 300 ms. A timeout, an
     * interrupt or a failed task is logged and gives false.
     */
    public boolean ping() {
        PingClient client = pingClient;
        Future future = client.executor.submit(client.new EchoTask());
        boolean result = false;
        try {
            result = (Boolean) future.get(300L, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            Logger.error("Echo httpd timeout 300", e);
        } catch (InterruptedException | ExecutionException e) {
            Logger.error("Error echo httpd", e);
        }
        return result;
    }

    public void handle(Message req, Response resp) {
        // The "echo" path answers the ping: it writes the encoded response header, then the body
        // "echo ok", and skips the handler chain.
        if ("echo".equals(((HttpRequest) req).path)) {
            ((ByteResponse) resp).write(pingClient.encoder.encode(resp));
            ((ByteResponse) resp).write("echo ok".getBytes());
        } else {
            // Order of the chain: HostHandler, DefaultHandler, then the registered handlers, with
            // RequestRouter last.
            ArrayList<Handler> chainHandlers = new ArrayList<Handler>();
            chainHandlers.add(new HostHandler(instanceId));
            chainHandlers.add(new DefaultHandler());
            chainHandlers.addAll(handlers);
            chainHandlers.add(new RequestRouter());


            if (chainHandlers.size() > 0) {
                // The chain starts at position 1 because the handler at position 0 is called
                // directly on the next line.
                HandlerChain chain = new HandlerChain(chainHandlers, 1, req, resp);
                chainHandlers.get(0).intercept(chain);
            } else {
                throw new AssertionError();
            }
        }
    }

    public final class RequestRouter implements Handler {
        @Override
        public void intercept(Chain chain) {
            Message req = ((HandlerChain) chain).request;

            Response resp = ((HandlerChain) chain).response;

            HttpMethod method = ((HttpRequest) req).method;

            if (method.equals(HttpMethod.GET)) {
                // This cast requires the concrete server to be a SiteServer; any other subclass
                // throws ClassCastException on a GET.
                SiteServer server = (SiteServer) HttpServer.this;
                HttpRequest request = (HttpRequest) req;

                // drop a registered entry for this path that is no longer active
                Map<String, CacheEntry> entries = CacheRegistry.getInstance(server.options.key).entries;
                Preconditions.checkNotNull(request.path);
                CacheEntry entry = entries.get(request.path);
                if (entry != null && !entry.isActive()) {
                    Map<String, CacheEntry> registered = CacheRegistry.getInstance(server.options.key).entries;
                    Preconditions.checkNotNull(request.path);
                    CacheEntry removed = registered.remove(request.path);
                    if (removed != null) {
                        removed.close();
                    }
                }

                ResourceSession session = server.getSession(request.path);
                // A responder is built only when the session has none. Its disk cache file sits in
                // the configured cacheDir and is named by the config's nameGenerator from the
                // session URL.
                if (session.handler == null) {
                    CacheKey cacheKey = new CacheKey(session.url);
                    ServerConfig config = session.config;
                    File file = new File(config.cacheDir, config.nameGenerator.generate(session.url));
                    DiskCache diskCache = new DiskCache(file, session.config.evictor);
                    session.handler = new ResourceResponder(cacheKey, diskCache,
                            new ResourceSession.ListenerAdapter(session.url, session.listener),
                            session.config.responderOptions);
                }

                // the responder serves a single request and is always released afterwards
                try {
                    ((ResourceResponder) session.handler).process(req, resp);
                } finally {
                    ((ResourceResponder) session.handler).shutdown();
                    session.handler = null;
                }
            } else if (method.equals(HttpMethod.POST)) {
                // A POST gets 404 with only the encoded header written. Methods other than GET and
                // POST get nothing written here.
                ByteResponse response = (ByteResponse) resp;
                response.status = ResponseStatus.NOT_FOUND;
                response.write(HttpServer.this.encoder.encode(resp));
            }
        }
    }

}
