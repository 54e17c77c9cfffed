// Stand-in for the Google Mobile Ads SDK's RewardedAdLoadCallback (play-services-ads 19 API).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }
}
