package in.belteno.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.ads.SettingsStore;
import app.data.entity.TblPlayingDetails;
import app.model.ModelMood;
import in.belteno.app.R;
import in.belteno.app.data.AppDatabase;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SoundOrigin origin;

    @Before
    public void setUp() throws Exception {
        origin = new SoundOrigin();
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void tearDown() {
        origin.close();
    }

    public static Intent command(Context context, String action) {
        return new Intent(context, MusicPlayerService.class).setAction(action);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A created service that the screens' bindService connects to, with the shared state cleared. */
    public static MusicPlayerService bound(Application app) {
        MusicPlayerService.Companion.getSharedActiveSounds().clear();
        MusicPlayerService.Companion.setPendingCount(0);
        MusicPlayerService.Companion.setMoodVolume(80f);
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlayerService.class), service.onBind(null));
        return service;
    }

    /** Hands the service the commands the screens started it with, as the system would. */
    public static void deliver(Application app, MusicPlayerService service) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) service.onStartCommand(i, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T> T offMain(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void playsAMoodUntilTheTimerAndRecordsThePlayedTime() throws Exception {
        String uid = FirebaseAuth.getInstance().signInAnonymously().getResult().getUser().getUid();
        ModelMood rain = origin.mood("rain");
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class,
                command(app, "newMood").putExtra("Mood", rain)).create().startCommand(0, 1).get();

        assertTrue(service.isPlaying());
        assertEquals(true, service.getStateSubject().getValue());
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        TextView title = notification.contentView.apply(app, null).findViewById(R.id.tvTitle);
        assertEquals("rain title", title.getText().toString());
        assertEquals("rain title", SettingsStore.Companion.getInstance(app).getString("last_played_mood"));
        waitFor(() -> origin.asked.get() == 1);

        List<Intent> replies = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent);
            }
        }, new IntentFilter("sendMoodInfo"));
        service.onStartCommand(command(app, "sendMoodInfo"), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rain, replies.get(0).getSerializableExtra("Mood"));

        List<Integer> left = new ArrayList<>();
        service.setDurationListener(seconds -> {
            left.add(seconds);
            return Unit.INSTANCE;
        });
        service.onStartCommand(command(app, "timerDuration").putExtra("duration", 1), 0, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(60, (int) left.get(0));
        assertEquals(0, (int) left.get(left.size() - 1));
        assertFalse(service.isPlaying());
        assertEquals(false, service.getStateSubject().getValue());
        assertTrue(shadowOf(service).isForegroundStopped());

        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        AppDatabase db = AppDatabase.Companion.getInstance(app);
        waitFor(() -> {
            try {
                return !offMain(() -> db.getDao().getTotalMilliSecByPlayedMoodAndDate(day, "rain title")).isEmpty();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        List<TblPlayingDetails> rows = offMain(() -> db.getDao().getTotalMilliSecByPlayedMoodAndDate(day, "rain title"));
        assertEquals(60_000, rows.get(0).totalMilliSec);
        long logged = 0;
        for (QueryDocumentSnapshot log : FirebaseFirestore.getInstance().collection("users").document(uid)
                .collection("music_logs").get().getResult()) {
            for (Object ms : log.getData().values()) logged += (Long) ms;
        }
        assertEquals(60_000, logged);

        service.onStartCommand(command(app, "STOP"), 0, 4);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
