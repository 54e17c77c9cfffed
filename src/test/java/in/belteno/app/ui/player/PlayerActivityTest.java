package in.belteno.app.ui.player;

import static in.belteno.app.service.MusicPlayerServiceTest.bound;
import static in.belteno.app.service.MusicPlayerServiceTest.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.data.ZenTrees;
import app.model.ModelMood;
import in.belteno.app.R;
import in.belteno.app.service.MusicPlayerService;
import in.belteno.app.service.SoundOrigin;
import in.belteno.app.ui.mood.ChooseMoodActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    static View row(Dialog dialog, int list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) dialog.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void playerPlaysThePickedMoodWithTimerMixerAndStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (SoundOrigin origin = new SoundOrigin()) {
            origin.seedSoundlist();
            ZenTrees.INSTANCE.setSoundBytes(new ArrayList<>());
            MusicPlayerService service = bound(app);
            ModelMood rain = origin.mood("rain");
            PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class,
                    new Intent(app, PlayerActivity.class).putExtra("moodSelected", rain)).setup().get();
            deliver(app, service);
            assertEquals(rain, service.getCurrentMood());
            assertTrue(service.isPlaying());
            assertEquals("rain title", ((TextView) activity.findViewById(R.id.tvPlayingTitle)).getText().toString());
            assertEquals(5, ZenTrees.INSTANCE.getSoundBytes().size());

            activity.findViewById(R.id.btnTimer).performClick();
            Dialog dialog = activity.getDialog();
            ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(25);
            assertEquals("03:00", text(dialog, R.id.tvPercentCompleted));
            dialog.findViewById(R.id.btnSetTimer).performClick();
            assertEquals(3 * 3600, service.getTimerSeconds());
            assertEquals("03:00", ((TextView) activity.findViewById(R.id.btnTimer)).getText().toString());

            // the mixer's catalogue adds birds; back in the mixer its bar sets its volume and its cross removes it
            activity.findViewById(R.id.vEquilizer).performClick();
            activity.getDialog().findViewById(R.id.btnAddMoreSound).performClick();
            row(activity.getDialog(), R.id.listSoundBytes, 0).performClick();
            assertTrue(service.getActiveSounds().containsKey("birds"));
            activity.getDialog().findViewById(R.id.vDismiss).performClick();
            dialog = activity.getDialog();
            ((SeekBar) row(dialog, R.id.listEqualizer, 1).findViewById(R.id.vSeekBar)).setProgress(20);
            assertEquals(20f, service.getActiveSounds().get("birds").getVolume(), 0);
            row(dialog, R.id.listEqualizer, 1).findViewById(R.id.ivCross).performClick();
            assertFalse(service.getActiveSounds().containsKey("birds"));

            activity.findViewById(R.id.vSelectMood).performClick();
            activity.getDialog().findViewById(R.id.tvSelectMood).performClick();
            assertEquals(ChooseMoodActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
            deliver(app, service);
            assertFalse(service.isPlaying());
            assertTrue(shadowOf(service).isStoppedBySelf());
        }
    }
}
