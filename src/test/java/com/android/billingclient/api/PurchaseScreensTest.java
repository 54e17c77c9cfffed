/*
 * Robolectric tests that drive the subscription, pro-product and tree-sponsorship screens by
 * clicks. With BillingClient.paidForTests false, a purchase shows "Something went wrong" and
 * changes nothing. With it true, the pro flag is saved, a document appears in admin_notifications,
 * and an alarm with the template's title is scheduled; a tree purchase also raises trees_count and
 * is consumed. The @Before method signs out, clears notifications, writes the templates and
 * consumes leftover purchases, and @After clears the flag. The helpers idle the main looper after
 * each start or click so that callbacks land before the assertions.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import in.belteno.app.R;
import in.belteno.app.ui.purchase.PurchaseActivity;
import in.belteno.app.ui.subscription.SubscriptionActivity;
import in.belteno.app.ui.tree_purchase.TreePurchaseActivity;

/**
 * Subscriptions, the pro product and tree sponsorship: unpaid as the billing stand-in answers,
 * and paid where this package switches it so.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreensTest {
    /**
     * One Firestore instance is shared by every test and helper here.
     */
    static final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Before
    public void clean() {
        // Signing out means tests that never call signIn run with no user; the tree test depends
        // on this to reach LoginActivity.
        FirebaseAuth.getInstance().signOut();
        // Deleting every notification lets notifications().get(0) be this test's document and lets
        // the isEmpty checks hold.
        for (QueryDocumentSnapshot doc : db.collection("admin_notifications").get().getResult()) {
            db.collection("admin_notifications").document(doc.getId()).delete();
        }
        Map<String, Object> subscribed = Map.of("title", "Welcome to Pro", "body", "Enjoy");
        Map<String, Object> sponsored = Map.of("title", "Thank you", "body", "Your trees grow");
        // The two template keys hold the titles that alarms() later finds: "Welcome to Pro" for a
        // subscription and "Thank you" for sponsorship.
        db.collection("admin").document("notification_templates")
                .set(Map.of("subscription_notification", subscribed, "tree_sponsor_notification", sponsored));
        // The store keeps what earlier tests bought: give it back.
        BillingClient store = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener((r, l) -> { }).build();
        // Both purchase types are queried, and every owned purchase is consumed so none carries
        // into the next test.
        for (String type : new String[] {"subs", "inapp"}) {
            for (Purchase p : store.queryPurchases(type).getPurchasesList()) {
                store.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(), (r, t) -> { });
            }
        }
        // Idling lets the consume callbacks and Firestore writes finish before the test starts.
        idle();
    }

    @After
    public void unpaid() {
        // The flag is static, so it is reset after each test to keep a paid state from leaking
        // into the next one.
        BillingClient.paidForTests = false;
    }

    static void idle() {
        // idleFor advances the clock one second, so main-looper tasks posted with a delay up to
        // that also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static SharedPreferences prefs() {
        // The preferences file "MY_PREF" in mode 0 is the one the screens' isPro flag is read
        // from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREF", 0);
    }

    static String signIn(String name) {
        // The credential token is the URL-safe Base64 of {"sub":"<name>"}; for example, name
        // "tree" encodes {"sub":"tree"}. The method returns the signed-in user's uid.
        String token = Base64.getUrlEncoder().encodeToString(("{\"sub\":\"" + name + "\"}").getBytes());
        return FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null))
                .getResult().getUser().getUid();
    }

    static <T extends Activity> T start(Class<T> type) {
        // setup takes the activity through create, start and resume, then idling lets asynchronous
        // loading show its results.
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String next(Activity activity) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        // Returns "-" when nothing was started. Otherwise the greedy regex strips everything up to
        // the last dot, so ".ui.mood.MoodListActivity" becomes "MoodListActivity". Each call
        // consumes one started intent.
        return i == null ? "-" : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    static List<DocumentSnapshot> notifications() {
        return db.collection("admin_notifications").get().getResult().getDocuments();
    }

    /** Titles of the notifications scheduled with the alarm manager. */
    static List<String> alarms() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<String> titles = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // The title is read from the saved intent behind each alarm's PendingIntent, under the
            // extra "notification_title".
            titles.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("notification_title"));
        }
        return titles;
    }

    @Test
    public void subscriptionCardsShowPricesAndAnUnpaidPurchaseFails() {
        signIn("subs");
        SubscriptionActivity activity = start(SubscriptionActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.monthly_sub_view).getVisibility());
        assertEquals("$2.99", text(activity, R.id.tv_price_sub_month));
        assertEquals("$19.99", text(activity, R.id.tv_price_sub_year));
        click(activity, R.id.monthly_sub_view);
        // An unpaid purchase shows the error toast, leaves isPro false, writes no notification and
        // opens no screen.
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("isPro", false));
        assertTrue(notifications().isEmpty());
        assertEquals("-", next(activity));
        // Skip opens MoodListActivity and finishes the subscription screen.
        click(activity, R.id.btn_skip_subs);
        assertEquals("MoodListActivity", next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPaidSubscriptionMakesTheUserPro() {
        String uid = signIn("subscriber");
        // The flag is set before the screen starts, so the yearly purchase is paid.
        BillingClient.paidForTests = true;
        SubscriptionActivity activity = start(SubscriptionActivity.class);
        click(activity, R.id.yearly_sub_view);
        assertTrue(prefs().getBoolean("isPro", false));
        DocumentSnapshot note = notifications().get(0);
        assertEquals(uid, note.get("uid"));
        assertEquals("subscribe", note.get("type"));
        // Firestore returns whole numbers as Long, so the status is compared with 1L.
        assertEquals(1L, note.get("status"));
        assertTrue(alarms().contains("Welcome to Pro"));
        assertEquals("MoodListActivity", next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theProProductShowsItsPriceAndAnUnpaidPurchaseIsNoSuccess() {
        PurchaseActivity activity = start(PurchaseActivity.class);
        assertEquals("Purchase $4.99", text(activity, R.id.btnBuyPro));
        click(activity, R.id.btnBuyPro);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("isPro", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnBuyPro).getVisibility());
        click(activity, R.id.ivClose);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPaidProProductMakesTheUserProAndHidesTheOffer() {
        BillingClient.paidForTests = true;
        PurchaseActivity activity = start(PurchaseActivity.class);
        click(activity, R.id.btnBuyPro);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("isPro", false));
        assertEquals(View.GONE, activity.findViewById(R.id.btnBuyPro).getVisibility());
        // A fresh screen reads the saved pro flag and hides the offer from the start.
        PurchaseActivity again = start(PurchaseActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.btnBuyPro).getVisibility());
    }

    @Test
    public void treeCountsShowTheirPricesAndNeedASignedInBuyer() {
        TreePurchaseActivity activity = start(TreePurchaseActivity.class);
        Spinner trees = activity.findViewById(R.id.number_trees);
        // Ten tree counts are offered. Selection index 2 shows "3", and the price moves from $0.99
        // for the first entry to $2.99.
        assertEquals(10, trees.getAdapter().getCount());
        assertEquals("$0.99", text(activity, R.id.tv_tree_price));
        trees.setSelection(2);
        idle();
        assertEquals("3", ((TextView) trees.getSelectedView()).getText().toString());
        assertEquals("$2.99", text(activity, R.id.tv_tree_price));
        // With no user signed in, confirming opens LoginActivity instead of buying.
        click(activity, R.id.btnConfirm);
        assertEquals("LoginActivity", next(activity));

        signIn("tree");
        // Once signed in, an unpaid confirm shows the error, opens nothing and writes no
        // notification.
        click(activity, R.id.btnConfirm);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertEquals("-", next(activity));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aPaidTreeSponsorshipAddsTheTreesAndIsConsumed() {
        String uid = signIn("sponsor");
        // The user starts with 2 trees.
        db.collection("users").document(uid).set(Map.of("trees_count", 2));
        BillingClient.paidForTests = true;
        TreePurchaseActivity activity = start(TreePurchaseActivity.class);
        ((Spinner) activity.findViewById(R.id.number_trees)).setSelection(3);
        idle();
        click(activity, R.id.btnConfirm);
        assertEquals(6L, db.collection("users").document(uid).get().getResult().get("trees_count"));
        DocumentSnapshot note = notifications().get(0);
        assertEquals("purchase", note.get("type"));
        // A sponsorship notification has type "purchase" and status 4, where a subscription has
        // "subscribe" and 1.
        assertEquals(4L, note.get("status"));
        assertTrue(alarms().contains("Thank you"));
        BillingClient store = BillingClient.newBuilder(activity).setListener((r, l) -> { }).build();
        // A new client finding no in-app purchase shows that the sponsorship was consumed after it
        // was applied.
        assertTrue(store.queryPurchases("inapp").getPurchasesList().isEmpty());
        assertEquals("ProfileActivity", next(activity));
        assertTrue(activity.isFinishing());
    }
}
