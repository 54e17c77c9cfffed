/*
 * Shows a four-column grid of sound items and sells the pro upgrade through Play Billing. Only
 * when the stored isPro flag is false does it build a BillingClient and connect. Once setup
 * succeeds, it queries details for the pro SKU. Purchase results come back through
 * onPurchasesUpdated, which calls grantPro and acknowledges each completed purchase. grantPro
 * writes the flag that stops later launches from connecting again.
 */
package `in`.belteno.app.ui.purchase

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import app.ads.checkTag
import app.data.ZenTrees
import app.model.ModelSoundBytes
import app.base.BaseActivity
import app.purchase.ui.BillingLogListener
import app.purchase.ui.SkuDetailsListener
import app.purchase.ui.SoundBytesAdapter
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import app.utils.setOnClick
import app.utils.setVisible
import app.utils.toast
import `in`.belteno.app.R
import kotlinx.android.synthetic.main.activity_purchase.*

class PurchaseActivity : BaseActivity(), PurchasesUpdatedListener {
  override fun getLayoutId() = R.layout.activity_purchase
  val proSku = "zen_lounge_pro"
  lateinit var billingClient: BillingClient


  // The client is always built in handleIntent before purchases can be reported here, so
  // billingClient is initialised by then.
  override fun onPurchasesUpdated(
    billingResult: BillingResult,
    purchases: MutableList<Purchase>?
  ) {
    when (billingResult.responseCode) {
      BillingClient.BillingResponseCode.OK -> {
        "PurchaseActivity".checkTag("PURCHASE_ACTIVITY")
        purchases?.forEach {
          // Pending purchases are skipped and neither granted nor acknowledged.
          if (it.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return@forEach
          }
          if (it.sku.contains(proSku)) {
            grantPro()
          }
          // A null token throws and stops processing of the remaining purchases.
          val token = it.purchaseToken
            ?: throw IllegalArgumentException("Purchase token must be set")
          val params = AcknowledgePurchaseParams.newBuilder().apply {
            setPurchaseToken(token)
          }.build()
          // Every purchased item is acknowledged, whatever its SKU.
          billingClient.acknowledgePurchase(params, BillingLogListener.instance)
        }
      }
      // An item already owned grants pro without acknowledging anything.
      BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
        "PurchaseActivity".checkTag("PURCHASE_ACTIVITY")
        grantPro()
      }
      // A cancellation shows a generic error; any other response code is ignored.
      BillingClient.BillingResponseCode.USER_CANCELED -> {
        "PurchaseActivity".checkTag("PURCHASE_ACTIVITY")
        toast(resources.getString(R.string.something_went_wrong))
      }
    }
  }

  private fun grantPro() {
    // This stored flag is the one handleIntent checks to skip billing setup.
    pref.setBoolean("isPro", true)
    btnBuyPro.setVisible(false)
    "PurchaseActivity".checkTag("PURCHASE_ACTIVITY")
    toast(resources.getString(R.string.success))
  }

  private val billingStateListener = object : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
      "PurchaseActivity".checkTag("PURCHASE_ACTIVITY")
      when (billingResult.responseCode) {
        BillingClient.BillingResponseCode.OK -> {
          // SKU details are requested only on an OK setup with a ready client.
          if (billingClient.isReady) {
            SkuDetailsParams.newBuilder().apply {
              setSkusList(mutableListOf(proSku))
              setType(BillingClient.SkuType.INAPP)
            }.build().also {
              billingClient.querySkuDetailsAsync(it, SkuDetailsListener(this@PurchaseActivity))
            }
          } else toast("Billing client is not ready yet")
        }
      }
    }

    override fun onBillingServiceDisconnected() {
    }
  }


  override fun handleIntent(savedInstanceState: Bundle?, intent: Intent?) {
    // The adapter starts with an empty list.
    val data = ZenTrees.run { ArrayList<ModelSoundBytes>() }
    val adapter = SoundBytesAdapter(data)
    listSounds.layoutManager = GridLayoutManager(this, 4)
    listSounds.adapter = adapter
    listSounds.clipToPadding = false

    ivClose.setOnClick {
      finish()
    }
    // The buy button starts hidden whether or not the user is pro.
    btnBuyPro.setVisible(false)
    if (!pref.getBoolean("isPro", false)) {
      billingClient = BillingClient.newBuilder(this)
        .enablePendingPurchases()
        .setListener(this)
        .build()
      billingClient.startConnection(billingStateListener)
    }
  }


}
