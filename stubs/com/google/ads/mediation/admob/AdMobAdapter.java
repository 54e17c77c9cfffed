// Stand-in for the Google Mobile Ads SDK's AdMob adapter: only the class that names whose network
// extras a request carries (AdRequest.Builder.addNetworkExtrasBundle).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
