/*
 * Robolectric tests walk the launch and first-run chain screen by screen, from the splash screen
 * through onboarding, unlock, reminder, daily target and mood list, then a second start. Each test
 * begins signed out. The static helpers idle, open, next, click and text are also used by
 * OtherScreensTest. next pops the intent a screen just started and checks its class, and open
 * launches that same intent, so extras pass unchanged from one step to the next. After each step
 * the tests check SettingsStore keys, Firestore documents and view state.
 */
package in.belteno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.ads.SettingsStore;
import app.data.ZenTrees;
import in.belteno.app.service.MusicPlayerService;
import in.belteno.app.service.SoundOrigin;
import in.belteno.app.ui.WelcomeScreenActivity;
import in.belteno.app.ui.authentication.LoginActivity;
import in.belteno.app.ui.info.HowToUseActivity;
import in.belteno.app.ui.mood.MoodListActivity;
import in.belteno.app.ui.onboard.FeaturedBoardingActivity;
import in.belteno.app.ui.onboard.OnBoardActivity;
import in.belteno.app.ui.reminder.DialogReminderActivity;
import in.belteno.app.ui.splash.SplashActivity;
import in.belteno.app.ui.subscription.SubscriptionActivity;
import in.belteno.app.ui.target.DailyTargetActivity;
import in.belteno.app.ui.unlock.UnlockActivity;
import in.belteno.app.ui.welcome.WelcomeActivity;

