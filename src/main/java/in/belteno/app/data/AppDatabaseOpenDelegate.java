/*
 * Supplies RoomOpenHelper with the schema and lifecycle hooks for AppDatabase_Impl.
 * createAllTables builds both data tables plus the master table that records the schema identity,
 * and dropAllTables removes the two data tables. onCreate and onOpen forward to the callbacks
 * registered on the database. onOpen first stores the opened database and starts the invalidation
 * tracker.
 */
package in.belteno.app.data;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.List;

public class AppDatabaseOpenDelegate extends RoomOpenHelper.Delegate {
    public final AppDatabase_Impl database;

    public AppDatabaseOpenDelegate(AppDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `UserSetting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dailyTargetMins` INTEGER NOT NULL, `session` INTEGER NOT NULL, `createdOn` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `TblPlayingDetails` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT NOT NULL, `totalMilliSec` INTEGER NOT NULL, `playedMood` TEXT NOT NULL, `createdOn` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // OR REPLACE keeps a single row whose identity string matches the one
                // AppDatabase_Impl passes to RoomOpenHelper, which compares them when the database
                // is opened later.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"77950fc9b054aeefeda485498e45c0b3\")");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `UserSetting`");
        db.execSQL("DROP TABLE IF EXISTS `TblPlayingDetails`");
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        List callbacks = AppDatabase_Impl.getCallbacks(database);
        // When no callbacks were registered the list is null and nothing is forwarded.
        if (callbacks != null) {
            for (Object callback : callbacks) {
                ((RoomDatabase.Callback) callback).onCreate(db);
            }
        }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        // These two steps come before the callbacks so that any onOpen callback already finds the
        // database handle set and table tracking started.
        AppDatabase_Impl.setDatabase(database, db);
        AppDatabase_Impl.initInvalidationTracker(database, db);
        List callbacks = AppDatabase_Impl.getCallbacks(database);
        if (callbacks != null) {
            for (Object callback : callbacks) {
                ((RoomDatabase.Callback) callback).onOpen(db);
            }
        }
    }
}
