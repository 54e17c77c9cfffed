package app.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import `in`.belteno.app.R
import p.f.b.b.b2.l
import app.measurement.internal.ac2
import app.measurement.internal.xg
import app.measurement.internal.yg

class AdManager {

	var rewardedAd : p.f.b.d.a.z.a?= null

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
			loaded = ad.a.a.a0()
		} catch (e: RemoteException) {
			l.e("#007 Could not call remote method.", e)
		}
		return loaded
	}
	fun initAd(context: Context) {
		rewardedAd = createAd(context);
	}

	/**
	 * result is never invoked here, and with no ad nothing is shown.
	 */
	fun showAd(context: Activity, result: (success: Boolean) -> Unit) {
		val callback = object : p.f.b.d.a.z.b(){

		}
		val ad = rewardedAd
		if (ad != null) {
			// register the callback and show the ad on the activity
			try {
				ad.a.a.a(xg(callback))
				ad.a.a.k(p.f.b.d.e.b(context))
			} catch (e: RemoteException) {
				l.e("#007 Could not call remote method.", e)
			}
		}
	}

	/**
	 * The ad is returned at once while loading goes on in the background, so isLoaded() may stay
	 * false for a while.
	 */
	fun createAd(context: Context): p.f.b.d.a.z.a {
		val rewardedAd = p.f.b.d.a.z.a(
				context,
				context.resources.getString(R.string.admob_pro_ad_id) )
		val adLoadCallback = RewardedAdListener()

		val extraBundle=Bundle();
		// These family and G-rating extras go into a bundle that is never attached to the request.
		extraBundle.putString("max_ad_content_rating", "G")
		extraBundle.putBoolean("is_designed_for_families", true)
		val builder = p.f.b.d.a.d.a()
		// The request builder is set for G-rated content.
		builder.a.o = 1
		builder.a("G")
		val request = builder.a()
		// request the ad with the built request
		try {
			rewardedAd.a.a.a(ac2.a(rewardedAd.a.b, request.a), yg(adLoadCallback))
		} catch (e: RemoteException) {
			l.e("#007 Could not call remote method.", e)
		}

		return rewardedAd
	}
}
