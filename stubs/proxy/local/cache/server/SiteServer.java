// Stand-in for the proxy.local.cache library (not served): the welmezo HttpServer that serves
// registered origin URLs through the disk cache of its ServerConfig.
package proxy.local.cache.server;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import proxy.local.cache.ServerConfig;
import welmezo.HttpServer;

public class SiteServer extends HttpServer {
    public final ServerConfig options;
    private final Map<String, ResourceSession> sessions = new ConcurrentHashMap<>();

    public SiteServer(ServerConfig options) throws IOException, InterruptedException {
        this.options = options;
    }

    /** The session of a path, or null for a path no URL was registered under. */
    public ResourceSession getSession(String path) {
        return sessions.get(path);
    }

    /** Registers url and returns the loopback URL that serves it through the cache. */
    public String getProxyUrl(String url) {
        String path = options.nameGenerator.generate(url);
        sessions.putIfAbsent(path, new ResourceSession(url, options));
        return "http://" + host + ":" + nioAcceptor.serverChannel.socket().getLocalPort() + "/" + path;
    }
}
