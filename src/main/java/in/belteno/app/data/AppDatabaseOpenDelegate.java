package in.belteno.app.data;

import o.v.f;

public class AppDatabaseOpenDelegate extends f.a {
    public final AppDatabase_Impl database;

    public AppDatabaseOpenDelegate(AppDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    @Override
    public void a(o.x.a.b db) {
        ((o.x.a.f.a) db).d.execSQL("CREATE TABLE IF NOT EXISTS `UserSetting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dailyTargetMins` INTEGER NOT NULL, `session` INTEGER NOT NULL, `createdOn` INTEGER NOT NULL)");
        o.x.a.f.a fda = (o.x.a.f.a) db;
                fda.d.execSQL("CREATE TABLE IF NOT EXISTS `TblPlayingDetails` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT NOT NULL, `totalMilliSec` INTEGER NOT NULL, `playedMood` TEXT NOT NULL, `createdOn` INTEGER NOT NULL)");
                fda.d.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The stored hash must match the schema check done on open; changing any CREATE
                // statement without updating it makes the file look mismatched.
                fda.d.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"77950fc9b054aeefeda485498e45c0b3\")");
    }
}