/** Start and first run (issue 6): the launcher, the onboarding screens and the first-run chain. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * Rebuilt in setUp over the test application; read only to check the flags and timestamps the
     * screens write.
     */
    private SettingsStore pref;

    @Before
    public void setUp() {
        // Starting signed out means the anonymous user checked after the splash screen was created
        // during this test, not left over from another.
        FirebaseAuth.getInstance().signOut();
        pref = new SettingsStore(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs every task already queued on the paused main looper, so posted callbacks and listener
     * results land before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The class is resolved by name from the intent's component, so the intent must be explicit.
     * setup takes the activity through create, start and resume with that intent's extras, and
     * idle then drains what those steps posted.
     */
    static Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call consumes one
     * started screen. A missing start fails with the expected class's simple name, and the class
     * check compares fully qualified names.
     */
    static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " not started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * performClick runs the listener at once; the idle afterwards drains anything the listener
     * posted.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The view must be a TextView or a subclass such as Button, or the cast throws.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunWalksToTheMoodListAndASecondStartLandsHome() throws Exception {
        // Built without an intent. The idle lets start-up finish before the checks on the
        // anonymous user, the install time, the unlock flag, the two ZenTrees values and the
        // splash finishing itself.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertTrue(user.isAnonymous());
        assertTrue(pref.getLong("install_time", 0L) > 0L);
        assertTrue(pref.getFlag("show_unlock_screen"));
        assertFalse(pref.getFlag("pro_intent_found"));
        assertEquals("$2.99", ZenTrees.INSTANCE.getCurrentName());
        assertEquals("$19.99", ZenTrees.INSTANCE.getCurrentId());
        assertTrue(splash.isFinishing());

        // Three featured pages, each with its Next button; the last ends onboarding.
        Activity board = open(next(splash, FeaturedBoardingActivity.class));
        // Each Next click moves the current item by one: 0 to 1, then 1 to 2.
        ViewPager pager = board.findViewById(R.id.pagerView);
        pager.getChildAt(0).findViewById(R.id.btnNext).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.getChildAt(1).findViewById(R.id.btnNext).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(pref.getBoolean("isFirstTime", true));
        pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.btnNext).performClick();
        assertFalse(pref.getBoolean("isFirstTime", true));

        // Reached from onboarding, the unlock screen shows this heading; opened with origin 1 in
        // the third test, it shows another heading.
        Activity unlock = open(next(board, UnlockActivity.class));
        assertEquals("Join the movement", text(unlock, R.id.tv_heading_unlock));
        click(unlock, R.id.btnSkip);
        Intent toReminder = next(unlock, DialogReminderActivity.class);
        // The default true makes this fail if the extra is missing, not only if it is true.
        assertFalse(toReminder.getBooleanExtra("finish", true));

        Activity reminder = open(toReminder);
        // With finish false the reminder shows its background; tapping the root moves on to the
        // daily target.
        assertEquals(View.VISIBLE, reminder.findViewById(R.id.v_background).getVisibility());
        click(reminder, R.id.vRoot);

        Activity target = open(next(reminder, DailyTargetActivity.class));
        // The cast needs the root background to be a plain colour drawable.
        assertEquals(ContextCompat.getColor(target, R.color.new_theme_color),
                ((ColorDrawable) target.findViewById(R.id.root).getBackground()).getColor());
        // Confirming without choosing a row stores 10 minutes, clears FirstTimeTarget and records
        // initDate.
        click(target, R.id.ivSetInterval);
        assertFalse(pref.getBoolean("FirstTimeTarget", true));
        assertTrue(pref.getLong("initDate", 0L) > 0L);
        // getResult is read without waiting, so the Task must already be complete after the
        // earlier idles; it throws otherwise.
        DocumentSnapshot doc = FirebaseFirestore.getInstance().collection("users").document(user.getUid()).get().getResult();
        // Firestore returns whole numbers as Long, so the expected value is 10L; an Integer 10
        // would not be equal.
        assertEquals(10L, ((Map<?, ?>) doc.get("setting")).get("dailyTargetMins"));

        // The system binds the mood list to the music service; a free mood is tapped and plays.
        MusicPlayerService service = SoundOrigin.bound(RuntimeEnvironment.getApplication());
        // Written before the mood list opens so the list has a free, published track at position 0
        // for the tap below.
        FirebaseFirestore.getInstance().collection("musiclist").document("first")
                .set(Map.of("title", "First", "premium", false, "category", 1L, "published", true, "path", "first.mp3"));
        Activity moods = open(next(target, MoodListActivity.class));
        assertFalse(moods.isFinishing());
        assertTrue(((ViewGroup) moods.findViewById(R.id.listCategories)).getChildCount() > 0);
        ((RecyclerView) moods.findViewById(R.id.listMood)).getChildAt(0).performClick();
        // The service is handed over after the tap; the current mood's id then matches the
        // document id.
        SoundOrigin.deliver(RuntimeEnvironment.getApplication(), service);
        assertEquals("first", service.getCurrentMood().getId());
        FirebaseFirestore.getInstance().collection("musiclist").document("first").delete();

        // A second start keeps the account and goes to the home screen.
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // Same uid: the second start keeps the anonymous account instead of creating a new one.
        assertEquals(user.getUid(), FirebaseAuth.getInstance().getCurrentUser().getUid());
        Activity home = open(next(again, WelcomeActivity.class));
        assertFalse(home.isFinishing());
        click(home, R.id.catZen);
        next(home, MoodListActivity.class);
    }

    @Test
    public void eachOnboardingScreenOpensAndLeadsOn() throws Exception {
        // Only the last of the three pages, index 2, shows Get Start, and the heading follows the
        // current page.
        Activity onBoard = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        idle();
        assertEquals("Relax with sound", text(onBoard, R.id.tvHeading));
        ViewPager pager = onBoard.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(((ImageView) pager.findViewById(R.id.ivImage)).getDrawable());
        View start = onBoard.findViewById(R.id.btnGetStart);
        assertEquals(View.GONE, start.getVisibility());
        // false skips the smooth scroll, so idle alone settles the page change.
        pager.setCurrentItem(2, false);
        idle();
        assertEquals("Plant trees", text(onBoard, R.id.tvHeading));
        assertEquals(View.VISIBLE, start.getVisibility());
        click(onBoard, R.id.btnGetStart);
        assertFalse(pref.getBoolean("isFirstTime", true));
        // The default -1 tells a missing extra apart from the expected origin 0.
        assertEquals(0, next(onBoard, UnlockActivity.class).getIntExtra("IS_COMING_FROM", -1));

        // WelcomeScreenActivity and HowToUseActivity both lead to the daily target and finish
        // themselves.
        Activity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        click(welcome, R.id.btnGoToMood);
        next(welcome, DailyTargetActivity.class);
        assertTrue(welcome.isFinishing());

        Activity howTo = Robolectric.buildActivity(HowToUseActivity.class).setup().get();
        click(howTo, R.id.btnBack);
        next(howTo, DailyTargetActivity.class);
        assertTrue(howTo.isFinishing());
    }

    @Test
    public void unlockContinuesByAccountAndSkipsByOrigin() throws Exception {
        // With origin 1, Skip starts nothing, so getNextStartedActivity returns null, and the
        // screen finishes.
        Activity locked = open(UnlockActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), 1));
        assertEquals("Unlock all tracks", text(locked, R.id.tv_heading_unlock));
        click(locked, R.id.btnSkip);
        assertEquals(null, shadowOf(locked).getNextStartedActivity());
        assertTrue(locked.isFinishing());

        // No account, then an anonymous one: login first; a real account: the subscription.
        Activity unlock = open(UnlockActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), 0));
        // With no user, Continue leads to login.
        click(unlock, R.id.btnContinue);
        next(unlock, LoginActivity.class);
        // An anonymous account still leads to login; each account state is checked on a newly
        // opened screen.
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
        unlock = open(UnlockActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), 0));
        click(unlock, R.id.btnContinue);
        next(unlock, LoginActivity.class);
        // A credential sign-in is the case that leads to the subscription screen.
        FirebaseAuth.getInstance().signInWithCredential(
                com.google.firebase.auth.GoogleAuthProvider.getCredential("unlock-test", null));
        idle();
        unlock = open(UnlockActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), 0));
        click(unlock, R.id.btnContinue);
        next(unlock, SubscriptionActivity.class);
    }
}
