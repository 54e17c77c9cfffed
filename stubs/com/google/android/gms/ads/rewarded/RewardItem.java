// Stand-in for the Google Mobile Ads SDK's RewardItem: the reward a rewarded ad hands over; the
// code reads nothing from it.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
