// Stand-in for the proxy.local.cache library (not served): the origin URL a server path serves,
// with the responder of the request in progress and an optional listener told when the URL is
// cached.
package proxy.local.cache.server;

import java.io.File;
import proxy.local.cache.ServerConfig;

public class ResourceSession {
    public interface Listener {
        void onCached(String url, File file);
    }

    public Object handler;
    public String url;
    public ServerConfig config;
    public Listener listener;

    public ResourceSession(String url, ServerConfig config) {
        this.url = url;
        this.config = config;
    }

    public static class ListenerAdapter {
        private final String url;
        private final Listener listener;

        public ListenerAdapter(String url, Listener listener) {
            this.url = url;
            this.listener = listener;
        }

        public void onCached(File file) {
            if (listener != null) listener.onCached(url, file);
        }
    }
}
