/*
 * Robolectric tests for the secondary screens: FAQs, how-to, connect, drawer, progress and share.
 * They reuse FirstRunTest's click, idle and next. Each test builds a screen, taps views by id and
 * checks the started intent, view visibility or recorded analytics events. opened unwraps chooser
 * intents to the address they carry. settle moves the drawer's animation to its end, since no
 * frames are drawn.
 */
package in.belteno.app;

import static in.belteno.app.FirstRunTest.click;
import static in.belteno.app.FirstRunTest.idle;
import static in.belteno.app.FirstRunTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.ads.SettingsStore;
import in.belteno.app.ui.authentication.LoginActivity;
import in.belteno.app.ui.connect.ConnectActivity;
import in.belteno.app.ui.faqs.FaqsActivity;
import in.belteno.app.ui.info.HowToActivity;
import in.belteno.app.ui.progress.ProgressActivity;
import in.belteno.app.ui.share.ShareActivity;
import in.belteno.app.ui.subscription.SubscriptionActivity;
import in.belteno.app.ui.test.DrawerActivity;
import in.belteno.app.ui.tree_purchase.TreePurchaseActivity;

/** The other screens (issue 13): FAQs, how-to, connect, drawer, progress and share. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Before
    public void setUp() {
        // The how-to test relies on this: with no account, Go Premium must lead to login.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void faqsSponsorOpensTheTreePurchase() {
        // The controller is kept so the lifecycle can be moved on after the click.
        ActivityController<FaqsActivity> controller = Robolectric.buildActivity(FaqsActivity.class).setup();
        Activity faqs = controller.get();
        click(faqs, R.id.btnSponsor);
        next(faqs, TreePurchaseActivity.class);
        controller.pause().stop().saveInstanceState(new Bundle()); // covered by the purchase screen
        // Paused, stopped and with its state saved, the FAQs screen stays alive behind the
        // purchase screen and does not finish.
        assertFalse(faqs.isFinishing());
    }

    @Test
    public void howToOffersPremiumToNonProUsersByAccount() {
        Activity howTo = Robolectric.buildActivity(HowToActivity.class).setup().get();
        // For a user who is not pro, the premium heading is visible.
        assertEquals(View.VISIBLE, howTo.findViewById(R.id.btnGoPremiumHeading).getVisibility());
        click(howTo, R.id.btnGoPremium);
        // Without an account, Go Premium leads to login and the how-to screen finishes.
        next(howTo, LoginActivity.class);
        assertTrue(howTo.isFinishing());

        // With a Google credential account, the same button leads to the subscription screen.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("howto-test", null));
        howTo = Robolectric.buildActivity(HowToActivity.class).setup().get();
        click(howTo, R.id.btnGoPremium);
        next(howTo, SubscriptionActivity.class);

        // Once isPro is true, a newly built screen hides both premium views.
        new SettingsStore(RuntimeEnvironment.getApplication()).setBoolean("isPro", true);
        howTo = Robolectric.buildActivity(HowToActivity.class).setup().get();
        assertEquals(View.GONE, howTo.findViewById(R.id.btnGoPremiumHeading).getVisibility());
        assertEquals(View.GONE, howTo.findViewById(R.id.btnGoPremium).getVisibility());
    }

    /**
     * Consumes the next started intent, which must exist and carry an action, or the equals call
     * throws. For a chooser it returns the wrapped intent's scheme-specific part, so a mailto
     * address comes back without its scheme. Otherwise it returns the whole data string.
     */
    private static String opened(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction().equals(Intent.ACTION_CHOOSER)
                ? ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart()
                : intent.getDataString();
    }

    @Test
    public void connectPlacesSixLinksOnACircleAndOpensThem() {
        FirebaseAnalytics.EVENTS.clear();
        Activity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        idle();
        assertEquals("Connect", ((TextView) connect.findViewById(R.id.tvTitle)).getText().toString());
        ViewGroup root = connect.findViewById(R.id.vRoot);
        Button insta = root.findViewById(1), mail = root.findViewById(4);
        // The buttons start hidden and appear later.
        assertEquals(View.GONE, insta.getVisibility());
        // A button's centre is its margin plus half its width. Button 0 sits 300 px right of the
        // root's centre at the same height, and button 3 sits 300 px left, so 3 lies opposite 0 on
        // a circle of radius 300. For example, with a root 1080 wide, at0.leftMargin + half is
        // 840. The delta of 1 allows for integer rounding.
        int half = insta.getLayoutParams().width / 2;
        RelativeLayout.LayoutParams at0 = (RelativeLayout.LayoutParams) insta.getLayoutParams();
        RelativeLayout.LayoutParams at3 = (RelativeLayout.LayoutParams) mail.getLayoutParams();
        assertEquals(root.getWidth() / 2 + 300, at0.leftMargin + half, 1);
        assertEquals(root.getHeight() / 2, at0.topMargin + half, 1);
        assertEquals(root.getWidth() / 2 - 300, at3.leftMargin + half, 1);

        // Moving the clock 800 ms on runs the delayed reveals, after which all six buttons are
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        for (int id = 1; id <= 6; id++) assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        insta.performClick();
        assertEquals("https://www.instagram.com/samplestudio/", opened(connect));
        mail.performClick();
        assertEquals("hello@samplestudio.example", opened(connect));
        // The event at index 0 carries the email link's SOCIAL value.
        assertEquals("view_item", FirebaseAnalytics.EVENTS.get(0).first);
        assertEquals("send email", FirebaseAnalytics.EVENTS.get(0).second.getString("SOCIAL"));
        click(connect, R.id.ivCenter);
        assertEquals("https://samplestudio.example", opened(connect));
        click(connect, R.id.btnPrivacy);
        assertEquals("https://samplestudio.example/privacy-policy-2/", opened(connect));
        click(connect, R.id.tvBtnReview);
        assertEquals("https://play.google.com/store/apps/details?id=in.belteno.app", opened(connect));
        // The back icon finishes the screen.
        click(connect, R.id.ivBack);
        assertTrue(connect.isFinishing());
    }

    /** Lets the drawer's slide run to its end, as the frames drawn meanwhile would. */
    private static void settle(DrawerLayout drawer) {
        // Moving the clock lets the slide's time pass. DrawerLayout.computeScroll then continues
        // its drag helpers' settling to the final position, which drawn frames would otherwise do.
        // The idle runs what that posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
    }

    @Test
    public void drawerScreenOpensItsDrawerAndBackClosesIt() {
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        // The toolbar's settings item is handled and returns true.
        assertTrue(activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_settings)));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer at once. Back then closes it rather than finishing the
        // screen, and the close animates, hence settle.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        drawer.openDrawer(GravityCompat.START, false);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Choosing the navigation menu's settings item reports handled and closes the drawer.
        assertTrue(nav.getMenu().performIdentifierAction(R.id.action_settings, 0));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        click(activity, R.id.fab);
        TextView snack = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Replace with your own action", snack.getText().toString());
        // With the drawer closed, back finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressAndShareShowTheirLayouts() {
        AppCompatActivity progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        // The first child of the content frame being a ViewGroup shows the layout was inflated.
        assertTrue(((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0) instanceof ViewGroup);
        Activity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertNotNull(share.findViewById(R.id.tvLevelTit));
        assertNotNull(share.findViewById(R.id.ivLevelImage));
    }
}
