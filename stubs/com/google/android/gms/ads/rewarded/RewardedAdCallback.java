// Stand-in for the Google Mobile Ads SDK's RewardedAdCallback (play-services-ads 19 API).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdClosed() {
    }
}
