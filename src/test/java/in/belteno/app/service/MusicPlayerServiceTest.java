/*
 * Drives the music player service directly through onStartCommand, using mood and sound intents
 * that point at the local origin from SoundOrigin. The simulated main-looper clock is advanced so
 * that play time and the sleep timer run. Each test starts signed out with a freshly created
 * service from SoundOrigin.bound, which also resets the shared layered-sound map, the timer
 * progress and the mood volume. Played time is checked in the guest Room database through the DAO
 * and, for a signed-in user, in the Firestore music_logs collection.
 */
package in.belteno.app.service;

import static in.belteno.app.service.SoundOrigin.command;
import static in.belteno.app.service.SoundOrigin.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Executors;

import app.model.ModelSoundBytes;
import app.player.SoundPlayer;
import in.belteno.app.R;
import in.belteno.app.data.AppDatabase;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SoundOrigin origin = new SoundOrigin();
    private MusicPlayerService service;

    @Before
    public void setUp() throws Exception {
        FirebaseAuth.getInstance().signOut();
        // The active-sounds map is companion state that outlives a single service instance, so it
        // is reset here before every test.
        service = SoundOrigin.bound(app);
    }

    private void play(String action, String extra, java.io.Serializable value) {
        // Flags 0 and start id 1 model an ordinary delivery; every command in these tests is
        // passed this way.
        service.onStartCommand(command(app, action).putExtra(extra, value), 0, 1);
    }

    private static void pass(int seconds) {
        // idleFor moves Robolectric's simulated clock forward and runs the tasks that fall due in
        // that span, so timers and play-time counters see the seconds pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The guest database's played milliseconds of a mood today. */
    private long played(String title) {
        // Formatted with Locale.US so the date digits do not depend on the default locale.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        try {
            // The DAO query runs on a separate thread while the test blocks on get(). All rows for
            // the same mood and day are summed, so several recorded sessions add up.
            return Executors.newSingleThreadExecutor().submit(() -> AppDatabase.Companion.getInstance(app).getDao()
                    .getTotalMilliSecByPlayedMoodAndDate(day, title)).get().stream().mapToLong(r -> r.totalMilliSec).sum();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void playsAMoodUntilTheTimerAndRecordsThePlayedTime() throws Exception {
        // Signing in anonymously first means the played time is also logged under this uid in
        // Firestore.
        String uid = FirebaseAuth.getInstance().signInAnonymously().getResult().getUser().getUid();
        play("newMood", "Mood", origin.mood("dawn"));
        assertTrue(service.isPlaying());
        assertEquals(true, service.getStateSubject().getValue());
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        // The origin counts each WAV request, so a count of 1 shows that the player fetched the
        // mood's track.
        waitFor(() -> origin.asked.get() == 1);
        // the notification shows the title and, once loaded, the artwork
        waitFor(() -> ((ImageView) notification().findViewById(R.id.iv_logo)).getDrawable() != null);
        assertEquals("dawn title", ((TextView) notification().findViewById(R.id.tvTitle)).getText().toString());

        List<Integer> left = new ArrayList<>();
        service.setDurationListener(seconds -> {
            left.add(seconds);
            return Unit.INSTANCE;
        });
        // A duration of 1 is treated as one minute: the listener's first value must be 60 and its
        // last 0. pass(61) gives the timer one second of slack past its end.
        play("timerDuration", "duration", 1);
        pass(61);
        assertEquals(Arrays.asList(60, 0), Arrays.asList(left.get(0), left.get(left.size() - 1)));
        assertFalse(service.isPlaying());
        assertEquals(false, service.getStateSubject().getValue());
        assertTrue(shadowOf(service).isForegroundStopped());

        // Background threads may move the simulated clock on by a few ms; a second is tolerated.
        waitFor(() -> played("dawn title") >= 60_000);
        assertEquals(60_000, played("dawn title"), 1_000);
        long logged = 0;
        // Each music_logs document of the user maps keys to milliseconds, and all values across
        // all documents must add up to the same minute.
        for (QueryDocumentSnapshot log : FirebaseFirestore.getInstance().collection("users").document(uid)
                .collection("music_logs").get().getResult()) {
            for (Map.Entry<String, Object> entry : log.getData().entrySet()) {
                // parseLong throws on a key that is not a number, which fails the test.
                Long.parseLong(entry.getKey());
                logged += (Long) entry.getValue();
            }
        }
        assertEquals(60_000, logged, 1_000);

        // STOP, sent after the timer has ended, must still make the service stop itself.
        service.onStartCommand(command(app, "STOP"), 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Inflates the custom RemoteViews of the last foreground notification against the application,
     * so its views can be found like a normal layout.
     */
    private View notification() {
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
    }

    @Test
    public void playedTimeCountsOnlyWhilePlayingAndGoesToEachMood() throws Exception {
        // Sea plays 30 s, tide replaces it for 20 s, the 50 s pause adds nothing, and tide plays
        // 10 s more: 30 s for each mood.
        play("newMood", "Mood", origin.mood("sea"));
        pass(30);
        play("newMood", "Mood", origin.mood("tide"));
        pass(20);
        service.playOrPause();
        pass(50);
        service.playOrPause();
        pass(10);
        service.onStartCommand(command(app, "STOP"), 0, 1);
        waitFor(() -> played("tide title") >= 30_000);
        assertEquals(30_000, played("tide title"), 1_000);
        assertEquals(30_000, played("sea title"), 1_000);
    }

    @Test
    public void layeredSoundsPlayOnlyWithTheMood() throws Exception {
        play("newMood", "Mood", origin.mood("rain"));
        // The mood is paused before the birds layer is added, so the new layer must not be set to
        // play.
        service.playOrPause();
        play("addOrRemoveSOund", "selectedSound", sound("birds"));
        Map<String, SoundPlayer> layers = MusicPlayerService.Companion.getSharedActiveSounds();
        assertFalse(layers.get("birds").getPlayer().getPlayWhenReady());
        // Resuming the mood must also resume the layer that was added while it was paused.
        service.playOrPause();
        play("addOrRemoveSOund", "selectedSound", sound("fire"));
        // Every layer plays, including fire, which was added while the mood was playing.
        for (SoundPlayer layer : layers.values()) assertTrue(layer.getPlayer().getPlayWhenReady());
        service.playOrPause();
        for (SoundPlayer layer : layers.values()) assertFalse(layer.getPlayer().getPlayWhenReady());
        // Three WAV requests: the rain mood, then the birds and fire layers.
        waitFor(() -> origin.asked.get() == 3);
    }

    private ModelSoundBytes sound(String id) {
        // Each layer gets its own WAV URL from the origin and uses its id in two fields.
        return new ModelSoundBytes(origin.url(id + ".wav"), 0, 0, 30f, false, 0, null, false, id, id, null);
    }
}
