/*
 * Live data holding the first row of a UserSetting query, or null when the table is empty. Each
 * compute reads that row on the executor given to the constructor. The first compute also
 * registers a UserSettingObserver, so any change to UserSetting invalidates this object and
 * schedules another compute.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import app.data.entity.UserSetting;

import java.util.concurrent.Executor;

public class UserSettingLiveData extends ComputableLiveData {
    public final CacheDaoImpl dao;
    public final RoomSQLiteQuery query;
    /**
     * Kept here because the tracker holds observers weakly; without this reference the observer
     * could be collected and updates would stop. Null marks that registration has not happened
     * yet.
     */
    public InvalidationTracker.Observer observer;

    public UserSettingLiveData(CacheDaoImpl dao, Executor executor, RoomSQLiteQuery query) {
        super(executor);
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object compute() {
        UserSetting userSetting = null;
        // Register for changes to UserSetting on the first computation
        if(observer == null) {
            observer = new UserSettingObserver(this, "UserSetting");
            InvalidationTracker tracker = dao.database.getInvalidationTracker();
            tracker.addWeakObserver(observer);
        }


        Cursor data = dao.database.query(query);
        try {
            // Column indexes are resolved before moving the cursor, so a missing column throws
            // even on an empty table. The cursor is closed in finally either way.
            final int idIndex = data.getColumnIndexOrThrow("id");
            final int dailyTargetMinsIndex = data.getColumnIndexOrThrow("dailyTargetMins");
            final int sessionIndex = data.getColumnIndexOrThrow("session");
            final int createdOnIndex = data.getColumnIndexOrThrow("createdOn");
            if (data.moveToFirst()) {
                final int tmpId = data.getInt(idIndex);
                final long tmpDailyTargetMins = data.getLong(dailyTargetMinsIndex);
                final long tmpSession = data.getLong(sessionIndex);
                final long tmpCreatedOn = data.getLong(createdOnIndex);
                userSetting = new UserSetting(tmpId, tmpDailyTargetMins, tmpSession, tmpCreatedOn);
            }
        } finally {
            data.close();
        }
        return userSetting;
    }

    @Override
    public void finalize() {
        // The query is reused by every compute, so it is released only when this object is
        // finalized.
        query.release();
    }
}
