package in.belteno.app.ui.player;

import static in.belteno.app.service.MusicPlayerServiceTest.bound;
import static in.belteno.app.service.MusicPlayerServiceTest.command;
import static in.belteno.app.service.MusicPlayerServiceTest.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.data.ZenTrees;
import app.model.ModelMood;
import in.belteno.app.R;
import in.belteno.app.service.MusicPlayerService;
import in.belteno.app.service.SoundOrigin;
import in.belteno.app.ui.dialog.DialogEqualizerActivity;
import in.belteno.app.ui.dialog.DialogTimerActivity;
import in.belteno.app.ui.unlock.UnlockActivity;

@RunWith(RobolectricTestRunner.class)
public class Player2ActivityTest {

    @Test
    public void nowPlayingScreenSteersTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (SoundOrigin origin = new SoundOrigin()) {
            ModelMood rain = origin.mood("rain"), wind = origin.mood("wind");
            ZenTrees.INSTANCE.setCategories(new ArrayList<>(Arrays.asList(rain, wind)));
            MusicPlayerService service = bound(app);
            service.onStartCommand(command(app, "newMood").putExtra("Mood", rain), 0, 1);
            Player2Activity activity = Robolectric.buildActivity(Player2Activity.class,
                    Player2Activity.Companion.newIntent(app)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TextView nowPlaying = activity.findViewById(R.id.tvNowPlaying);
            ImageView play = activity.findViewById(R.id.ivPlay);
            assertEquals("Now playing: rain title", nowPlaying.getText().toString());
            assertEquals(R.drawable.ic_pause_new, shadowOf(play.getDrawable()).getCreatedFromResId());

            activity.findViewById(R.id.ivNext).performClick();
            deliver(app, service);
            assertEquals(wind, service.getCurrentMood());
            assertEquals("Now playing: wind title", nowPlaying.getText().toString());
            assertEquals(1L, FirebaseFirestore.getInstance().collection("musiclist").document("wind")
                    .get().getResult().getLong("analytic_count").longValue());

            play.performClick();
            assertFalse(service.isPlaying());
            assertEquals(R.drawable.iv_play_new, shadowOf(play.getDrawable()).getCreatedFromResId());

            AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            activity.findViewById(R.id.volMuteButton).performClick();
            assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            activity.findViewById(R.id.volFullButton).performClick();
            assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

            service.onStartCommand(command(app, "timerDuration").putExtra("duration", 90), 0, 2);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.vTimer).getVisibility());
            assertEquals("01:30", ((TextView) activity.findViewById(R.id.tvTimer)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.adBottomBanner).getVisibility());

            int[] panel = {R.id.ivEquilizer, R.id.ivBtnTimer, R.id.join_movement_button};
            Class<?>[] opens = {DialogEqualizerActivity.class, DialogTimerActivity.class, UnlockActivity.class};
            for (int i = 0; i < panel.length; i++) {
                activity.findViewById(panel[i]).performClick();
                assertEquals(opens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }
}
