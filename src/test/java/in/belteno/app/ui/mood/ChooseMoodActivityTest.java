/*
 * Checks that the mood picker builds one bubble for each mood in the shared category list, and
 * that picking a bubble hands its mood to the player screen and closes the picker.
 */
package in.belteno.app.ui.mood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import app.data.ZenTrees;
import app.model.ModelMood;
import in.belteno.app.R;
import in.belteno.app.ui.player.PlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class ChooseMoodActivityTest {

    @Test
    public void pickedBubbleStartsThePlayerWithItsMood() {
        ModelMood rain = new ModelMood("rain", "http://127.0.0.1:1/rain.wav", "Rain", null, "", "", "", false, 0);
        ModelMood wind = new ModelMood("wind", "http://127.0.0.1:1/wind.wav", "Wind", null, "", "", "", false, 0);
        // The categories are set before the activity is built, and the bubble count asserted next
        // depends on them.
        ZenTrees.INSTANCE.setCategories(new ArrayList<>(Arrays.asList(rain, wind)));
        ChooseMoodActivity activity = Robolectric.buildActivity(ChooseMoodActivity.class).setup().get();
        ViewGroup picker = activity.findViewById(R.id.bubblePicker);
        assertEquals(2, picker.getChildCount());
        // Child 1 is wind, the second category, so the started intent must carry wind and not
        // rain.
        picker.getChildAt(1).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(wind, player.getSerializableExtra("moodSelected"));
        // The picker finishes itself after starting the player.
        assertTrue(activity.isFinishing());
    }
}
