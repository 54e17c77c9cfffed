package app.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import `in`.belteno.app.R

class AdManager {

	var rewardedAd : RewardedAd?= null

	companion object {
		var shared : AdManager = AdManager()
	}

	/**
	 * With no ad created yet this returns false; a remote failure is logged and also reads as
	 * false.
	 */
	fun isLoaded() : Boolean{
		val ad = rewardedAd ?: return false
		var loaded = false
		try {
			loaded = ad.isLoaded
		} catch (e: RemoteException) {
			Log.e("Ads", "#007 Could not call remote method.", e)
		}
		return loaded
	}
	fun initAd(context: Context) {
		rewardedAd = createAd(context);
	}

	/**
	 * result hears, when the ad closes, whether the reward was earned; with no ad nothing is shown
	 * and result is not invoked.
	 */
	fun showAd(context: Activity, result: (success: Boolean) -> Unit) {
		val callback = object : RewardedAdCallback(){
			var earned = false
			override fun onUserEarnedReward(reward: RewardItem) { earned = true }
			override fun onRewardedAdClosed() = result(earned)
		}
		val ad = rewardedAd
		if (ad != null) {
			// register the callback and show the ad on the activity
			try {
				ad.show(context, callback)
			} catch (e: RemoteException) {
				Log.e("Ads", "#007 Could not call remote method.", e)
			}
		}
	}

	/**
	 * The ad is returned at once while loading goes on in the background, so isLoaded() may stay
	 * false for a while.
	 */
	fun createAd(context: Context): RewardedAd {
		val rewardedAd = RewardedAd(
				context,
				context.resources.getString(R.string.admob_pro_ad_id) )
		val adLoadCallback = RewardedAdListener()

		val extraBundle=Bundle();
		// The family and G-rating extras go to the AdMob adapter with the request.
		extraBundle.putString("max_ad_content_rating", "G")
		extraBundle.putBoolean("is_designed_for_families", true)
		val builder = AdRequest.Builder()
		builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extraBundle)
		// The request builder is set for G-rated content.
		builder.tagForChildDirectedTreatment(true)
		builder.setMaxAdContentRating("G")
		val request = builder.build()
		// request the ad with the built request
		try {
			rewardedAd.loadAd(request, adLoadCallback)
		} catch (e: RemoteException) {
			Log.e("Ads", "#007 Could not call remote method.", e)
		}

		return rewardedAd
	}
}
