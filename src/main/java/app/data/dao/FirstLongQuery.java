/*
 * Runs a query and returns the first column of its first row as a Long, or null when there is no
 * row or the value is SQL NULL. The query is released only at finalization, so call can run many
 * times.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import java.util.concurrent.Callable;

public class FirstLongQuery implements Callable<Long> {

    public final CacheDaoImpl dao;
    public final RoomSQLiteQuery query;

    public FirstLongQuery(CacheDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Long call() {
        Long firstLong = null;
        Cursor data = dao.database.query(query);
        try {
            if (data.moveToFirst() && !data.isNull(0)) {
                firstLong = data.getLong(0);
            }
        } finally {
            data.close();
        }
        return firstLong;
    }

    @Override
    public void finalize() {
        query.release();
    }
}
