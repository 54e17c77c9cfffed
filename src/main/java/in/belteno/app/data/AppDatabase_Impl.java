package in.belteno.app.data;

import java.util.List;

import app.data.dao.CacheDao;
import app.data.dao.CacheDaoImpl;

/**
 * Holds the lazily built DAO for this database; each accessor hands out one shared instance.
 */
public final class AppDatabase_Impl extends AppDatabase {

    public volatile CacheDao _settingDao;

    // Accessor for the open delegate
    public static List getCallbacks(AppDatabase_Impl impl) {
        return impl.g_3;
    }

    @Override
    public CacheDao getDao() {
        // Double-checked locking: the volatile field lets the fast path skip the lock, and the
        // second check inside stops two threads both building a DAO.
        if (_settingDao != null) {
            return _settingDao;
        } else {
            synchronized(this) {
                if(_settingDao == null) {
                    _settingDao = new CacheDaoImpl(this);
                }
                return _settingDao;
            }
        }
    }

    // Accessor for the open delegate
    public static o.x.a.b setDatabase(AppDatabase_Impl impl, o.x.a.b database) {
        impl.a_5 = database;
        return database;
    }
}
