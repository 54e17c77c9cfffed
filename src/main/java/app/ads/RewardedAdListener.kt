/*
 * Load callback for rewarded ads; a finished load triggers no action.
 */
package app.ads

import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedAdListener : RewardedAdLoadCallback(){
	override fun onRewardedAdLoaded() {
	}
}
