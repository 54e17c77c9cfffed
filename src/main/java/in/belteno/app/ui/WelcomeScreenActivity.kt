/*
 * Shows a welcome image from the app's assets. When the continue button is tapped, it clears the
 * isFirstTime setting and moves on to the daily target screen.
 */
package `in`.belteno.app.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import app.base.BaseActivity
import app.ads.SettingsStore
import app.utils.loadImage
import app.utils.onClick
import `in`.belteno.app.R
import `in`.belteno.app.ui.target.DailyTargetActivity

class WelcomeScreenActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_welcome_screen
    override fun handleIntent(savedInstanceState: Bundle?, intent: Intent?) {

        loadImage(findViewById<ImageView>(R.id.ivWelcomeScreen), "file:///android_asset/welcome/welcome_img_2.png")
        val sharedPref = SettingsStore.getInstance(this)
        findViewById<Button>(R.id.btnGoToMood).onClick {
            sharedPref.setBoolean("isFirstTime", false)
            startActivity(DailyTargetActivity.createIntent(this))
            // Finishing removes this screen from the back stack, so pressing Back on the target
            // screen does not return here.
            finish()
        }

    }
}
