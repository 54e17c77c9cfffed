// Stand-in for the proxy.local.cache library (not served): one cache file, filled through a
// ".part" file that is renamed when complete; registers itself in CacheRegistry under its
// directory and name.
package proxy.local.cache.storage.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import proxy.local.cache.CacheRegistry;
import proxy.local.cache.ServerConfig;
import proxy.local.cache.entry.CacheEntry;

public class DiskCache implements CacheEntry {
    public final File file;
    private final ServerConfig.Evictor evictor;
    private File partial;

    public DiskCache(File file, ServerConfig.Evictor evictor) {
        this.file = file;
        this.evictor = evictor;
        CacheRegistry.getInstance(file.getParent()).entries.put(file.getName(), this);
    }

    public boolean isComplete() {
        return file.isFile();
    }

    public synchronized OutputStream begin() throws IOException {
        file.getParentFile().mkdirs();
        partial = File.createTempFile(file.getName(), ".part", file.getParentFile());
        return new FileOutputStream(partial);
    }

    public synchronized void commit() throws IOException {
        if (!partial.renameTo(file)) throw new IOException("Cannot store " + file);
        partial = null;
        evictor.evict(file.getParentFile());
    }

    @Override
    public synchronized boolean isActive() {
        return partial != null;
    }

    /** Drops an unfinished fill. */
    @Override
    public synchronized void close() {
        if (partial != null) partial.delete();
        partial = null;
    }
}
