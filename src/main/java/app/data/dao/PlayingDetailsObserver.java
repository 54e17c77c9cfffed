package app.data.dao;

import java.util.Set;

public class PlayingDetailsObserver extends o.v.d.c {
    public final PlayingDetailsLongLiveData liveData;

    public PlayingDetailsObserver(PlayingDetailsLongLiveData liveData, String tableName, String ... tables) {
        super(tableName, tables);
        this.liveData = liveData;
    }

    @Override
    public void a(Set<String> tables) {
        // Invalidate the live data on the main thread
        o.c.a.a.a executor = o.c.a.a.a.b();
        Runnable invalidationRunnable = liveData.f;
        if (executor.a()) {
            invalidationRunnable.run();
        } else {
            executor.a_5.b(invalidationRunnable);
        }
    }
}
