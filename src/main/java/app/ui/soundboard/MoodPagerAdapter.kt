/*
 * Pages through moods, inflating one circular image page per mood and adding it to the pager
 * container. The page view itself is the key object, so isViewFromObject compares against it and
 * destroyItem removes that same view.
 */
package app.ui.soundboard

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import de.hdodenhof.circleimageview.CircleImageView
import app.model.ModelMood as MoodItem
import `in`.belteno.app.R
import app.utils.ViewUtils

class MoodPagerAdapter : PagerAdapter() {

    var moods: List<MoodItem>

    init {
        moods = mutableListOf()
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun getCount(): Int = moods.size

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = container.removeView(`object` as View)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val rootView = ViewUtils.inflate(container, R.layout.page_mood_swipe)
        ViewUtils.loadImage(rootView.findViewById<CircleImageView>(R.id.ivImage), moods[position].fileImage)
        container.addView(rootView)
        return rootView
    }

    /**
     * Returning POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
     * so a replaced moods list shows at once.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
