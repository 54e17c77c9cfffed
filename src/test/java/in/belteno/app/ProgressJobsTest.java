/*
 * Robolectric tests for statistics, guest stats, levels, the daily target, the reminder alarm,
 * reboot, level-up notifications and the community tree count. Account data is set up with helpers
 * imported from AccountJobsTest, such as signedIn, user, data, map and db, on the shared Firestore
 * instance. Guest data goes through the Room DAO that guestDao empties. until polls for work that
 * ends on other threads. offMain runs DAO calls off the main thread. fire hands an alarm's saved
 * broadcast to ScheduleNotificationPublisher. The SettingsStore instance and the shadow alarm and
 * notification managers are read from the test application, so screens and tests see the same
 * state.
 */
package in.belteno.app;

import static in.belteno.app.AccountJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import app.ads.SettingsStore;
import io.reactivex.plugins.RxJavaPlugins;
import app.data.dao.CacheDao;
import app.data.entity.UserSetting;
import app.data.remote.UserViewModel;
import in.belteno.app.data.AppDatabase;
import in.belteno.app.service.MusicPlayerService;
import in.belteno.app.ui.level.LevelActivity;
import in.belteno.app.ui.mood.MoodListActivity;
import in.belteno.app.ui.reminder.DialogReminderActivity;
import in.belteno.app.ui.splash.SplashActivity;
import in.belteno.app.ui.stats.StatisticActivity;
import in.belteno.app.ui.stats.StatusActivity;
import in.belteno.app.ui.stats.ViewStatsActivity;
import in.belteno.app.ui.target.DailyTargetActivity;
import in.belteno.app.utils.BootBroadcastReceiver;
import in.belteno.app.utils.ScheduleNotificationPublisher;

/** Issue 11: statistics, guest stats, levels, daily target, reminder, notifications, level-up, status. */
@RunWith(RobolectricTestRunner.class)
public class ProgressJobsTest {
    /**
     * Milliseconds: HOUR is 3,600,000 and DAY is 86,400,000.
     */
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same SettingsStore instance the screens use, so flags they write can be checked here.
     */
    final SettingsStore prefs = SettingsStore.Companion.getInstance(app);
    /**
     * Records alarms set through AlarmManager, so tests can read trigger time, interval and
     * PendingIntent.
     */
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Polls up to 300 times, sleeping 10 ms and draining the main looper each round, about 3 s of
     * wall time, for work finishing on other threads. The last assertion makes a condition never
     * met fail the test.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Runs the work on a new single-thread executor and blocks on get, so Room calls that refuse
     * the main thread can be made. Failures come back wrapped in ExecutionException.
     */
    static <T> T offMain(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /**
     * Signing out sends the screens down the guest path. All Room tables are emptied off the main
     * thread so earlier guest data does not carry over.
     */
    static CacheDao guestDao() throws Exception {
        FirebaseAuth.getInstance().signOut();
        AppDatabase room = AppDatabase.Companion.getInstance(RuntimeEnvironment.getApplication());
        offMain(() -> { room.clearAllTables(); return 0; });
        return room.getDao();
    }

    /** Hands the alarm's broadcast to its receiver, as the system does when the alarm goes off. */
    void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Calls onReceive directly with the intent saved in the alarm's PendingIntent, then idles
        // for the work it posts.
        new ScheduleNotificationPublisher().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        idle();
    }

    static String shownTitle(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    static Object setting(String uid, String key) {
        // The user document must hold a setting map, or the cast or get throws.
        return ((Map<?, ?>) data(user(uid)).get("setting")).get(key);
    }

    static void template(String key, String title, String body) {
        // The merge writes only this key of the templates document, keeping templates other tests
        // stored.
        db.collection("admin").document("notification_templates")
                .set(map(key, map("title", title, "body", body)), SetOptions.merge());
    }

    @Test
    public void statisticsSummarizeTheAccountAndLeadOn() throws Exception {
        forgetFileRoots();
        String uid = signedIn("stats-user");
        long now = System.currentTimeMillis();
        // An account created three days ago with a 20-minute target and 4 sessions; the log below
        // adds 40 minutes under a timestamp key.
        user(uid).set(map("name", "Sam", "creation_date", now - 3 * DAY,
                "setting", map("dailyTargetMins", 20L, "session", 4L, "createdOn", now - 3 * DAY)));
        user(uid).collection("music_logs").document("d1").set(map(String.valueOf(now), 40 * 60_000L));
        StatisticActivity screen = Robolectric.buildActivity(StatisticActivity.class).setup().get();
        idle();
        assertEquals(app.getString(R.string.We_believe_you_can_do_better), textOf(screen, R.id.tvPercentStatus));
        assertEquals("4", textOf(screen, R.id.tvTotalSessions));
        assertEquals("Your current level: Lil Buddha", textOf(screen, R.id.tvCurrentLevel));
        assertEquals("Your next level: Buddha Jun", textOf(screen, R.id.tvNextLevel));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvSetTimer).getVisibility());

