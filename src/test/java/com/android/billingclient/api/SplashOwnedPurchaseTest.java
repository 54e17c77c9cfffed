/*
 * Buys the in-app product through a BillingClient whose listener records purchase tokens, then
 * starts SplashActivity twice. With an account signed in, no pro_intent_found flag is set. After
 * sign-out, splash leaves an anonymous user and sets both pro_intent_found and pro_intent_inapp in
 * SettingsStore. tearDown consumes each recorded token and clears paidForTests so the purchase
 * does not carry into other tests.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ads.SettingsStore;
import in.belteno.app.ui.splash.SplashActivity;

/** The launcher notes an owned purchase for a user with no account, for login to claim it. */
@RunWith(RobolectricTestRunner.class)
public class SplashOwnedPurchaseTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> tokens = new ArrayList<>();
    /**
     * The listener appends every token delivered in a purchase update to tokens, which tearDown
     * consumes.
     */
    private final BillingClient store = BillingClient.newBuilder(app)
            .setListener((result, purchases) -> purchases.forEach(p -> tokens.add(p.getPurchaseToken()))).build();

    @After
    public void tearDown() {
        BillingClient.paidForTests = false;
        // Each recorded purchase is consumed, then the looper is idled so the consume calls
        // complete.
        tokens.forEach(t -> store.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(t).build(), (r, s) -> { }));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ownedInAppPurchaseIsNotedOnlyWithoutAnAccount() {
        BillingClient.paidForTests = true;
        // With paidForTests true, this flow delivers an owned purchase of "zen_lounge_pro" through
        // the listener.
        store.launchBillingFlow(null, BillingFlowParams.newBuilder().setSkuDetails(new SkuDetails("zen_lounge_pro", "$4.99")).build());
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one purchase token must have been recorded.
        assertEquals(1, tokens.size());
        SettingsStore pref = new SettingsStore(app);

        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("splash-owner", null));
        startSplash();
        // A splash run with an account signed in notes no owned purchase.
        assertFalse(pref.getFlag("pro_intent_found"));

        FirebaseAuth.getInstance().signOut();
        startSplash();
        // With no user signed in, splash leaves an anonymous user as the current one.
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertTrue(pref.getFlag("pro_intent_found"));
        // Both the found flag and the in-app marker are set for a later login to pick up.
        assertTrue(pref.getFlag("pro_intent_inapp"));
    }
}
