/*
 * Passes invalidation of UserSetting to a UserSettingLiveData. It runs invalidate at once on the
 * main thread, or posts it there when called from another thread.
 */
package app.data.dao;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.room.InvalidationTracker;

import java.util.Set;

public class UserSettingObserver extends InvalidationTracker.Observer {
    public final UserSettingLiveData liveData;

    public UserSettingObserver(UserSettingLiveData liveData, String tableName, String ... tables) {
        // tableName plus any extra names decide which table changes reach onInvalidated;
        // CacheDaoImpl's live data passes only UserSetting.
        super(tableName, tables);
        this.liveData = liveData;
    }

    @Override
    public void onInvalidated(Set<String> tables) {
        // Invalidate the live data on the main thread
        ArchTaskExecutor executor = ArchTaskExecutor.getInstance();
        Runnable invalidationRunnable = liveData::invalidate;
        if (executor.isMainThread()) {
            invalidationRunnable.run();
        } else {
            executor.postToMainThread(invalidationRunnable);
        }
    }
}
