/*
 * Room-backed data access for the UserSetting and TblPlayingDetails tables. The constructor
 * prepares insert and update adapters that bind entity fields to positional SQL parameters, and
 * writes run inside transactions so a failure rolls back everything done in them. Synchronous
 * reads map cursor rows straight to entities. Reactive reads hand a pooled query to helper classes
 * (FirstLongQuery, UserSettingQuery and the two live-data classes), which run it on Room's query
 * executor and, for live data, rerun it when the table changes. All of them reach the database
 * through the shared public database field.
 */
package app.data.dao;

import android.database.Cursor;

import app.data.entity.TblPlayingDetails;
import app.data.entity.UserSetting;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

public final class CacheDaoImpl extends CacheDao {

    /**
     * Shared with the helper classes, which run their queries through it and register table
     * observers on its invalidation tracker.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter userSettingInsertAdapter;

    public final EntityInsertionAdapter playingDetailsInsertAdapter;

    public final EntityDeletionOrUpdateAdapter userSettingUpdateAdapter;

    public final EntityDeletionOrUpdateAdapter playingDetailsUpdateAdapter;

    public CacheDaoImpl(RoomDatabase database) {
        super();
        this.database = database;
        this.userSettingInsertAdapter = new EntityInsertionAdapter(database) {
            @Override
            public String createQuery() {

                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next
                // autoincrement id. For example, id 0 gets a fresh id, while id 5 is inserted as 5
                // and ABORT fails the insert if row 5 already exists.
                return "INSERT OR ABORT INTO `UserSetting`(`id`,`dailyTargetMins`,`session`,`createdOn`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object entity) {
                UserSetting value = (UserSetting) entity;
                // Binding positions follow the column order in the query above, so changing one
                // means changing the other.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.dailyTargetMins);
                stmt.bindLong(3, value.session);
                stmt.bindLong(4, value.createdOn);
            }
        };
        this.playingDetailsInsertAdapter = new EntityInsertionAdapter(database) {
            @Override
            public String createQuery() {

                return "INSERT OR ABORT INTO `TblPlayingDetails`(`id`,`date`,`totalMilliSec`,`playedMood`,`createdOn`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object entity) {
                TblPlayingDetails value = (TblPlayingDetails) entity;
                stmt.bindLong(1, value.id);
                // String fields go through bindNull when null, because bindString accepts only
                // non-null values.
                if (value.date == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.date);
                }
                stmt.bindLong(3, value.totalMilliSec);
                if (value.playedMood == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.playedMood);
                }
                stmt.bindLong(5, value.createdOn);
            }
        };
        // Shared statements are built here but not kept
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM UserSetting";
            }
        };

        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM TblPlayingDetails";
            }
        };

        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "Update UserSetting set session=?";
            }
        };

        this.userSettingUpdateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public String createQuery() {

                // The id is bound twice: position 1 rewrites the key with the same value and
                // position 5 selects the row. An entity whose id matches no row therefore changes
                // nothing.
                return "UPDATE OR ABORT `UserSetting` SET `id` = ?,`dailyTargetMins` = ?,`session` = ?,`createdOn` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object entity) {
                UserSetting value = (UserSetting) entity;
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.dailyTargetMins);
                stmt.bindLong(3, value.session);
                stmt.bindLong(4, value.createdOn);
                stmt.bindLong(5, value.id);
            }
        };
        this.playingDetailsUpdateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public String createQuery() {

                return "UPDATE OR ABORT `TblPlayingDetails` SET `id` = ?,`date` = ?,`totalMilliSec` = ?,`playedMood` = ?,`createdOn` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object entity) {
                TblPlayingDetails value = (TblPlayingDetails) entity;
                stmt.bindLong(1, value.id);
                if (value.date == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.date);
                }
                stmt.bindLong(3, value.totalMilliSec);
                if (value.playedMood == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.playedMood);
                }
                stmt.bindLong(5, value.createdOn);
                // Position 6 fills the WHERE id, so the row is found by the entity's own id.
                stmt.bindLong(6, value.id);
            }
        };
    }

    @Override
    public long savePlayingDetails(String currentDate, String currentMood, long totalMilliSec) {
        // Whatever the base-class method writes runs in one transaction. If it throws,
        // endTransaction runs without setTransactionSuccessful, so its writes are rolled back and
        // the exception propagates.
        database.beginTransaction();
        long _result;
        try {
            _result = super.savePlayingDetails(currentDate, currentMood, totalMilliSec);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return _result;
    }

    @Override
    public long saveSetting(UserSetting userSetting) {
        database.beginTransaction();
        long _result;
        try {
            _result = super.saveSetting(userSetting);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return _result;
    }

    @Override
    public int updateSetting(UserSetting userSetting) {
        database.beginTransaction();
        // handle returns the number of rows changed: 0 when no row has the setting's id, 1 when
        // one does.
        int _total = 0;
        try {
            _total += userSettingUpdateAdapter.handle(userSetting);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return _total;
    }


    @Override
    public UserSetting getUserSetting() {
        // acquire takes a pooled statement. The finally block closes the cursor and returns the
        // statement to the pool even when a column lookup throws.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * from UserSetting", 0);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfDailyTargetMins = _cursor.getColumnIndexOrThrow("dailyTargetMins");
            final int _cursorIndexOfSession = _cursor.getColumnIndexOrThrow("session");
            final int _cursorIndexOfCreatedOn = _cursor.getColumnIndexOrThrow("createdOn");
            final UserSetting _result;
            // Only the first row is read; an empty table gives null.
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
            _statement.release();
        }
    }

    @Override
    public long insertUserSetting(UserSetting item) {
        // runInTransaction returns the lambda's value, which is the new row id. On a conflict, the
        // abort exception rolls the transaction back.
        return database.runInTransaction(() -> userSettingInsertAdapter.insertAndReturnId(item));
    }

    @Override
    public long insertPlayingDetails(TblPlayingDetails item) {
        return database.runInTransaction(() -> playingDetailsInsertAdapter.insertAndReturnId(item));
    }

    @Override
    public int updatePlayingDetails(TblPlayingDetails item) {
        return database.runInTransaction(() -> playingDetailsUpdateAdapter.handle(item));
    }

    @Override
    public List<TblPlayingDetails> getTotalMilliSecByPlayedMoodAndDate(String date, String playedMood) {
        // Each row matching both the date and the mood becomes one entity; no match gives an empty
        // list. Column indexes are looked up again for every row.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from TblPlayingDetails where date =? AND playedMood=?", 2);
        _statement.bindString(1, date);
        _statement.bindString(2, playedMood);
        final Cursor _cursor = database.query(_statement);
        try {
            final List<TblPlayingDetails> _result = new ArrayList<>();
            while (_cursor.moveToNext()) {
                _result.add(new TblPlayingDetails(_cursor.getInt(_cursor.getColumnIndexOrThrow("id")),
                        _cursor.getString(_cursor.getColumnIndexOrThrow("date")),
                        _cursor.getLong(_cursor.getColumnIndexOrThrow("totalMilliSec")),
                        _cursor.getString(_cursor.getColumnIndexOrThrow("playedMood")),
                        _cursor.getLong(_cursor.getColumnIndexOrThrow("createdOn"))));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Flowable<Long> getTotalMinPlayed(long createdOn) {
        // IFNULL turns the NULL sum of zero matching rows into 0, so FirstLongQuery returns 0
        // rather than null. Example: rows of 1000 and 2500 ms at or after createdOn give 3500.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT IFNULL(SUM(totalMilliSec), 0) FROM TblPlayingDetails WHERE createdOn >= ?", 1);
        _statement.bindLong(1, createdOn);
        // The callable runs once per subscription on Room's query executor. The Flowable emits one
        // value and completes, and does not rerun on later table changes.
        return Flowable.fromCallable(new FirstLongQuery(this, _statement))
                .subscribeOn(Schedulers.from(database.getQueryExecutor()));
    }

    @Override
    public Flowable<UserSetting> getIntervalSingle() {
        // Maybe.fromCallable treats a null result as empty, so with no UserSetting row the
        // Flowable completes without emitting.
        return Maybe.fromCallable(new UserSettingQuery(this, RoomSQLiteQuery.acquire("SELECT * FROM UserSetting LIMIT 1", 0))).toFlowable()
                .subscribeOn(Schedulers.from(database.getQueryExecutor()));
    }

    @Override
    public LiveData<Long> getTotalPlayed() {
        // Without IFNULL, an empty table sums to NULL, which the live data publishes as null.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT SUM(totalMilliSec) FROM TblPlayingDetails", 0);
        return new PlayingDetailsLongLiveData(this, database.getQueryExecutor(), _statement).getLiveData();
    }

    @Override
    public LiveData<UserSetting> getUserSettingLive() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserSetting LIMIT 1", 0);
        // The live data rereads the first setting row whenever UserSetting changes while it is
        // being computed.
        return new UserSettingLiveData(this, database.getQueryExecutor(), _statement).getLiveData();
    }
}
