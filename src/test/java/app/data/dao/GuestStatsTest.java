package app.data.dao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.data.entity.TblPlayingDetails;
import app.data.entity.UserSetting;
import app.model.ModelResult;
import app.viewmodel.PlayedTimeViewModel;
import in.belteno.app.data.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class GuestStatsTest {

    static <T> T offMain(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    static <T> T await(LiveData<T> data) throws InterruptedException {
        data.observeForever(value -> { });
        for (int i = 0; i < 100 && data.getValue() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return data.getValue();
    }

    @Test
    public void settingAndPlayedTimeComeBackSummed() throws Exception {
        AppDatabase db = AppDatabase.Companion.getInstance(RuntimeEnvironment.getApplication());
        CacheDao dao = db.getDao();
        UserSetting setting = new UserSetting();
        setting.dailyTargetMins = 30;
        offMain(() -> dao.saveSetting(setting));
        offMain(() -> dao.savePlayingDetails("18-12-2026", "Rain", 60_000));
        offMain(() -> dao.savePlayingDetails("18-12-2026", "Rain", 120_000));

        List<TblPlayingDetails> rows = offMain(() -> dao.getTotalMilliSecByPlayedMoodAndDate("18-12-2026", "Rain"));
        assertEquals(1, rows.size());
        assertEquals(180_000, rows.get(0).totalMilliSec);
        assertEquals(30, offMain(dao::getUserSetting).dailyTargetMins);

        PlayedTimeViewModel vm = new PlayedTimeViewModel(db);
        assertEquals(Long.valueOf(180_000), await(vm.getTotalMinPlayed()));
        vm.loadStats(0, 1);
        ModelResult result = await(vm.getResult());
        assertEquals(3, result.getMinPlayed());
        assertEquals(30, result.getInterval());
        assertEquals(10, result.getProgress());
    }
}
