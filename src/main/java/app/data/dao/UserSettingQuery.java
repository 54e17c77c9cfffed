/*
 * Callable that reads the first row of a UserSetting query into an entity and returns null when
 * there is none. CacheDaoImpl wraps it in a Maybe, where null means empty. The query stays held
 * across calls and is released only at finalization.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import app.data.entity.UserSetting;

import java.util.concurrent.Callable;

public class UserSettingQuery implements Callable<UserSetting> {

    public final CacheDaoImpl dao;
    public final RoomSQLiteQuery query;

    public UserSettingQuery(CacheDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public UserSetting call() {
        UserSetting userSetting = null;
        Cursor data = dao.database.query(query);
        try {
            // Columns are looked up before the row check, so a missing column throws even when the
            // table is empty.
            final int idIndex = data.getColumnIndexOrThrow("id");
            final int dailyTargetMinsIndex = data.getColumnIndexOrThrow("dailyTargetMins");
            final int sessionIndex = data.getColumnIndexOrThrow("session");
            final int createdOnIndex = data.getColumnIndexOrThrow("createdOn");
            // Rows after the first are ignored; CacheDaoImpl's query already limits the result to
            // one.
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
        query.release();
    }
}
