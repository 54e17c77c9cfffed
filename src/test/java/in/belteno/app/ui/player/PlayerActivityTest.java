/*
 * Exercises the player screen, which shows its timer, mixer, catalogue and mood choice in dialogs
 * over a bound music service. setUp seeds the sound list, empties the shared catalogue and opens
 * the screen on rain, so each test starts with rain playing. The find helper looks in the showing
 * dialog first, so click, text and row work the same whether a control sits in a dialog or on the
 * screen. The tests check the service's timer, its active sounds and its stop state, and the
 * activities started.
 */
package in.belteno.app.ui.player;

import static in.belteno.app.service.SoundOrigin.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.data.ZenTrees;
import in.belteno.app.R;
import in.belteno.app.service.*;
import in.belteno.app.ui.mood.ChooseMoodActivity;
import in.belteno.app.ui.unlock.UnlockActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SoundOrigin origin = new SoundOrigin();
    private MusicPlayerService service;
    private PlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        origin.seedSoundlist();
        // Emptied so that the later size check of 5 shows the screen filled the catalogue itself.
        ZenTrees.INSTANCE.setSoundBytes(new ArrayList<>());
        service = bound(app);
        activity = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("moodSelected", origin.mood("rain"))).setup().get();
        deliver(app, service);
    }

    /** The view of the dialog showing, else of the screen. */
    private View find(int id) {
        // An id missing from the showing dialog, or any id when no dialog shows, falls back to the
        // screen's own views.
        Dialog dialog = activity.getDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private View row(int list, int position) {
        // Idles so the list binds its rows, because an unbound position returns a null holder.
        idle();
        return ((RecyclerView) find(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void playerPlaysThePickedMoodWithTimerMixerAndStop() {
        assertEquals(origin.mood("rain"), service.getCurrentMood());
        assertTrue(service.isPlaying());
        assertEquals("rain title", text(R.id.tvPlayingTitle));
        assertEquals(5, ZenTrees.INSTANCE.getSoundBytes().size());

        // The timer dialog's bar at 25 reads as three hours, 03:00, and sets 10800 seconds on the
        // service, after which the timer button shows the same label.
        click(R.id.btnTimer);
        ((SeekBar) find(R.id.seekBar)).setProgress(25);
        assertEquals("03:00", text(R.id.tvPercentCompleted));
        click(R.id.btnSetTimer);
        assertEquals(3 * 3600, service.getTimerSeconds());
        assertEquals("03:00", text(R.id.btnTimer));

        // the catalogue adds birds; back in the mixer its bar sets its volume and its cross removes it
        click(R.id.vEquilizer);
        click(R.id.btnAddMoreSound);
        row(R.id.listSoundBytes, 0).performClick();
        assertTrue(service.getActiveSounds().containsKey("birds"));
        // Closing the catalogue returns to the mixer, where row 1 is birds, just after the main
        // track, and its bar progress of 20 is kept as a volume of 20f.
        click(R.id.vDismiss);
        ((SeekBar) row(R.id.listEqualizer, 1).findViewById(R.id.vSeekBar)).setProgress(20);
        assertEquals(20f, service.getActiveSounds().get("birds").getVolume(), 0);
        row(R.id.listEqualizer, 1).findViewById(R.id.ivCross).performClick();
        assertFalse(service.getActiveSounds().containsKey("birds"));

        // Choosing another mood starts the mood picker and finishes this screen, and after deliver
        // the service has stopped itself.
        click(R.id.vSelectMood);
        click(R.id.tvSelectMood);
        assertEquals(ChooseMoodActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        deliver(app, service);
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void timerResetsLockedAndFourthSoundsAreRefusedAndStopEnds() {
        // A timer of 50 comes back when the dialog reopens, and cancel then clears it to 0 seconds
        // and sets the button back to Set timer.
        click(R.id.btnTimer);
        ((SeekBar) find(R.id.seekBar)).setProgress(50);
        click(R.id.btnSetTimer);
        click(R.id.btnTimer);
        assertEquals(50, ((SeekBar) find(R.id.seekBar)).getProgress());
        click(R.id.btnCancelTimer);
        idle();
        assertEquals(0, service.getTimerSeconds());
        assertEquals("Set timer", text(R.id.btnTimer));

        // catalogue: birds, fire, harp, stream, then the locked owl
        click(R.id.vEquilizer);
        // Catalogue rows 0 to 3 are tapped, so the fourth tap is refused with a toast and only 3
        // sounds stay active.
        click(R.id.btnAddMoreSound);
        for (int position = 0; position < 4; position++) row(R.id.listSoundBytes, position).performClick();
        assertEquals("Max 3 sounds can be selected", ShadowToast.getTextOfLatestToast());
        assertEquals(3, service.getActiveSounds().size());
        // Row 4, the locked owl, closes the dialog and opens the unlock screen with IS_COMING_FROM
        // 1.
        row(R.id.listSoundBytes, 4).performClick();
        assertFalse(activity.getDialog().isShowing());
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("IS_COMING_FROM", 0));

        // Confirming the mood change with yes also finishes the screen and stops the service.
        click(R.id.vSelectMood);
        click(R.id.yesBtn);
        assertTrue(activity.isFinishing());
        deliver(app, service);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
