/*
 * Builds onboarding pages from three parallel resource arrays of headings, texts and images, and
 * shows each page as a fragment in a pager with a dot indicator. Selecting a page copies that
 * screen's heading and text into this activity's views and shows the start button only on the last
 * page. The start button clears the first-run flag and opens the unlock screen. OnBoardScreen
 * holds one page's data and is serialized into its fragment's arguments.
 */
package `in`.belteno.app.ui.onboard

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.base.BaseActivity
import app.fragment.cache.CacheClearingFragment
import app.onboard.FragmentListAdapter
import app.utils.click
import `in`.belteno.app.R
import `in`.belteno.app.ui.unlock.UnlockActivity
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_on_board.*

class OnBoardActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_on_board

    private fun updateScreen(screen: OnBoardScreen) {
        tvHeading.text = screen.heading
        tvTxtArea.text = screen.info
    }

    override fun handleIntent(savedInstanceState: Bundle?, intent: Intent?) {
        val screens =ArrayList<OnBoardScreen>()
        val infos = resources.getStringArray(R.array.onboard_infos)
        val images = resources.obtainTypedArray(R.array.onboard_images)
        // The headings array sets the page count, so the texts array must be at least as long; an
        // index with no image resource gives id 0.
        resources.getStringArray(R.array.onboard_headings).forEachIndexed { i, text ->
            screens.add(OnBoardScreen().apply { heading = text; info = infos[i]; img = images.getResourceId(i, 0) })
        }
        // Recycled only after every id has been read, because the typed array can't be used after
        // recycling.
        images.recycle()

        pager.adapter = FragmentListAdapter(screens.map{
                            CacheClearingFragment().apply {
                                arguments = Bundle().apply {
                                    putSerializable("SCREEN_INFO", it)
                                }
                            }
                        }, supportFragmentManager)

        wormDotsIndicator.setViewPager(pager)

        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateScreen(screens[position])
                // Only the last page shows the start button
                if (position == screens.size - 1) {
                    btnGetStart.visibility = View.VISIBLE
                } else {
                    btnGetStart.visibility = View.GONE
                }
            }

        })

        // onPageSelected does not fire for the initial page, so page 0 is shown here; this needs
        // at least one heading.
        updateScreen(screens[0])

        btnGetStart.click {
            pref.setBoolean("isFirstTime", false)
            startActivity(UnlockActivity.newIntent(this, 0))
            finish()
        }
    }

    class OnBoardScreen : Serializable {
        var heading: String? = null
        var info: String? = null
        var img: Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as OnBoardScreen

            if (heading != other.heading) return false
            if (info != other.info) return false
            if (img != other.img) return false

            return true
        }

        override fun hashCode(): Int {
            // A null heading or info hashes to 0 through Kotlin's nullable hashCode, so both null
            // with img 5 gives 31*(31*0+0)+5 = 5.
            var result = heading.hashCode()
            result = 31 * result + info.hashCode()
            result = 31 * result + img
            return result
        }

        override fun toString(): String {
            return "OnBoardScreen(heading=$heading, info=$info, img=$img)"
        }
    }

}
