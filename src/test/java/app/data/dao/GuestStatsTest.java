package app.data.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.data.entity.TblPlayingDetails;
import app.data.entity.UserSetting;
import app.model.ModelResult;
import app.viewmodel.PlayedTimeViewModel;
import app.viewmodel.PlayedTimeViewModelFactory;
import in.belteno.app.data.AppDatabase;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Robolectric tests of the Room DAO and of PlayedTimeViewModel. Played time saved twice for one
 * date and mood comes back as one summed row. The view model turns that total into minutes, an
 * interval and a progress value. A view model cleared before its load finishes delivers nothing. A
 * reload issued while the first load's Rx work is held back yields neither a result nor an error
 * at RxJava's global handler. DAO calls run on a separate thread through offMain, and LiveData
 * values are awaited by polling while idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestStatsTest {

    /**
     * Runs the work on a new single-thread executor and blocks on get, so DAO calls run off the
     * main thread. Any failure comes back wrapped in an ExecutionException.
     */
    static <T> T offMain(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /**
     * The empty forever-observer makes the LiveData active so it starts loading. Polling then
     * idles the main looper up to 100 times at 20 ms, about two seconds, and returns null if no
     * value arrived.
     */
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
        // Two saves for the same date and mood, 60,000 ms and 120,000 ms, must come back below as
        // a single row totalling 180,000 ms.
        offMain(() -> dao.savePlayingDetails("18-12-2026", "Rain", 120_000));

        List<TblPlayingDetails> rows = offMain(() -> dao.getTotalMilliSecByPlayedMoodAndDate("18-12-2026", "Rain"));
        assertEquals(1, rows.size());
        assertEquals(180_000, rows.get(0).totalMilliSec);
        assertEquals(30, offMain(dao::getUserSetting).dailyTargetMins);

        PlayedTimeViewModel vm = new PlayedTimeViewModel(db);
        // getTotalMinPlayed yields the raw millisecond total, 180,000, not minutes.
        assertEquals(Long.valueOf(180_000), await(vm.getTotalMinPlayed()));
        vm.loadStats(0, 1);
        ModelResult result = await(vm.getResult());
        // 180,000 ms / 60,000 = 3 minutes. The interval equals the saved daily target of 30, and
        // progress 10 is 3 of 30 as a percentage.
        assertEquals(3, result.getMinPlayed());
        assertEquals(30, result.getInterval());
        assertEquals(10, result.getProgress());

        // a screen closed before the result arrives gets none
        ViewModelStore store = new ViewModelStore();
        // The instance is obtained through a ViewModelProvider with its own store, so
        // store.clear() below runs the view model's onCleared.
        PlayedTimeViewModel closed = new ViewModelProvider(store, new PlayedTimeViewModelFactory(db))
                .get(PlayedTimeViewModel.class);
        closed.loadStats(0, 1);
        store.clear();
        // Waits up to 25 × 20 ms, about half a second, for a late value; null then shows that
        // clearing stopped the delivery.
        for (int i = 0; i < 25 && closed.getResult().getValue() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(closed.getResult().getValue());
    }

    @Test
    public void withNoTargetYetAReloadGivesNoResultAndNoStrayError() throws Exception {
        AppDatabase db = AppDatabase.Companion.getInstance(RuntimeEnvironment.getApplication());
        // clearAllTables empties the shared database instance, so no UserSetting row from another
        // test exists and only this one played row is present. The lambda returns the DAO's result
        // so that it fits Callable.
        offMain(() -> { db.clearAllTables(); return db.getDao().savePlayingDetails("18-12-2026", "Rain", 60_000); });
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // started expects three scheduled tasks, and gate holds every one of them until it is
        // released.
        CountDownLatch started = new CountDownLatch(3), gate = new CountDownLatch(1);
        RxJavaPlugins.setErrorHandler(errors::add);
        // the first load's two queries and its hop to the io scheduler start, and wait, so that
        // the reload cancels them while they run
        RxJavaPlugins.setScheduleHandler(task -> () -> {
            // Each scheduled task counts down and then blocks on the gate before running.
            started.countDown();
            // An interrupt is swallowed, so the task still runs.
            try { gate.await(); } catch (InterruptedException e) { }
            task.run();
        });
        try {
            PlayedTimeViewModel vm = new PlayedTimeViewModel(db);
            vm.loadStats(0, 1);
            // Passes only if all three tasks reached the schedule handler within five seconds.
            assertTrue(started.await(5, TimeUnit.SECONDS));
            vm.loadStats(0, 1); // as the screen does when the total played time arrives
            // Releasing the gate lets the held tasks run after the reload. Any exception they
            // raise once disposed lands in errors through the error handler.
            gate.countDown();
            // The loop stops early as soon as an error arrives.
            for (int i = 0; i < 25 && errors.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Comparing with the string "[]" puts any captured errors into the failure message.
            assertEquals("[]", errors.toString());
            assertNull(vm.getResult().getValue());
        } finally {
            // reset restores RxJava's default handlers so later tests do not run through this
            // test's hooks.
            RxJavaPlugins.reset();
        }
    }
}
