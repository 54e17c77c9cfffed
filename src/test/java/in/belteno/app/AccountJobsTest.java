/*
 * Robolectric tests of account flows against Firebase Auth and Firestore. LoginActivity moves a
 * guest's user document and music_logs to the signed-in account and deletes the guest's copies. A
 * purchase noted earlier makes the account pro, and cancelled or failed sign-ins keep the guest.
 * RegisterActivity writes the profile onto the current session. ProfileActivity shows trees and
 * level and shares a link or an image. A screen start refreshes the user document, and the
 * messaging service stores tokens and posts notifications. The google.* and facebook.* system
 * properties set the account details expected in the stored profiles. answer() returns each
 * started sign-in intent as the activity result, with request code 9001 for Google and 64206 for
 * Facebook.
 */
package in.belteno.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.*;
import com.google.firebase.firestore.*;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.*;

import app.ads.SettingsStore;
import app.data.remote.UserViewModel;
import in.belteno.app.ui.authentication.LoginActivity;
import in.belteno.app.ui.authentication.RegisterActivity;
import in.belteno.app.ui.level.LevelActivity;
import in.belteno.app.ui.mood.MoodListActivity;
import in.belteno.app.ui.profile.ProfileActivity;
import in.belteno.app.ui.splash.SplashActivity;
import in.belteno.app.ui.subscription.SubscriptionActivity;
import in.belteno.app.utils.MyFirebaseMessagingService;

