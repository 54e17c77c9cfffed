package app.data.dao;

import android.database.Cursor;

import java.util.concurrent.Executor;

public class PlayingDetailsLongLiveData extends o.p.c {
    public final CacheDaoImpl dao;
    public final o.v.g query;
    public o.v.d.c observer;

    public PlayingDetailsLongLiveData(CacheDaoImpl dao, Executor executor, o.v.g query) {
        super(executor);
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object a() {
        // Register for changes to TblPlayingDetails on the first computation
        if(observer == null) {
            observer = new PlayingDetailsObserver(this, "TblPlayingDetails");
            o.v.d tracker = dao.database.d;
            tracker.a(new o.v.d.e(tracker, observer));
        }


        Long firstLong = null;
        // Only column 0 of the first row is read; null means no row or a NULL value.
        Cursor data = dao.database.a(query);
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
        query.i();
    }
}
