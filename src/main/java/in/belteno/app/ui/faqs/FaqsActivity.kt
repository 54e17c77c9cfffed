/*
 * Shows the FAQ screen from activity_faqs; tapping its sponsor button starts the tree purchase
 * screen and leaves this screen open underneath.
 */
package `in`.belteno.app.ui.faqs

import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import `in`.belteno.app.R
import `in`.belteno.app.ui.tree_purchase.TreePurchaseActivity
import kotlinx.android.synthetic.main.activity_faqs.*
import app.utils.onClick

class FaqsActivity : BaseActivity() {

  override fun getLayoutId() = R.layout.activity_faqs

    override fun handleIntent(extras: Bundle?, intent: Intent?) {

        btnSponsor.onClick {
            startActivity(TreePurchaseActivity.createIntent(this))
        }

    }
}