/** Issue 10: login, register, profile and its shares, the user document, push messages. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    static final FirebaseAuth auth = FirebaseAuth.getInstance();
    static final FirebaseFirestore db = FirebaseFirestore.getInstance();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The settings store for the test application, written here to stand in for what other screens
     * would have saved.
     */
    final SettingsStore prefs = SettingsStore.Companion.getInstance(app);

    @After
    public void forgetAccounts() {
        // Clearing the account properties keeps one test's names and ids from reaching the next.
        for (String p : new String[]{"google.email", "google.name", "facebook.id", "facebook.first_name"}) System.clearProperty(p);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Arguments are read as key, value pairs, for example map("name", "Pat", "trees_count",
        // 3L). An odd count throws ArrayIndexOutOfBoundsException, and a key that is not a String
        // throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** FileProvider keeps the first app's cache root in a static map; each test runs its own app. */
    static void forgetFileRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // setAccessible lets the reflective read succeed whatever the field's declared access.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    static DocumentReference user(String uid) {
        return db.collection("users").document(uid);
    }

    static Map<String, Object> data(DocumentReference doc) {
        // getData returns null for a document that does not exist, which the assertNull checks on
        // guest documents rely on.
        return doc.get().getResult().getData();
    }

    static String textOf(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String textOf(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void started(Activity a, Class<?> screen) {
        // Compares full class names and consumes that started intent; if nothing was started it
        // throws NullPointerException.
        assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * One helper serves both dialogs and activities; any other type fails the cast.
     */
    static void click(Object on, int id) {
        (on instanceof Dialog ? ((Dialog) on).findViewById(id) : ((Activity) on).findViewById(id)).performClick();
    }

    /** A guest session (anonymous account) with a daily target and one music log. */
    static String anonymousWithHistory() {
        auth.signOut();
        String anon = auth.signInAnonymously().getResult().getUser().getUid();
        // The guest's setting map holds a daily target of 20 minutes, which later tests expect to
        // find on the account.
        user(anon).set(map("setting", map("dailyTargetMins", 20L, "session", 3L, "createdOn", 1000L)));
        // The music log key is a millisecond timestamp string, and its value is 600,000 ms of
        // play.
        user(anon).collection("music_logs").document("d1").set(map("1700000000000", 600_000L));
        return anon;
    }

    static String signedIn(String token) {
        auth.signOut();
        // Each call signs out first, so the returned uid is that of the Facebook account for this
        // token.
        return auth.signInWithCredential(FacebookAuthProvider.getCredential(token)).getResult().getUser().getUid();
    }

    LoginActivity login(boolean finish) {
        // The boolean goes into the login intent. With true, a successful login finishes the
        // screen without starting another one.
        return Robolectric.buildActivity(LoginActivity.class, LoginActivity.Companion.createIntent(app, finish)).setup().get();
    }

    /** Hands the sign-in intent the screen started back to it as its result, as the system would. */
    static void answer(Activity a, int requestCode, int result) {
        // Takes the sign-in intent the screen started for a result and checks that it is the
        // expected request.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, r.requestCode);
        // The same intent is also removed from the plain started list, so a later started() or
        // getNextStartedActivity sees the screen's next screen.
        shadowOf(a).getNextStartedActivity();
        // On OK the sign-in intent itself is returned as data, so extras added to it, such as
        // "profile", reach the screen. A cancel returns null data.
        shadowOf(a).receiveResult(r.intent, result, result == Activity.RESULT_OK ? r.intent : null);
        idle();
    }

    static void answer(Activity a, int requestCode) {
        answer(a, requestCode, Activity.RESULT_OK);
    }

    @Test
    public void googleLoginMakesAnAccountOfTheGuestWithItsHistory() {
        String anon = anonymousWithHistory();
        System.setProperty("google.email", "gina@example.com");
        System.setProperty("google.name", "Gina Green");
        // The stored FCM token "fcm-1" is expected as the profile's token field.
        prefs.setString("Fcm", "fcm-1");
        LoginActivity screen = login(false);
        click(screen, R.id.btnGoogleLogin);
        answer(screen, 9001);

        String uid = auth.getCurrentUser().getUid();
        assertFalse(auth.getCurrentUser().isAnonymous());
        Map<String, Object> profile = data(user(uid));
        assertEquals("Gina Green", profile.get("name"));
        assertEquals("gina@example.com", profile.get("email"));
        assertEquals("fcm-1", profile.get("token"));
        // A new account that is not pro stores pro_until as -1.
        assertEquals(-1L, profile.get("pro_until"));
        assertEquals(20L, ((Map<?, ?>) profile.get("setting")).get("dailyTargetMins"));
        assertEquals(600_000L, data(user(uid).collection("music_logs").document("d1")).get("1700000000000"));
        // The guest's document and its log are gone after their contents were copied to the
        // account.
        assertNull(data(user(anon)));
        assertNull(data(user(anon).collection("music_logs").document("d1")));
        // A new account is sent on to SubscriptionActivity, and the login screen finishes.
        started(screen, SubscriptionActivity.class);
        assertTrue(screen.isFinishing());

        ProfileActivity profileScreen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idle();
        assertEquals("Gina Green", textOf(profileScreen, R.id.tv_profile_name));
    }

    @Test
    public void facebookLoginOfAKnownAccountWithAPurchaseFoundMakesItPro() {
        // nanoTime makes the Facebook id distinct from earlier runs, and both logins in this test
        // use it, so the second reaches the same account.
        System.setProperty("facebook.id", "fb-" + System.nanoTime());
        anonymousWithHistory();
        LoginActivity first = login(true);
        click(first, R.id.btnFacebookLogin);
        answer(first, 64206);
        String account = auth.getCurrentUser().getUid();
        assertTrue(first.isFinishing());
        // With finish set to true, the screen finishes and starts nothing.
        assertNull(shadowOf(first).getNextStartedActivity());

        String anon = anonymousWithHistory();
        prefs.setBoolean("pro_intent_found", true);
        // These are the flags splash sets when it finds an owned in-app purchase.
        prefs.setBoolean("pro_intent_inapp", true);
        LoginActivity screen = login(false);
        Dialog detected = ShadowDialog.getLatestDialog();
        assertTrue(detected.isShowing());
        // At start the login screen shows a dialog with the detected_in_app text.
        assertEquals(app.getString(R.string.detected_in_app),
                ((TextView) detected.findViewById(android.R.id.message)).getText().toString());
        click(screen, R.id.btnFacebookLogin);
        answer(screen, 64206);

        assertEquals(account, auth.getCurrentUser().getUid());
        Map<String, Object> profile = data(user(account));
        assertEquals("Test User", profile.get("name"));
        assertEquals(true, profile.get("is_pro"));
        // pro_until lies beyond now plus 364 days, that is 364 × 24 × 3,600,000 = 31,449,600,000
        // ms.
        assertTrue((Long) profile.get("pro_until") > System.currentTimeMillis() + 364L * 24 * 3600_000);
        assertEquals(20L, ((Map<?, ?>) profile.get("setting")).get("dailyTargetMins"));
        assertNull(data(user(anon)));
        assertNull(data(user(anon).collection("music_logs").document("d1")));
        assertTrue(prefs.getFlag("isPro"));
        // The found flag is cleared once the purchase has been applied to the account.
        assertFalse(prefs.getFlag("pro_intent_found"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MoodListActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly NEW_TASK | CLEAR_TOP, with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }

    @Test
    public void cancelledSignInsTellTheUserAndKeepTheGuest() {
        String anon = anonymousWithHistory();
        LoginActivity screen = login(false);
        click(screen, R.id.btnGoogleLogin);
        answer(screen, 9001, Activity.RESULT_CANCELED);
        assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        click(screen, R.id.btnFacebookLogin);
        answer(screen, 64206, Activity.RESULT_CANCELED);
        // A cancelled Google sign-in shows something_went_wrong, while a cancelled Facebook
        // sign-in shows user_cancelled_login.
        assertEquals(app.getString(R.string.user_cancelled_login), ShadowToast.getTextOfLatestToast());
        // a failed profile request answers no object: the user is told and the screen stays
        click(screen, R.id.btnFacebookLogin);
        // The intent is peeked rather than taken, so answer() still finds it and returns it with
        // the added "profile" extra.
        shadowOf(screen).peekNextStartedActivityForResult().intent.putExtra("profile", "offline");
        answer(screen, 64206);
        assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_progress).getVisibility());
        assertEquals(anon, auth.getCurrentUser().getUid());
        // The guest session stays current, and the screen stays open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void registerStoresTheProfileOnTheSessionAndLeadsOn() {
        auth.signOut();
        // Register writes onto this anonymous uid rather than creating a new account.
        String anon = auth.signInAnonymously().getResult().getUser().getUid();
        System.setProperty("facebook.first_name", "Reg");
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(screen, R.id.btnFacebookRegister);
        answer(screen, 64206);
        assertEquals("Reg User", data(user(anon)).get("name"));
        assertEquals("user@example.com", data(user(anon)).get("email"));
        started(screen, SubscriptionActivity.class);
        assertTrue(screen.isFinishing());

        System.setProperty("google.name", "Greg");
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(screen, R.id.btnGoogleRegister);
        answer(screen, 9001);
        // A later Google register on the same session overwrites the name.
        assertEquals("Greg", data(user(anon)).get("name"));
        // a blank name writes nothing and the screen stays
        System.setProperty("google.name", " ");
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(screen, R.id.btnGoogleRegister);
        answer(screen, 9001);
        assertEquals("Greg", data(user(anon)).get("name"));
        assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_progress_register).getVisibility());
        assertFalse(screen.isFinishing());
        // as does a failed profile request, which answers no object
        ShadowToast.reset();
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(screen, R.id.btnFacebookRegister);
        shadowOf(screen).peekNextStartedActivityForResult().intent.putExtra("profile", "offline");
        answer(screen, 64206);
        assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_progress_register).getVisibility());
        assertFalse(screen.isFinishing());

        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(screen, R.id.btnLogin);
        // The login link opens LoginActivity.
        started(screen, LoginActivity.class);
    }

    @Test
    public void profileShowsTreesAndLevelAndSharesTheLinkAndTheCard() throws Exception {
        // Roots are cleared before the image share so FileProvider resolves this test's cache
        // directory.
        forgetFileRoots();
        String uid = signedIn("profile-user");
        user(uid).set(map("name", "Pat", "trees_count", 3L));
        // 150 hours of play, that is 540,000,000 ms, is the log behind the buddha_jun level shown
        // below.
        user(uid).collection("music_logs").document("d").set(map("1700000000000", 150 * 3600_000L));
        ActivityController<ProfileActivity> shown = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity screen = shown.get();
        idle();
        assertEquals("Pat", textOf(screen, R.id.tv_profile_name));
        assertEquals("3 trees planted", textOf(screen, R.id.tv_profile_trees));
        assertEquals("Trees removing 60 liters of CO2", textOf(screen, R.id.tv_profile_co2));
        assertEquals(app.getString(R.string.buddha_jun), textOf(screen, R.id.tvCurrentLevel));

        // EVENTS is a static list, so clearing it makes indices 0 and 1 this test's two share
        // events.
        FirebaseAnalytics.EVENTS.clear();
        click(screen, R.id.tvShare);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.btnLink);
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, link.getAction());
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=in.belteno.app"));
        // Choosing the link sends a plain-text share ending in the store URL and closes the
        // dialog.
        assertFalse(dialog.isShowing());

        click(screen, R.id.tvShare);
        dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.btnStats);
        // Idling after the stats choice lets the image be written before the chooser is read.
        idle();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent image = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", image.getType());
        assertEquals("content://in.belteno.app.fileprovider/images/img.jpeg", image.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The shared URI points at images/img.jpeg in the cache, and that file must be non-empty.
        assertTrue(new File(screen.getCacheDir(), "images/img.jpeg").length() > 0);
        assertFalse(dialog.isShowing());
        assertEquals("share link", FirebaseAnalytics.EVENTS.get(0).second.getString("select_item"));
        assertEquals("share my profile", FirebaseAnalytics.EVENTS.get(1).second.getString("select_item"));

        // once the screen is closed its view model no longer follows the user document
        UserViewModel stats = ViewModelProviders.of(screen).get(UserViewModel.class);
        // Destroying the activity clears its view models, so the rename below must not reach
        // stats.
        shown.destroy();
        user(uid).update("name", "Max");
        idle();
        assertEquals("Pat", stats.getStatsLive().getValue().getName());
    }

    @Test
    public void everyScreenKeepsTheUserDocumentCurrent() {
        String uid = signedIn("sync-user");
        user(uid).set(map("name", "Kim"));
        prefs.setString("Fcm", "fcm-9");
        prefs.setBoolean("isPro", true);
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(LevelActivity.class).setup();
        idle();
        Map<String, Object> doc = data(user(uid));
        assertEquals("Kim", doc.get("name"));
        assertEquals(true, doc.get("is_pro"));
        assertEquals("fcm-9", doc.get("token"));
        assertEquals("en", doc.get("locale"));
        // Starting a screen keeps the stored name and adds is_pro, token, locale and a last_seen
        // time no earlier than the start.
        assertTrue((Long) doc.get("last_seen") >= before);

        auth.signOut();
        String anon = auth.signInAnonymously().getResult().getUser().getUid();
        user(anon).set(map());
        Robolectric.buildActivity(LevelActivity.class).setup();
        idle();
        assertEquals("fcm-9", data(user(anon)).get("token"));
        // For an anonymous user the token is written but no is_pro key.
        assertFalse(data(user(anon)).containsKey("is_pro"));
    }

    @Test
    public void pushMessagesPostANotificationThatOpensTheApp() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("push-token");
        // A new token is saved under the "Fcm" key.
        assertEquals("push-token", prefs.getString("Fcm"));

        service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "Hi").addData("body", "Body")
                .addData("localized_titles", "{\"en\":\"Hello\"}").build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read under id 0, and the second message is checked under that same
        // id.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        Bundle plain = new Bundle();
        plain.putString("gcm.n.e", "1");
        plain.putString("gcm.n.body", "Only a body");
        // This bundle carries only notification keys and a body, with no data title.
        service.onMessageReceived(new RemoteMessage(plain));
        shown = shadowOf(manager).getNotification(0);
        assertEquals("Only a body", shown.extras.getString(Notification.EXTRA_TEXT));
        // Such a message posts a notification with the body as its text and no title.
        assertNull(shown.extras.getString(Notification.EXTRA_TITLE));
    }
}
