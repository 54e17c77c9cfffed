/*
 * Shows the share screen layout; the incoming intent and saved state are never read.
 */
package `in`.belteno.app.ui.share

import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import `in`.belteno.app.R

class ShareActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_share

    override fun handleIntent(savedInstanceState: Bundle?, intent: Intent?) {

    }
}
