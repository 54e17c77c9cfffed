/*
 * Checks that saving the timer dialog's arc sets the service's sleep timer and that a fresh dialog
 * restores the last arc position. The saved value reaches the service as seconds and is also kept
 * as shared timer progress, which the next opening reads back.
 */
package in.belteno.app.ui.dialog;

import static in.belteno.app.service.SoundOrigin.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.triggertrap.seekarc.SeekArc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import in.belteno.app.R;
import in.belteno.app.service.MusicPlayerService;

@RunWith(RobolectricTestRunner.class)
public class DialogTimerActivityTest {

    @Test
    public void arcSetsTheSleepTimerAndIsKeptForTheNextOpening() {
        Application app = RuntimeEnvironment.getApplication();
        MusicPlayerService service = bound(app);
        Intent open = new Intent(app, DialogTimerActivity.class);
        DialogTimerActivity activity = Robolectric.buildActivity(DialogTimerActivity.class, open).setup().get();
        ((SeekArc) activity.findViewById(R.id.seekArcTimer)).setProgress(25);
        // Progress 25 reads as three hours, shown as 03:00 and saved as 3 * 3600 = 10800 seconds.
        assertEquals("03:00", ((TextView) activity.findViewById(R.id.tvPercentCompleted)).getText().toString());
        activity.findViewById(R.id.btnSave).performClick();
        // Save closes the dialog before deliver hands the timer to the service.
        assertTrue(activity.isFinishing());
        deliver(app, service);
        assertEquals(3 * 3600, service.getTimerSeconds());
        assertEquals(25, MusicPlayerService.Companion.getTimerProgress());

        activity = Robolectric.buildActivity(DialogTimerActivity.class, open).setup().get();
        assertEquals(25, ((SeekArc) activity.findViewById(R.id.seekArcTimer)).getProgress());
        // The restored label uses the spaced form 03 : 00, which differs from the label shown
        // while dragging.
        assertEquals("03 : 00", ((TextView) activity.findViewById(R.id.tvPercentCompleted)).getText().toString());
    }
}
