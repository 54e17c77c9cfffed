/*
 * Shows usage instructions. Its back button clears the first-time flag in SettingsStore, opens the
 * daily target screen and closes this one.
 */
package `in`.belteno.app.ui.info

import android.content.Intent
import android.os.Bundle
import app.ads.SettingsStore
import app.base.BaseActivity
import `in`.belteno.app.R
import `in`.belteno.app.ui.target.DailyTargetActivity
import kotlinx.android.synthetic.main.activity_how_to_use.*
import app.utils.onClick

class HowToUseActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_how_to_use

    override fun handleIntent(extras: Bundle?, intent: Intent?) {
        val settings = SettingsStore.getInstance(this)
        btnBack.onClick {
            // The flag is written only on this tap, so leaving the screen any other way leaves it
            // unchanged.
            settings.setBoolean("isFirstTime", false)
            startActivity(DailyTargetActivity.createIntent(this))
            finish()
        }
    }
}
