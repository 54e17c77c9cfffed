/*
 * Runs a paged onboarding flow: the pager adapter reports page indices through a callback, which
 * either advances the pager one step or, at index 2, marks first run as done and opens the unlock
 * screen.
 */
package `in`.belteno.app.ui.onboard

import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import app.onboard.pager.OnboardPagerAdapter
import `in`.belteno.app.R
import `in`.belteno.app.ui.unlock.UnlockActivity
import kotlinx.android.synthetic.main.activity_featured_boarding.*

class FeaturedBoardingActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_featured_boarding

    override fun handleIntent(savedInstanceState: Bundle?, intent: Intent?) {
        val adapter = OnboardPagerAdapter()
        // The third page ends onboarding; earlier pages advance to the next one
        adapter.pageChangeListener = { page ->
            if (page == 2) {
                pref.setBoolean("isFirstTime", false)
                startActivity(UnlockActivity.newIntent(this, 0))
                // Closing this activity keeps Back on the unlock screen from returning to
                // onboarding.
                finish()
            } else {
                pagerView.setCurrentItem(pagerView.currentItem + 1, true)
            }
        }
        pagerView.adapter = adapter
    }

}
