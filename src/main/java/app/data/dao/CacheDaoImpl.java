package app.data.dao;

import android.database.Cursor;

import app.data.entity.PlayingDetails;
import app.data.entity.UserSetting;

import o.v.j;

public final class CacheDaoImpl extends CacheDao {

    public final o.v.e database;

    public final o.v.c userSettingInsertAdapter;

    public final o.v.c playingDetailsInsertAdapter;

    public final o.v.b userSettingUpdateAdapter;

    public final o.v.b playingDetailsUpdateAdapter;

    public CacheDaoImpl(o.v.e database) {
        super();
        this.database = database;
        this.userSettingInsertAdapter = new o.v.c(database) {
            @Override
            public String c() {

                // nullif(?, 0) turns an id of 0 into NULL, so an unsaved entity gets an
                // autoincremented id.
                return "INSERT OR ABORT INTO `UserSetting`(`id`,`dailyTargetMins`,`session`,`createdOn`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void a(o.x.a.f.e stmt, Object entity) {
                UserSetting value = (UserSetting) entity;
                stmt.d.bindLong(1, value.id);
                stmt.d.bindLong(2, value.dailyTargetMins);
                stmt.d.bindLong(3, value.session);
                stmt.d.bindLong(4, value.createdOn);
            }
        };
        this.playingDetailsInsertAdapter = new o.v.c(database) {
            @Override
            public String c() {

                return "INSERT OR ABORT INTO `TblPlayingDetails`(`id`,`date`,`totalMilliSec`,`playedMood`,`createdOn`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void a(o.x.a.f.e stmt, Object entity) {
                PlayingDetails value = (PlayingDetails) entity;
                stmt.d.bindLong(1, value.id);
                // NULL is bound for a null date, but the column is NOT NULL, so such an insert
                // aborts.
                if (value.date == null) {
                    stmt.d.bindNull(2);
                } else {
                    stmt.d.bindString(2, value.date);
                }
                stmt.d.bindLong(3, value.totalMilliSec);
                if (value.playedMood == null) {
                    stmt.d.bindNull(4);
                } else {
                    stmt.d.bindString(4, value.playedMood);
                }
                stmt.d.bindLong(5, value.createdOn);
            }
        };
        // Shared statements are built here but not kept
        new j(database) {
            @Override
            public String c() {
                return "DELETE FROM UserSetting";
            }
        };

        new j(database) {
            @Override
            public String c() {
                return "DELETE FROM TblPlayingDetails";
            }
        };

        new j(database) {
            @Override
            public String c() {
                return "Update UserSetting set session=?";
            }
        };

        this.userSettingUpdateAdapter = new o.v.b(database) {
            @Override
            public String c() {

                // The id is bound twice: once as the new value and once in WHERE, so the row keeps
                // its key.
                return "UPDATE OR ABORT `UserSetting` SET `id` = ?,`dailyTargetMins` = ?,`session` = ?,`createdOn` = ? WHERE `id` = ?";
            }

            @Override
            public void a(o.x.a.f.e stmt, Object entity) {
                UserSetting value = (UserSetting) entity;
                stmt.d.bindLong(1, value.id);
                stmt.d.bindLong(2, value.dailyTargetMins);
                stmt.d.bindLong(3, value.session);
                stmt.d.bindLong(4, value.createdOn);
                stmt.d.bindLong(5, value.id);
            }
        };
        this.playingDetailsUpdateAdapter = new o.v.b(database) {
            @Override
            public String c() {

                return "UPDATE OR ABORT `TblPlayingDetails` SET `id` = ?,`date` = ?,`totalMilliSec` = ?,`playedMood` = ?,`createdOn` = ? WHERE `id` = ?";
            }

            @Override
            public void a(o.x.a.f.e stmt, Object entity) {
                PlayingDetails value = (PlayingDetails) entity;
                stmt.d.bindLong(1, value.id);
                if (value.date == null) {
                    stmt.d.bindNull(2);
                } else {
                    stmt.d.bindString(2, value.date);
                }
                stmt.d.bindLong(3, value.totalMilliSec);
                if (value.playedMood == null) {
                    stmt.d.bindNull(4);
                } else {
                    stmt.d.bindString(4, value.playedMood);
                }
                stmt.d.bindLong(5, value.createdOn);
                stmt.d.bindLong(6, value.id);
            }
        };
    }

    @Override
    public long savePlayingDetails(String currentDate, String currentMood, long playedSecond) {
        // Wraps the base logic in a transaction; the work is committed only if it returns without
        // throwing, and the transaction always ends in finally.
        database.b();
        long _result;
        try {
            _result = super.savePlayingDetails(currentDate, currentMood, playedSecond);
            database.f();
        } finally {
            database.c();
        }
        return _result;
    }

    @Override
    public long saveSetting(UserSetting userSetting) {
        database.b();
        long _result;
        try {
            _result = super.saveSetting(userSetting);
            database.f();
        } finally {
            database.c();
        }
        return _result;
    }

    @Override
    public int updateSetting(UserSetting userSetting) {
        database.b();
        int _total = 0;
        try {
            // Returns the number of rows changed; 0 means no row had that id.
            _total += userSettingUpdateAdapter.a(userSetting);
            database.f();
        } finally {
            database.c();
        }
        return _total;
    }


    @Override
    public UserSetting getUserSetting() {
        // The query has no arguments; it is released in finally along with the cursor.
        final o.v.g _statement = o.v.g.a("Select * from UserSetting", 0);
        final Cursor _cursor = database.a(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfDailyTargetMins = _cursor.getColumnIndexOrThrow("dailyTargetMins");
            final int _cursorIndexOfSession = _cursor.getColumnIndexOrThrow("session");
            final int _cursorIndexOfCreatedOn = _cursor.getColumnIndexOrThrow("createdOn");
            final UserSetting _result;
            if (_cursor.moveToFirst()) {
                final int tmpId;
                tmpId = _cursor.getInt(_cursorIndexOfId);
                final long tmpDailyTargetMins;
                tmpDailyTargetMins = _cursor.getLong(_cursorIndexOfDailyTargetMins);
                final long tmpSession;
                tmpSession = _cursor.getLong(_cursorIndexOfSession);
                final long tmpCreatedOn;
                tmpCreatedOn = _cursor.getLong(_cursorIndexOfCreatedOn);
                _result = new UserSetting(tmpId, tmpDailyTargetMins, tmpSession, tmpCreatedOn);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.i();
        }
    }
}
