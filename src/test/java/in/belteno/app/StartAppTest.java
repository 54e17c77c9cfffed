/*
 * Launches the splash activity under Robolectric with native graphics on a 360 by 640 dp screen,
 * then runs the main looper so the splash's own navigation fires. It then builds whatever activity
 * the splash started, from that same intent, and asserts that a new user lands on the featured
 * boarding screen. Finally it renders that screen's decor view into a bitmap and writes it as a
 * PNG to the path given in the picture system property.
 */
package in.belteno.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import in.belteno.app.ui.onboard.FeaturedBoardingActivity;
import in.belteno.app.ui.splash.SplashActivity;

/**
 * The start command: runs the launcher, follows the app's own navigation to the first screen a
 * new user sees, prints its class and saves its picture to the file named by -Dpicture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartAppTest {

    @Test
    public void launcherLeadsANewUserToTheFirstScreen() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling the main looper runs the splash's posted work, which is what starts the next
        // activity; without it getNextStartedActivity finds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The target class is resolved by name from the started intent, so the test follows the
        // screen the splash chose instead of assuming one.
        Activity first = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("First screen: " + first.getClass().getName());
        assertEquals(FeaturedBoardingActivity.class, first.getClass());

        View root = first.getWindow().getDecorView();
        // setup() has made the activity visible and laid out, so the decor view's width and height
        // give the bitmap size.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // Defaults to target/first-screen.png when -Dpicture is not given.
        File file = new File(System.getProperty("picture", "target/first-screen.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument does not change the image.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
