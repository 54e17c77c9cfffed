/*
 * Builds the three onboarding pages as plain inflated views for a ViewPager. Each page's next
 * button reports its own position to pageChangeListener. The owner has to set that listener; while
 * it is null, clicks are ignored.
 */
package app.onboard.pager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import app.utils.inflate
import app.utils.onClick
import `in`.belteno.app.R

class OnboardPagerAdapter: PagerAdapter(){


    var pageChangeListener: ((Int) -> Unit)?  = null

    /**
     * Pages are returned as their own views, so matching a view to its page object is a plain
     * equality check.
     */
    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Positions 0 and 1 get their own layouts; position 2 and any higher position fall back to
        // the third layout.
        val v = when(position){
            0 -> container.inflate(R.layout.layout_onboard_first)
            1 -> container.inflate(R.layout.layout_onboard_second)
            else -> container.inflate(R.layout.layout_onboard_third)
        }


        v.findViewById<View>(R.id.btnNext).onClick {
            pageChangeListener?.invoke(position)
        }

        // The view is added to the container here, and destroyItem removes that same view.
        container.addView(v)
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun getCount() = 3
}
