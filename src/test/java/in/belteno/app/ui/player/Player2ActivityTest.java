/*
 * Exercises the swipeable now-playing screen against a bound music service. The open helper seeds
 * the shared mood list, starts the service on one mood, builds the screen and advances the main
 * looper by 100 ms. The tests then click controls and, after deliver, check the service's current
 * mood, playing state, player instance and timer. They also check the device music volume, a
 * Firestore counter, the ad views and the activities launched from the bottom panel.
 */
package in.belteno.app.ui.player;

import static in.belteno.app.service.SoundOrigin.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;
import java.util.*;

import app.ads.AdManager;
import app.data.ZenTrees;
import app.model.ModelMood;
import app.player.SoundPlayer;
import in.belteno.app.R;
import in.belteno.app.service.*;
import in.belteno.app.ui.dialog.*;
import in.belteno.app.ui.unlock.UnlockActivity;

@RunWith(RobolectricTestRunner.class)
public class Player2ActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SoundOrigin origin = new SoundOrigin();
    /**
     * Set by open in each test, so it is valid only after open has run.
     */
    private MusicPlayerService service;

    /** Opens the screen on the moods while the service plays the one given first. */
    private Player2Activity open(ModelMood playing, ModelMood... moods) {
        // Copied into an ArrayList so the stored list is not the fixed-size view that
        // Arrays.asList returns.
        ZenTrees.INSTANCE.setCategories(new ArrayList<>(Arrays.asList(moods)));
        service = bound(app);
        service.onStartCommand(command(app, "newMood").putExtra("Mood", playing), 0, 1);
        Player2Activity activity = Robolectric.buildActivity(Player2Activity.class, Player2Activity.Companion.newIntent(app)).setup().get();
        // idleFor moves the main looper clock ahead, so messages posted with a delay of up to 100
        // ms run before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    @Test
    public void nowPlayingScreenSteersTheService() {
        // the pager opens on the mood playing, which plays on
        Player2Activity activity = open(origin.mood("wind"), origin.mood("brook"), origin.mood("wind"));
        // Kept to prove that opening on the mood already playing does not replace the player.
        SoundPlayer playing = service.getPlayer();
        deliver(app, service);
        assertSame(playing, service.getPlayer());
        // Index 1 is wind in the list of brook and wind, so the pager has moved to the playing
        // mood.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        TextView nowPlaying = activity.findViewById(R.id.tvNowPlaying);
        ImageView play = activity.findViewById(R.id.ivPlay);
        assertEquals("Now playing: wind title", nowPlaying.getText().toString());
        assertEquals(R.drawable.ic_pause_new, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Previous moves from wind to brook, and the switch also sets brook's analytic_count in
        // Firestore to 1.
        activity.findViewById(R.id.ivPrev).performClick();
        deliver(app, service);
        assertEquals(origin.mood("brook"), service.getCurrentMood());
        assertEquals("Now playing: brook title", nowPlaying.getText().toString());
        assertEquals(1L, FirebaseFirestore.getInstance().collection("musiclist").document("brook")
                .get().getResult().getLong("analytic_count").longValue());

        // Tapping play while the sound plays pauses it, and the icon swaps to the play drawable.
        play.performClick();
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.iv_play_new, shadowOf(play.getDrawable()).getCreatedFromResId());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        activity.findViewById(R.id.volMuteButton).performClick();
        // Mute sets the music stream to 0, and full sets it to that stream's own maximum.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.findViewById(R.id.volFullButton).performClick();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A timerDuration command of 90 shows as 01:30 and makes the timer area and the bottom
        // banner visible, and idle lets the screen pick up the service's update.
        service.onStartCommand(command(app, "timerDuration").putExtra("duration", 90), 0, 2);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vTimer).getVisibility());
        assertEquals("01:30", ((TextView) activity.findViewById(R.id.tvTimer)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adBottomBanner).getVisibility());

        // The two arrays pair by index, so each panel button must start the activity at the same
        // position.
        int[] panel = {R.id.ivEquilizer, R.id.ivBtnTimer, R.id.join_movement_button};
        Class<?>[] opens = {DialogEqualizerActivity.class, DialogTimerActivity.class, UnlockActivity.class};
        for (int i = 0; i < panel.length; i++) {
            activity.findViewById(panel[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void lockedMoodPlaysOnlyAfterTheRewardedAd() {
        ModelMood owl = origin.mood("owl");
        owl.setLocked(true);
        // Names is cleared so the later assertion sees only what this test adds.
        ZenTrees.INSTANCE.getNames().clear();
        Player2Activity activity = open(origin.mood("rain"), origin.mood("rain"), owl);
        ViewPager pager = activity.findViewById(R.id.pager);
        // With no rewarded ad loaded, next on the locked owl is refused, so the pager stays at 0
        // and rain keeps playing.
        AdManager.Companion.getShared().setRewardedAd(null);
        activity.findViewById(R.id.ivNext).performClick();
        deliver(app, service);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(origin.mood("rain"), service.getCurrentMood());

        // Once an ad is loaded and the looper has idled, the same tap plays owl and records its
        // name.
        AdManager.Companion.getShared().initAd(activity);
        idle();
        activity.findViewById(R.id.ivNext).performClick();
        deliver(app, service);
        assertEquals(owl, service.getCurrentMood());
        assertEquals(Arrays.asList("owl"), ZenTrees.INSTANCE.getNames());
    }
}
