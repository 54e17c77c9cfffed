/*
 * Room database implementation that holds one lazily built CacheDaoImpl. It also wires up the open
 * helper, the invalidation tracker for both tables and table clearing. Its static accessors let
 * AppDatabaseOpenDelegate reach the callback list, database handle and tracker setup inherited
 * from RoomDatabase.
 */
package in.belteno.app.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;

import app.data.dao.CacheDao;
import app.data.dao.CacheDaoImpl;

public final class AppDatabase_Impl extends AppDatabase {

    /**
     * volatile so that the unlocked read in getDao sees a fully built DAO.
     */
    public volatile CacheDao _settingDao;

    // Accessor for the open delegate
    public static List getCallbacks(AppDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    @Override
    public CacheDao getDao() {
        // The fast path skips locking. The second null check inside synchronized stops two threads
        // from each building a DAO.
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
    public static SupportSQLiteDatabase setDatabase(AppDatabase_Impl impl, SupportSQLiteDatabase database) {
        impl.mDatabase = database;
        return database;
    }

    // Accessor for the open delegate
    public static void initInvalidationTracker(AppDatabase_Impl impl, SupportSQLiteDatabase database) {
        impl.internalInitInvalidationTracker(database);
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The version-1 delegate and the identity string let RoomOpenHelper create the schema on
        // first open and check it on later opens. The helper itself comes from the configured
        // factory.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new AppDatabaseOpenDelegate(this, 1),
                "77950fc9b054aeefeda485498e45c0b3", "77950fc9b054aeefeda485498e45c0b3");
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context).name(configuration.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both table names are registered so observers on either table get notified. The empty
        // maps mean no shadow tables and no views.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "UserSetting", "TblPlayingDetails");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // Both deletes commit together or not at all.
        beginTransaction();
        try {
            db.execSQL("DELETE FROM `UserSetting`");
            db.execSQL("DELETE FROM `TblPlayingDetails`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }
}
