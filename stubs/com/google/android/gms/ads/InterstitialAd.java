// Stand-in for the Google Mobile Ads SDK's InterstitialAd (play-services-ads 19 API): the code
// only creates one.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }
}
