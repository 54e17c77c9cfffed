// Stand-in for the proxy.local.cache library (not served): one cache file, filled through a
// ".part" file that becomes the cache file when whole; one fill of a file at a time. Registers
// itself in CacheRegistry under its directory and name.
package proxy.local.cache.storage.file;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import proxy.local.cache.CacheRegistry;
import proxy.local.cache.ServerConfig;
import proxy.local.cache.entry.CacheEntry;

public class DiskCache implements CacheEntry {
    /** The cache files being filled, by any DiskCache of them. */
    private static final Set<File> FILLING = ConcurrentHashMap.newKeySet();
    public final File file;
    private final ServerConfig.Evictor evictor;

    public DiskCache(File file, ServerConfig.Evictor evictor) {
        this.file = file;
        this.evictor = evictor;
        CacheRegistry.getInstance(file.getParent()).entries.put(file.getName(), this);
    }

    public boolean isComplete() {
        return file.isFile();
    }

    /** A new part file for the caller to fill, or null while another fill of the file is under way. */
    public File begin() throws IOException {
        file.getParentFile().mkdirs();
        if (!FILLING.add(file)) return null;
        try {
            return File.createTempFile(file.getName(), ".part", file.getParentFile());
        } catch (IOException e) {
            FILLING.remove(file);
            throw e;
        }
    }

    /** Ends a fill: a whole part becomes the cache file, any other is dropped. True when stored. */
    public boolean end(File part, boolean whole) {
        try {
            if (whole && part.renameTo(file)) {
                evictor.evict(file.getParentFile());
                return true;
            }
            part.delete();
            return false;
        } finally {
            FILLING.remove(file);
        }
    }

    @Override
    public boolean isActive() {
        return FILLING.contains(file);
    }

    /** Nothing is left to drop: each fill ends its own part in end(). */
    @Override
    public void close() {
    }
}
