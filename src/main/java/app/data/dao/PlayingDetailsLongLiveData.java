/*
 * Live data whose value is the first long column of a query, recomputed on the given executor. The
 * first compute registers a PlayingDetailsObserver on TblPlayingDetails. Any later change to that
 * table invalidates this object, which schedules another compute.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import java.util.concurrent.Executor;

public class PlayingDetailsLongLiveData extends ComputableLiveData {
    public final CacheDaoImpl dao;
    public final RoomSQLiteQuery query;
    /**
     * The tracker holds observers only weakly, so this field keeps the observer alive as long as
     * the live data. Null means it is not registered yet.
     */
    public InvalidationTracker.Observer observer;

    public PlayingDetailsLongLiveData(CacheDaoImpl dao, Executor executor, RoomSQLiteQuery query) {
        super(executor);
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object compute() {
        // Register for changes to TblPlayingDetails on the first computation
        if(observer == null) {
            observer = new PlayingDetailsObserver(this, "TblPlayingDetails");
            InvalidationTracker tracker = dao.database.getInvalidationTracker();
            tracker.addWeakObserver(observer);
        }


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
        // The query is released on finalization, not after each compute, because every recompute
        // reruns the same statement.
        query.release();
    }
}
