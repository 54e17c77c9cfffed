/*
 * Robolectric tests of the mood list, the welcome home screen and the drawer menu, run against
 * Firestore documents seeded in musiclist and admin. Before each test the user is signed out and
 * the Firestore listeners left by earlier screens are cleared through reflection. The mood and
 * welcome documents are deleted, the shared ZenTrees lists are emptied and a fresh player service
 * is bound. Helpers launch screens and idle the looper for a second, read list rows with a star
 * for a visible lock, and reduce the next started screen or service intent to a short string that
 * the assertions compare.
 */
package in.belteno.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import app.ads.ProgressObservable;
import app.data.ZenTrees;
import app.model.ModelMood;
import in.belteno.app.R;
import in.belteno.app.service.MusicPlayerService;
import in.belteno.app.service.SoundOrigin;
import in.belteno.app.ui.player.Player2Activity;
import in.belteno.app.ui.mood.MoodListActivity;
import in.belteno.app.ui.subscription.SubscriptionActivity;
import in.belteno.app.ui.welcome.WelcomeActivity;

/** The mood list, the home screen and the drawer menu, on seeded Firestore data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MoodScreensTest {
    /**
     * Shared by all tests; clean() removes its data instead of replacing the instance.
     */
    static final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Milliseconds in one day, 86,400,000.
     */
    static final long DAY = 24 * 3600_000L;
    /**
     * Rebuilt and bound in clean(), so the screens' bindService reaches a fresh service.
     */
    MusicPlayerService player;

    @Before
    public void clean() throws Exception {
        FirebaseAuth.getInstance().signOut();
        // The stand-in keeps the listeners the screens of earlier tests added: drop them first.
        Field listeners = FirebaseFirestore.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(db)).clear();
        // Deletes each musiclist document, so a test sees only the moods it seeds.
        for (QueryDocumentSnapshot doc : db.collection("musiclist").get().getResult()) {
            db.collection("musiclist").document(doc.getId()).delete();
        }
        db.collection("admin").document("general").delete();
        // ZenTrees lists are process-wide, so both the categories and the unlocked names are
        // emptied.
        ZenTrees.INSTANCE.getCategories().clear();
        ZenTrees.INSTANCE.getNames().clear();
        Application app = RuntimeEnvironment.getApplication();
        player = Robolectric.buildService(MusicPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlayerService.class), player.onBind(null));
    }

    static void idle() {
        // Moves the simulated clock forward one second, so tasks posted with delays up to that
        // also run, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static SharedPreferences prefs() {
        // The screens' preference file, which the tests seed before starting a screen and read
        // back afterwards.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREF", 0);
    }

    static FirebaseUser signIn(String name) {
        // The ID token is the Base64url encoding of a small JSON payload whose sub and name are
        // both the given name; signing in with it as a Google credential gives a non-anonymous
        // user.
        String token = Base64.getUrlEncoder().encodeToString(("{\"sub\":\"" + name + "\",\"name\":\"" + name + "\"}").getBytes());
        return FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null)).getResult().getUser();
    }

    /**
     * Writes a musiclist document keyed by id with an id.mp3 path; published false makes a draft,
     * which the screens must leave out.
     */
    static void mood(String id, String title, boolean premium, long category, boolean published) {
        Map<String, Object> m = new HashMap<>();
        m.put("title", title);
        m.put("premium", premium);
        m.put("category", category);
        m.put("published", published);
        m.put("path", id + ".mp3");
        db.collection("musiclist").document(id).set(m);
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and visible; the idle that follows lets the screen's
        // Firestore data arrive.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        idle();
        return c;
    }

    static <T extends Activity> T start(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type)).get();
    }

    /** Row texts of a list; a visible lock adds "*". */
    static String rows(RecyclerView list, int text) {
        // Only attached child views are read, so rows scrolled off screen are left out. Example:
        // Rain, then locked Ocean and locked Wind, gives "Rain Ocean* Wind*".
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row without an ivLock view counts as unlocked.
            View lock = row.findViewById(R.id.ivLock);
            s.append(((TextView) row.findViewById(text)).getText())
                    .append(lock != null && lock.getVisibility() == View.VISIBLE ? "*" : "").append(' ');
        }
        return s.toString().trim();
    }

    static String rows(Activity activity) {
        return rows(activity.findViewById(R.id.listMood), R.id.tvMoodName);
    }

    static void tap(RecyclerView list, int position) {
        // The row must be laid out; findViewHolderForAdapterPosition returns null for a position
        // that is not.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The next screen started: its class with its finish / coming-from extra, else the action; "-" for none. */
    static String next(Activity activity) {
        // Pops one intent from the shadow's queue, so each call sees the next start after the
        // previous call. Examples: "Player2Activity", "UnlockActivity:1", "LoginActivity:true".
        Intent i = shadowOf(activity).getNextStartedActivity();
        if (i == null) return "-";
        // An implicit intent has no component, so its action is used without the
        // android.intent.action. prefix, e.g. VIEW or CHOOSER.
        if (i.getComponent() == null) return i.getAction().replace("android.intent.action.", "");
        String name = i.getComponent().getShortClassName();
        name = name.substring(name.lastIndexOf('.') + 1);
        // Extras are appended in a fixed order: finish, then IS_COMING_FROM, then
        // selected_category.
        if (i.hasExtra("finish")) name += ":" + i.getBooleanExtra("finish", false);
        if (i.hasExtra("IS_COMING_FROM")) name += ":" + i.getIntExtra("IS_COMING_FROM", -1);
        if (i.hasExtra("selected_category")) name += ":" + i.getIntExtra("selected_category", -1);
        return name;
    }

    /** The id of the mood the screen last asked the player service to play, or null. */
    static String played(Activity activity) {
        String id = null;
        // Drains every started service and keeps the id of the last newMood, so the result covers
        // only starts since the previous call.
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) {
            if ("newMood".equals(i.getAction())) id = ((ModelMood) i.getSerializableExtra("Mood")).getId();
        }
        return id;
    }

    static Object field(String collection, String doc, String name) {
        // Reads one field of one document, e.g. analytic_count of musiclist/rain.
        return db.collection(collection).document(doc).get().getResult().get(name);
    }

    @Test
    public void moodListShowsPublishedMoodsAndPlaysOrUnlocksThem() {
        // Two premium moods in category 2, plus an unpublished draft that the list must leave out.
        mood("rain", "Rain", false, 1, true);
        mood("ocean", "Ocean", true, 2, true);
        mood("wind", "Wind", true, 2, true);
        mood("draft", "Draft", false, 1, false);
        MoodListActivity activity = start(MoodListActivity.class);
        RecyclerView list = activity.findViewById(R.id.listMood);
        // The premium moods show their lock as a star.
        assertEquals("Rain Ocean* Wind*", rows(activity));

        tap(list, 0);
        assertEquals("rain", played(activity));
        assertEquals("Player2Activity", next(activity));
        // Playing a free mood raises its Firestore analytic_count and the moodChangeCount
        // preference, each to 1 here.
        assertEquals(1L, field("musiclist", "rain", "analytic_count"));
        assertEquals(1, prefs().getInt("moodChangeCount", 0));

        tap(list, 1); // the rewarded ad loaded at start is watched: Ocean plays and stays unlocked
        assertEquals("ocean", played(activity));
        assertEquals("Player2Activity", next(activity));
        assertTrue(ZenTrees.INSTANCE.getNames().contains("ocean"));
        tap(list, 2); // the ad is used up: the unlock screen opens
        assertEquals(null, played(activity));
        assertEquals("UnlockActivity:1", next(activity));
        tap(list, 1); // unlocked by the ad
        assertEquals("ocean", played(activity));

        // The third category tab leaves only the two category-2 moods, both still locked.
        tap(activity.findViewById(R.id.listCategories), 2);
        assertEquals("Ocean* Wind*", rows(activity));
    }

    @Test
    public void theFinishedPlayerNoLongerFollowsTheMoodLists() {
        mood("rain", "Rain", false, 1, true);
        mood("ocean", "Ocean", false, 2, true);
        mood("wind", "Wind", false, 2, true);
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MoodListActivity> list = launch(MoodListActivity.class, new Intent(app, MoodListActivity.class));
        // With category 2 selected, the first row is Ocean.
        tap(list.get().findViewById(R.id.listCategories), 2);
        tap(list.get().findViewById(R.id.listMood), 0);
        // Hands the list's start commands to the player, so it plays ocean before the player
        // screen opens.
        SoundOrigin.deliver(app, player);
        Intent toPlayer = shadowOf(list.get()).getNextStartedActivity();
        // The player screen is built from the exact intent the list started.
        ActivityController<Player2Activity> screen = launch(Player2Activity.class, toPlayer);
        list.pause().stop().saveInstanceState(new Bundle()); // covered by the player
        // Back on the player starts a new mood list through an intent, which is read next.
        click(screen.get().getWindow().getDecorView(), R.id.ivBack);
        Intent back = shadowOf(screen.get()).getNextStartedActivity();
        screen.pause(); // the system's order: the list opens, then the finished player goes
        // The new list is created and resumed while the player is only paused, so both screens are
        // alive at once.
        Robolectric.buildActivity(MoodListActivity.class, back).create().start().resume();
        // the main looper runs a bounded number of tasks, so an endless loop fails instead of hanging
        for (int i = 0; i < 300; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // Only after the bounded run is the player stopped and destroyed.
        screen.stop().destroy();
        // The count stays at 1, so the reopened list did not record another play of Ocean.
        assertEquals(1L, field("musiclist", "ocean", "analytic_count"));
        SoundOrigin.deliver(app, player);
        // Ocean is still the current mood after any further commands, so neither screen switched
        // it.
        assertEquals("ocean", player.getCurrentMood().getId());
    }

    @Test
    public void moodListPreselectsTheCategoryAndBackReturnsToAllFirst() {
        mood("rain", "Rain", false, 1, true);
        mood("ocean", "Ocean", true, 2, true);
        // selected_category 2 opens the list already filtered to that category.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoodListActivity.class).putExtra("selected_category", 2);
        ActivityController<MoodListActivity> screen = launch(MoodListActivity.class, intent);
        MoodListActivity activity = screen.get();
        assertEquals("Ocean*", rows(activity));
        // The first back returns to all moods instead of closing; only the second finishes the
        // screen.
        click(activity.getWindow().getDecorView(), R.id.ivBack);
        assertEquals("Rain Ocean*", rows(activity));
        assertFalse(activity.isFinishing());
        click(activity.getWindow().getDecorView(), R.id.ivBack);
        assertTrue(activity.isFinishing());

        // once closed, the list no longer rewrites the moods that the player pages through
        screen.pause().stop().destroy();
        // A snapshot of the categories list, taken after the screen is destroyed.
        List<ModelMood> moods = new ArrayList<>(ZenTrees.INSTANCE.getCategories());
        // A new category-2 mood would change that list if the destroyed screen were still
        // listening.
        mood("wind", "Wind", false, 2, true);
        idle();
        assertEquals(moods, ZenTrees.INSTANCE.getCategories());
    }

    @Test
    public void aUserWhoBecomesProPlaysLockedMoodsAndLosesTheGoPremiumItem() {
        mood("ocean", "Ocean", true, 2, true);
        ActivityController<MoodListActivity> c = launch(MoodListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoodListActivity.class));
        MoodListActivity activity = c.get();
        RecyclerView menu = activity.findViewById(R.id.listMenu);
        // For a free user the go-premium item is the last one in the menu.
        assertTrue(rows(menu, R.id.tvTitle).endsWith(activity.getString(R.string.go_premium)));
        // commit writes synchronously, so the flag is stored before the resume below.
        prefs().edit().putBoolean("isPro", true).commit();
        // A pause and resume cycle alone, with no new screen, must be enough for the menu and the
        // locks to follow isPro.
        c.pause().resume();
        idle();
        assertFalse(rows(menu, R.id.tvTitle).contains(activity.getString(R.string.go_premium)));
        tap(activity.findViewById(R.id.listMood), 0);
        assertEquals("ocean", played(activity));
        assertEquals("Player2Activity", next(activity));
        // A pro user's play leaves moodChangeCount at 0.
        assertEquals(0, prefs().getInt("moodChangeCount", 0));
    }

    @Test
    public void aProIntentMakesASignedInUserProAndSendsOthersToLogin() {
        // Both pro-intent flags are set before any screen starts.
        prefs().edit().putBoolean("pro_intent_found", true).putBoolean("pro_intent_inapp", true).commit();
        MoodListActivity guest = start(MoodListActivity.class);
        // A guest is sent to login with finish false and does not become pro.
        assertEquals("LoginActivity:false", next(guest));
        assertFalse(prefs().getBoolean("isPro", false));

        FirebaseUser user = signIn("pro");
        MoodListActivity activity = start(MoodListActivity.class);
        // A signed-in user opens no further screen, becomes pro both locally and in
        // users/uid.is_pro, and both flags are cleared.
        assertEquals("-", next(activity));
        assertTrue(prefs().getBoolean("isPro", false));
        assertFalse(prefs().getBoolean("pro_intent_found", true));
        assertFalse(prefs().getBoolean("pro_intent_inapp", true));
        assertEquals(true, field("users", user.getUid(), "is_pro"));
    }

    @Test
    public void theUnlockOfferShowsOnceSevenDaysAfterInstall() {
        // Installed six days ago: too early, so the list opens nothing and stays open.
        prefs().edit().putBoolean("show_unlock_screen", true)
                .putLong("install_time", System.currentTimeMillis() - 6 * DAY).commit();
        MoodListActivity early = start(MoodListActivity.class);
        assertEquals("-", next(early));
        assertFalse(early.isFinishing());

        // Seven days reaches the threshold: UnlockActivity opens with IS_COMING_FROM 0, the list
        // finishes, and show_unlock_screen is cleared so the offer comes only once.
        prefs().edit().putLong("install_time", System.currentTimeMillis() - 7 * DAY).commit();
        MoodListActivity due = start(MoodListActivity.class);
        assertEquals("UnlockActivity:0", next(due));
        assertTrue(due.isFinishing());
        assertFalse(prefs().getBoolean("show_unlock_screen", true));
    }

    @Test
    public void thePlayerPagerHearsWhenTheListShrinksOrGrows() {
        List<Object> heard = new ArrayList<>();
        // Records each argument that ProgressObservable passes to its observers.
        Observer observer = (o, arg) -> heard.add(arg);
        ProgressObservable.Companion.getInstance().addObserver(observer);
        mood("rain", "Rain", false, 1, true);
        mood("ocean", "Ocean", true, 2, true);
        MoodListActivity activity = start(MoodListActivity.class);
        // A delete, an add and a field update follow; together they must notify 1, 0, 1 in that
        // order.
        db.collection("musiclist").document("ocean").delete();
        idle();
        assertEquals("Rain", rows(activity));
        mood("wind", "Wind", false, 3, true);
        idle();
        assertEquals("Rain Wind", rows(activity));
        // Updating an existing document leaves the row texts unchanged.
        db.collection("musiclist").document("rain").update("analytic_count", 5);
        idle();
        // Removed before the assertion, so a failure here does not leave the observer for later
        // tests.
        ProgressObservable.Companion.getInstance().deleteObserver(observer);
        assertEquals(List.of(1, 0, 1), heard);
    }

    @Test
    public void homeScreenGreetsAndPlaysARandomFreeMood() {
        mood("rain", "Rain", false, 1, true);
        mood("draft", "Draft", false, 1, false);
        Map<String, Object> welcome = new HashMap<>();
        welcome.put("message", "Hello");
        welcome.put("url", "https://example.com/news");
        // Under the default English locale, the localized en text is shown instead of message.
        welcome.put("localized_message", Map.of("en", "Hello there"));
        db.collection("admin").document("general").set(Map.of("welcome", welcome));
        WelcomeActivity activity = start(WelcomeActivity.class);
        View root = activity.getWindow().getDecorView();
        // The expected greeting follows the real hour: before noon it is morning, otherwise
        // evening.
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        assertEquals(activity.getString(morning ? R.string.good_morning : R.string.good_evening),
                ((TextView) root.findViewById(R.id.tvGreeting)).getText().toString());
        assertEquals("Last track you listened: ", ((TextView) root.findViewById(R.id.tvlastTrack)).getText().toString());
        assertEquals("Hello there", ((TextView) root.findViewById(R.id.welcomeScreenMessage)).getText().toString());
        click(root, R.id.welcomeScreenImage);
        // Tapping the image opens the welcome url through an implicit VIEW intent.
        assertEquals("VIEW", next(activity));

        TextView random = root.findViewById(R.id.tvRandomMood);
        assertEquals(View.VISIBLE, random.getVisibility());
        // Rain is the only possible pick, since Draft is unpublished.
        assertEquals("Rain", random.getText().toString());
        click(root, R.id.tvRandomMood);
        assertEquals("rain", played(activity));
        assertEquals("Player2Activity", next(activity));
        assertEquals(1L, field("musiclist", "rain", "analytic_count"));
        // Starting the player also finishes the home screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLockedRandomMoodAsksForAnAdOrPremium() {
        // With only a premium mood published, the random pick is locked, so a tap opens a dialog
        // instead of playing.
        mood("ocean", "Ocean", true, 2, true);
        WelcomeActivity activity = start(WelcomeActivity.class);
        View root = activity.getWindow().getDecorView();
        click(root, R.id.tvRandomMood);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The root view is taken from the button itself. Premium closes the dialog and opens
        // UnlockActivity coming from 1.
        click(dialog.findViewById(R.id.goPremiumBtn).getRootView(), R.id.goPremiumBtn);
        assertFalse(dialog.isShowing());
        assertEquals("UnlockActivity:1", next(activity));

        click(root, R.id.tvRandomMood);
        // OK watches the rewarded ad: Ocean is unlocked and plays.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.moodOkBtn);
        assertEquals("ocean", played(activity));
        assertEquals("Player2Activity", next(activity));
        assertTrue(ZenTrees.INSTANCE.getNames().contains("ocean"));
        assertTrue(activity.isFinishing());

        click(root, R.id.tvRandomMood); // the ad is used up
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.moodOkBtn);
        assertEquals("UnlockActivity:1", next(activity));
    }

    @Test
    public void homeScreenTilesLinksAndRateDialog() {
        // Starting from open_count 8, this launch shows the rate dialog and stores 9.
        prefs().edit().putInt("open_count", 8).commit();
        WelcomeActivity activity = start(WelcomeActivity.class);
        View rate = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(rate, R.id.askLaterBtn);
        // Later sets repeat_day about ten days ahead; the 9 to 11 day window allows for elapsed
        // time.
        long later = prefs().getLong("repeat_day", 0) - System.currentTimeMillis();
        assertTrue(later > 9 * DAY && later < 11 * DAY);
        assertEquals(9, prefs().getInt("open_count", 0));

        View root = activity.getWindow().getDecorView();
        click(root, R.id.tvSponsor);
        assertEquals("TreePurchaseActivity", next(activity));
        click(root, R.id.tvLevel);
        // For a guest, the level tile asks to log in first; OK opens LoginActivity with finish
        // true.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.loginOkBtn);
        assertEquals("LoginActivity:true", next(activity));
        click(root, R.id.catMood);
        // The mood tile opens the list with selected_category 2 and finishes the home screen.
        assertEquals("MoodListActivity:2", next(activity));
        assertTrue(activity.isFinishing());

        // once the asked-for day has come, an answer other than later ends the asking
        for (int answer : new int[] {R.id.leaveAloneBtn, R.id.rateNowBtn}) {
            // A repeat_day one day in the past makes the dialog due again.
            prefs().edit().putLong("repeat_day", System.currentTimeMillis() - DAY).commit();
            start(WelcomeActivity.class);
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), answer);
            // Clears the remembered latest dialog, so the null check sees only dialogs from the
            // next launch.
            ShadowDialog.reset();
            start(WelcomeActivity.class);
            assertEquals(null, ShadowDialog.getLatestDialog());
        }
    }

    /** The drawer slides while its window is drawn: draws frames until it rests. */
    static DrawerLayout settled(DrawerLayout drawer) {
        // An offscreen bitmap the size of the drawer; each of the five draws moves the slide on,
        // and idle runs the frames it posts.
        Canvas canvas = new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 5; i++) {
            drawer.getRootView().draw(canvas);
            idle();
        }
        return drawer;
    }

    static String tapEveryMenuItem(Activity activity) {
        RecyclerView menu = activity.findViewById(R.id.listMenu);
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        StringBuilder s = new StringBuilder();
        // For each item: opens the drawer, taps the item, checks that the drawer closes, confirms
        // a login dialog with OK if one shows, then records the next screen.
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            click(activity.getWindow().getDecorView(), R.id.ivMenu);
            assertTrue(settled(drawer).isDrawerOpen(GravityCompat.START));
            tap(menu, i);
            assertFalse(settled(drawer).isDrawerOpen(GravityCompat.START));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                click(dialog.getWindow().getDecorView(), R.id.loginOkBtn);
            }
            s.append(next(activity)).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void drawerMenuItemsOpenTheirScreens() {
        WelcomeActivity activity = start(WelcomeActivity.class);
        // For a guest, items behind login open LoginActivity with finish true after the dialog's
        // OK; the last item opens it with finish false.
        assertEquals("HowToActivity LoginActivity:true LoginActivity:true LevelActivity DialogReminderActivity:true VIEW"
                + " CHOOSER FaqsActivity StatusActivity TreePurchaseActivity LoginActivity:false", tapEveryMenuItem(activity));

        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        click(activity.getWindow().getDecorView(), R.id.ivMenu);
        assertTrue(settled(drawer).isDrawerOpen(GravityCompat.START));
        // Back with the drawer open only closes the drawer and leaves the screen running.
        activity.onBackPressed();
        assertFalse(settled(drawer).isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void drawerMenuForASignedInUserAndWithoutAMailApp() {
        signIn("menu");
        // With checkActivities on, starting an intent that no activity resolves fails, so the mail
        // item finds no client and shows a toast; the check is turned off again afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MoodListActivity activity = start(MoodListActivity.class);
        RecyclerView menu = activity.findViewById(R.id.listMenu);
        tap(menu, 6);
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals("-", next(activity));
        tap(menu, 1);
        // A signed-in user gets statistics and profile at positions 1 and 2 instead of the login
        // prompts.
        assertEquals("StatisticActivity", next(activity));
        tap(menu, 2);
        assertEquals("ProfileActivity", next(activity));
        tap(menu, 10);
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), premium.getComponent().getClassName());
        // Equality checks that the flags are exactly new-task and clear-top, with no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, premium.getFlags());
    }
}
