// Stand-in for the proxy.local.cache library (not served): where and how a SiteServer caches.
package proxy.local.cache;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ServerConfig {
    public interface NameGenerator {
        String generate(String url);
    }

    public interface Evictor {
        void evict(File dir);
    }

    /** CacheRegistry key; the cache directory's path, as DiskCache registers under it. */
    public final String key;
    public final File cacheDir;
    /** Cache file name (and server path) of a URL: its MD5 in hex. */
    public NameGenerator nameGenerator = url -> {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes());
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    };
    /** Keeps the newest cache files up to maxBytes in all and deletes the rest. */
    public Evictor evictor;
    /** Request headers sent to the origin. */
    public final Map<String, String> responderOptions = new HashMap<>();

    public ServerConfig(File cacheDir, long maxBytes) {
        this.cacheDir = cacheDir;
        this.key = cacheDir.getPath();
        this.evictor = dir -> {
            File[] files = dir.listFiles(f -> f.isFile() && !f.getName().endsWith(".part"));
            if (files == null) return;
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            long total = 0;
            for (File f : files) {
                total += f.length();
                if (total > maxBytes) f.delete();
            }
        };
    }
}
