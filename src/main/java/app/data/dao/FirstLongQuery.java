package app.data.dao;

import android.database.Cursor;

import java.util.concurrent.Callable;

public class FirstLongQuery implements Callable<Long> {

    public final CacheDaoImpl dao;
    public final o.v.g query;

    public FirstLongQuery(CacheDaoImpl dao, o.v.g query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Long call() {
        Long firstLong = null;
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
