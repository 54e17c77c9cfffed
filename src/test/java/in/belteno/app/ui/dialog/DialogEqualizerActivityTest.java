/*
 * Drives the sound mixer dialog end to end under Robolectric, against a bound music service that
 * is already playing the rain mood. After each click or seek change the test calls deliver, then
 * reads the service's shared active-sound map or its player volume. A second build from the same
 * intent checks that the mixer restores what is playing. The SoundOrigin rule supplies the seeded
 * sound list and the mood fixtures.
 */
package in.belteno.app.ui.dialog;

import static in.belteno.app.service.SoundOrigin.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import in.belteno.app.R;
import in.belteno.app.service.*;
import in.belteno.app.ui.unlock.UnlockActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogEqualizerActivityTest {
    @Rule
    public final SoundOrigin origin = new SoundOrigin();

    /**
     * Idles first so the list lays out its rows, because findViewHolderForAdapterPosition returns
     * null for a position that is not yet bound, and that null would throw here.
     */
    static View row(RecyclerView list, int position) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void mixerLayersUpToThreeSoundsWithTheirVolumes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        origin.seedSoundlist();
        MusicPlayerService service = bound(app);
        // The service must already play a mood when the dialog opens, since the header asserted
        // below names that mood.
        service.onStartCommand(command(app, "newMood").putExtra("Mood", origin.mood("rain")), 0, 1);
        Intent open = new Intent(app, DialogEqualizerActivity.class);
        DialogEqualizerActivity activity = Robolectric.buildActivity(DialogEqualizerActivity.class, open).setup().get();
        deliver(app, service);
        assertEquals("Now playing: rain title", ((TextView) activity.findViewById(R.id.tvSelectedMood)).getText().toString());

        // rows: main music, title, birds, fire, harp, stream, then the locked owl
        RecyclerView list = activity.findViewById(R.id.listSounds);
        // Positions 2 to 5 are birds, fire, harp and stream, so the fourth tap goes past the limit
        // of three and is refused with a toast.
        for (int position = 2; position <= 5; position++) {
            row(list, position).findViewById(R.id.ivClose).performClick();
            deliver(app, service);
        }
        assertEquals("Max 3 sounds can be selected", ShadowToast.getTextOfLatestToast());
        // The list comparison also checks the order of the map's keys, so the refused stream must
        // be absent.
        assertEquals(Arrays.asList("birds", "fire", "harp"), new ArrayList<>(MusicPlayerService.Companion.getSharedActiveSounds().keySet()));

        // Row 6 is the locked owl, so the tap adds nothing and starts the unlock screen with
        // IS_COMING_FROM set to 1.
        row(list, 6).findViewById(R.id.ivClose).performClick();
        Intent unlock = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals(1, unlock.getIntExtra("IS_COMING_FROM", 0));

        ((SeekBar) row(list, 2).findViewById(R.id.seekBar)).setProgress(55);
        ((SeekBar) row(list, 0).findViewById(R.id.seekBar)).setProgress(40);
        deliver(app, service);
        // A sound keeps its raw progress, so 55 stays 55f, while the main track's progress of 40
        // becomes a player volume of 0.4, one hundredth of the progress.
        assertEquals(55f, MusicPlayerService.Companion.getSharedActiveSounds().get("birds").getVolume(), 0);
        assertEquals(0.4f, service.getPlayer().getPlayer().getVolume(), 0.001);
        // opened again, the mixer shows the sounds playing, and a tap removes one
        list = Robolectric.buildActivity(DialogEqualizerActivity.class, open).setup().get().findViewById(R.id.listSounds);
        // The reopened dialog reads back the birds volume of 55 from the service.
        assertEquals(55, ((SeekBar) row(list, 2).findViewById(R.id.seekBar)).getProgress());
        // Row 3 is fire, and its cross removes it, leaving birds and harp in their first order.
        row(list, 3).findViewById(R.id.ivClose).performClick();
        deliver(app, service);
        assertEquals(Arrays.asList("birds", "harp"), new ArrayList<>(MusicPlayerService.Companion.getSharedActiveSounds().keySet()));
    }
}