        click(screen, R.id.tvSetTimer);
        // The set-timer and set-target links both open the reminder dialog; the level link opens
        // LevelActivity.
        started(screen, DialogReminderActivity.class);
        click(screen, R.id.tvSetTarget);
        started(screen, DialogReminderActivity.class);
        click(screen, R.id.tvLevel);
        started(screen, LevelActivity.class);

        FirebaseAnalytics.EVENTS.clear();
        click(screen, R.id.tvShare);
        // Sharing first writes an image into the cache and only then starts the chooser. peek
        // waits without consuming, so the getNextStartedActivity below still finds the intent.
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(new File(screen.getCacheDir(), "images/img.jpeg").length() > 0);
        assertEquals("share my profile", FirebaseAnalytics.EVENTS.get(0).second.getString("select_item"));
        // Both views stay visible after the capture.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvPercentStatus).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvSetTimer).getVisibility());

        prefs.setBoolean("is_timer_set", true);
        click(screen, R.id.tvSetTarget);
        // With a timer already set, set-target shows this toast.
        assertEquals(app.getString(R.string.you_have_timer_already), ShadowToast.getTextOfLatestToast());

        // at 75% or more no prompt is tagged, and the share still ends well
        List<Throwable> errors = new ArrayList<>();
        // RxJava passes errors it cannot deliver to this handler instead of throwing them. They
        // are collected here, and the handler is reset to null before the empty-list check.
        RxJavaPlugins.setErrorHandler(errors::add);
        user(uid).collection("music_logs").document("d2").set(map(String.valueOf(now), 40 * 60_000L));
        // A second 40-minute log raises the total. On a new screen the set-timer prompt is then
        // hidden, and the share must finish with no stray errors.
        StatisticActivity done = Robolectric.buildActivity(StatisticActivity.class).setup().get();
        idle();
        click(done, R.id.tvShare);
        until(() -> shadowOf(done).peekNextStartedActivity() != null);
        // The extra idle lets work queued after the chooser start run before the handler is reset.
        idle();
        RxJavaPlugins.setErrorHandler(null);
        assertEquals(List.of(), errors);
        assertEquals(View.GONE, done.findViewById(R.id.tvSetTimer).getVisibility());
    }

    @Test
    public void guestStatsShowThePeriodAndLeadOn() throws Exception {
        forgetFileRoots();
        CacheDao dao = guestDao();
        UserSetting setting = new UserSetting();
        setting.dailyTargetMins = 10;
        // A guest target of 10 minutes and a 5-minute play log: 5 of 10 gives the 50% waited for
        // below.
        offMain(() -> dao.saveSetting(setting));
        offMain(() -> dao.savePlayingDetails("18-12-2026", "Rain", 5 * 60_000L));
        Intent service = MusicPlayerService.Companion.getServiceIntent(app);
        // Binding the player service's intent returns a real service binder, so the screen's bind
        // connects.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(),
                Robolectric.buildService(MusicPlayerService.class).get().onBind(service));
        ViewStatsActivity screen = Robolectric.buildActivity(ViewStatsActivity.class).setup().get();
        // Both the percentage and the level title are filled asynchronously, so the wait covers
        // both.
        until(() -> textOf(screen, R.id.tvPercentCompleted).equals("50%") && !textOf(screen, R.id.tvLevelTitle).isEmpty());
        assertEquals("Daily target: 10 mins", textOf(screen, R.id.tvTargetMin));
        assertEquals("00:05", textOf(screen, R.id.tvTotalMin));
        assertEquals("5 minutes / Day", textOf(screen, R.id.tvAverageMinutes));
        assertEquals("Lil Buddha", textOf(screen, R.id.tvLevelTitle));
        // The week tab shows no percentage for this data.
        click(screen, R.id.tvWeek);
        until(() -> textOf(screen, R.id.tvPercentCompleted).equals("--"));

        click(screen, R.id.tvBtnSetTarget);
        started(screen, DailyTargetActivity.class);
        click(screen, R.id.tvBtnLevels);
        started(screen, LevelActivity.class);
        click(screen, R.id.ivLevelIcon);
        started(screen, LevelActivity.class);

        click(screen, R.id.ivBtnShare);
        // The link button sends a plain ACTION_SEND with no chooser.
        click(ShadowDialog.getLatestDialog(), R.id.btnLink);
        assertEquals(Intent.ACTION_SEND, shadowOf(screen).getNextStartedActivity().getAction());
        click(screen, R.id.ivBtnShare);
        // Each share tap opens a new dialog, so the latest one is fetched again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.btnStats);
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(new File(screen.getCacheDir(), "images/img.jpeg").length() > 0);
        // The stats button renders the image, starts a chooser and closes its dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void levelsListSixLevelsWithTheirHours() {
        LevelActivity screen = Robolectric.buildActivity(LevelActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.listLevels);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Lil Buddha", textOf(list.getChildAt(0), R.id.tvLevel));
        assertEquals("0-100 hours", textOf(list.getChildAt(0), R.id.tvDuration));
        assertEquals("3000+ hours", textOf(list.getChildAt(5), R.id.tvDuration));
    }

    @Test
    public void dailyTargetSavesTheChoiceResetsAndServesGuests() throws Exception {
        String uid = signedIn("target-user");
        user(uid).set(map("name", "Tia", "setting", map("dailyTargetMins", 20L, "session", 2L, "createdOn", 1000L)));
        user(uid).collection("music_logs").document("d1").set(map("1700000000000", 60_000L));
        DailyTargetActivity screen = Robolectric.buildActivity(DailyTargetActivity.class,
                DailyTargetActivity.Companion.createIntent(app, true)).setup().get();
        idle();
        RecyclerView list = screen.findViewById(R.id.timerRecycler);
        assertEquals(2, ((ui.target.list.DailyTargetAdapter) list.getAdapter()).getSelectedPosition());
        list.getChildAt(3).performClick();
        click(screen, R.id.ivSetInterval);
        idle();
        // The target write keeps the session count and the profile name.
        assertEquals(30L, setting(uid, "dailyTargetMins"));
        assertEquals(2L, setting(uid, "session"));
        assertEquals("Tia", data(user(uid)).get("name"));
        assertFalse(prefs.getBoolean("FirstTimeTarget", true));
        assertTrue(prefs.getLong("initDate", -1) > 0);
        started(screen, MoodListActivity.class);

        // the first target of an account without a setting keeps its profile
        String fresh = signedIn("fresh-user");
        // An account with a profile but no setting. Its first target keeps the name and creates
        // the setting with session 0.
        user(fresh).set(map("name", "Neo", "email", "neo@example.com"));
        click(Robolectric.buildActivity(DailyTargetActivity.class).setup().get(), R.id.ivSetInterval);
        idle();
        assertEquals("Neo", data(user(fresh)).get("name"));
        assertEquals(0L, setting(fresh, "session"));

        signedIn("target-user");
        screen = Robolectric.buildActivity(DailyTargetActivity.class).setup().get();
        // Reset needs the dialog's yes. It then deletes the music log document, so data returns
        // null, and zeroes the session.
        click(screen, R.id.tvReset);
        click(ShadowDialog.getLatestDialog(), R.id.tvYes);
        idle();
        assertNull(data(user(uid).collection("music_logs").document("d1")));
        assertEquals(0L, setting(uid, "session"));

        CacheDao dao = guestDao();
        DailyTargetActivity guest = Robolectric.buildActivity(DailyTargetActivity.class).setup().get();
        RecyclerView rows = guest.findViewById(R.id.timerRecycler);
        rows.getChildAt(0).performClick();
        click(guest, R.id.ivSetInterval);
        // The lambda catches so that a failed read counts as not done yet and polling goes on.
        until(() -> { try { return offMain(dao::getUserSetting) != null; } catch (Exception e) { return false; } });
        assertEquals(5, offMain(dao::getUserSetting).dailyTargetMins);
        // The guest choice is stored in Room, and the screen finishes.
        assertTrue(guest.isFinishing());
    }

    @Test
    public void closedAccountScreensNoLongerFollowItsDocuments() throws Exception {
        String uid = signedIn("closing-user");
        user(uid).set(map("name", "Cal", "trees_count", 1L, "setting", map("dailyTargetMins", 20L, "session", 1L, "createdOn", 1000L)));
        user(uid).collection("music_logs").document("d1").set(map("1700000000000", 60_000L));
        List<ActivityController<?>> screens = List.of(Robolectric.buildActivity(DailyTargetActivity.class).setup(),
                Robolectric.buildActivity(StatisticActivity.class).setup(), Robolectric.buildActivity(StatusActivity.class).setup());
        idle();
        UserViewModel target = ((DailyTargetActivity) screens.get(0).get()).fvm;
        UserViewModel stats = ((StatisticActivity) screens.get(1).get()).userStatsViewModel;
        UserViewModel status = ((StatusActivity) screens.get(2).get()).viewModel;
        // List.of rejects null elements, so all four live values must already be set. The screens
        // are then destroyed, the documents changed, and the values compared element by element.
        List<Object> last = List.of(target.getSettingLive().getValue(), stats.getUserLive().getValue(),
                stats.getTreesCountLive().getValue(), status.getProUntilLive().getValue());
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        user(uid).set(map("trees_count", 4L, "setting", map("dailyTargetMins", 30L)), SetOptions.merge());
        user(uid).collection("music_logs").document("d2").set(map("1700000100000", 60_000L));
        idle();
        assertEquals(last, List.of(target.getSettingLive().getValue(), stats.getUserLive().getValue(),
                stats.getTreesCountLive().getValue(), status.getProUntilLive().getValue()));
    }

    @Test
    public void reminderSetsAndCancelsTheDailyAlarm() {
        DialogReminderActivity screen = Robolectric.buildActivity(DialogReminderActivity.class,
                DialogReminderActivity.Companion.createIntent(app, false)).setup().get();
        // Opened with finish false, the screen shows its background.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.v_background).getVisibility());
        TimePicker picker = screen.findViewById(R.id.v_timer);
        picker.setHour(21);
        picker.setMinute(30);
        click(screen, R.id.btnSetTimer);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The alarm repeats daily, starting at the time stored in prefs. Hour 21 and minute 30
        // must survive the round trip.
        assertEquals(prefs.getLong("reminder_timer_notification", -1), alarm.triggerAtTime);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(1218, shadowOf(alarm.operation).getRequestCode());
        assertEquals("reminder_action", shadowOf(alarm.operation).getSavedIntent().getAction());
        assertTrue(prefs.getFlag("is_timer_set"));
        // After setting, the screen starts another with SHOW_BACKGROUND true.
        assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("SHOW_BACKGROUND", false));

        screen = Robolectric.buildActivity(DialogReminderActivity.class).setup().get();
        // A screen built without an intent can cancel. All alarms go, the flag is cleared and -1
        // is stored; the default 0 shows -1 was written.
        click(screen, R.id.btnCancelTimer);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(prefs.getFlag("is_timer_set"));
        assertEquals(-1L, prefs.getLong("reminder_timer_notification", 0));
        assertTrue(screen.isFinishing());

        // a time at or before now goes to the same time tomorrow
        Calendar now = Calendar.getInstance();
        screen = Robolectric.buildActivity(DialogReminderActivity.class).setup().get();
        picker = screen.findViewById(R.id.v_timer);
        // Picking the current hour and minute gives a time at or before now. For example, at
        // 14:37:20, choosing 14:37 schedules tomorrow at 14:37:00, about 24 hours ahead, inside
        // the bounds checked.
        picker.setHour(now.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(now.get(Calendar.MINUTE));
        click(screen, R.id.btnSetTimer);
        long next = prefs.getLong("reminder_timer_notification", -1);
        assertEquals(next, alarms.getNextScheduledAlarm().triggerAtTime);
        assertTrue(next > System.currentTimeMillis() + HOUR && next < System.currentTimeMillis() + DAY + HOUR);
    }

    @Test
    public void bootReArmsTheReminderWhichPostsTheTemplate() throws Exception {
        template("reminder_timer_notification", "Time to relax", "Your daily session");
        prefs.setLong("reminder_timer_notification", 1_900_000_000_000L);
        // After a reboot, the alarm is set again at the stored time.
        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(1_900_000_000_000L, alarm.triggerAtTime);
        // delivered as a broadcast, which is held open until the template has arrived and is shown
        ScheduleNotificationPublisher reminder = new ScheduleNotificationPublisher();
        app.registerReceiver(reminder, new IntentFilter("reminder_action"), Context.RECEIVER_NOT_EXPORTED);
        // Clearing the component lets the dynamically registered receiver match through its action
        // filter, so the broadcast goes through normal delivery, where goAsync applies.
        app.sendBroadcast(new Intent(shadowOf(alarm.operation).getSavedIntent()).setComponent(null));
        idle();
        app.unregisterReceiver(reminder);
        // wentAsync shows the receiver used goAsync. The finished future shows the pending result
        // was completed after the template arrived.
        assertTrue(shadowOf(reminder).wentAsync());
        assertTrue(shadowOf(shadowOf(reminder).getOriginalPendingResult()).getFuture().isDone());
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Time to relax", shownTitle(shown));
        assertEquals("Your daily session", shown.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the splash screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // With title and body extras, the notification is posted from them directly, with no
        // template.
        new ScheduleNotificationPublisher().onReceive(app, new Intent()
                .putExtra("notification_title", "Thanks").putExtra("notification_body", "For the tree"));
        assertEquals("Thanks", shownTitle(shadowOf(notifications).getNotification(0)));
    }

    @Test
    public void aHigherLevelIsStoredAnnouncedAndAnExpiredProEnds() throws Exception {
        template("level_cross_notification", "Level up", "You reached a new level");
        String uid = signedIn("level-user");
        user(uid).set(map("name", "Lee", "level", 0L, "pro_until", System.currentTimeMillis() - 1000));
        // 150 hours is past the 0-100 hour range of the first level, so the stored level rises
        // from 0 to 1.
        user(uid).collection("music_logs").document("d1").set(map("1700000000000", 150 * HOUR));
        prefs.setBoolean("isPro", true);
        Robolectric.buildActivity(LevelActivity.class).setup();
        idle();
        assertEquals(1L, data(user(uid)).get("level"));
        boolean recorded = false;
        for (DocumentSnapshot n : db.collection("admin_notifications").get().getResult().getDocuments()) {
            // OR-ing over every document makes the check independent of document order.
            recorded |= uid.equals(n.get("uid")) && "level".equals(n.get("type")) && Long.valueOf(1).equals(n.get("status"));
        }
        assertTrue(recorded);
        // The level-up schedules an alarm; firing it shows the template's title.
        fire(alarms.getNextScheduledAlarm());
        assertEquals("Level up", shownTitle(shadowOf(notifications).getNotification(0)));

        // A pro_until in the past is set to -1, and the pro flags are turned off both locally and
        // in the account.
        assertEquals(-1L, data(user(uid)).get("pro_until"));
        assertFalse(prefs.getFlag("isPro"));
        assertEquals(false, data(user(uid)).get("is_pro"));
    }

    @Test
    public void statusCountsTheCommunityTrees() {
        FirebaseAuth.getInstance().signOut();
        // Signing out, then deleting every user document, leaves only the three users below in the
        // count.
        for (DocumentSnapshot d : db.collection("users").get().getResult().getDocuments()) user(d.getId()).delete();
        user("u1").set(map("trees_count", 3L, "is_pro", false));
        user("u2").set(map("trees_count", 2L, "is_pro", true));
        user("u2").collection("music_logs").document("d1").set(map("1700000000000", 150 * HOUR));
        // the top level adds a tree for each half hour past its 3000 hours
        user("u3").set(map("trees_count", 0L, "is_pro", true));
        user("u3").collection("music_logs").document("d1").set(map("1700000000000", 3001 * HOUR));
        StatusActivity screen = Robolectric.buildActivity(StatusActivity.class).setup().get();
        idle();
        // The asserted pair implies 20 liters of CO2 per tree here: 15 trees give 300 liters.
        assertEquals("15 trees planted", textOf(screen, R.id.tv_trees_count));
        assertEquals("300 liters of CO2 removed", textOf(screen, R.id.tv_co2_removed));
        click(screen, R.id.btnThankyou);
        assertTrue(screen.isFinishing());
    }
}
