/*
 * Shows each ZenTrees category as a bubble in a bubble picker. When the user picks one, it logs
 * the choice to analytics, opens the player with that mood and closes this screen. The adapter
 * gives each PickerItem its list index in customData, and the selection listener reads it back to
 * find the mood. Deselecting a bubble only calls checkTag with this screen's name.
 */
package `in`.belteno.app.ui.mood

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.ads.checkTag
import app.data.ZenTrees
import app.model.ModelMood as MoodItem
import app.base.BaseActivity
import `in`.belteno.app.MyApp
import `in`.belteno.app.R
import `in`.belteno.app.ui.player.PlayerActivity
import kotlinx.android.synthetic.main.activity_main.*
import app.utils.invisible
import com.igalata.bubblepicker.BubblePickerListener
import com.igalata.bubblepicker.adapter.BubblePickerAdapter
import com.igalata.bubblepicker.model.BubbleGradient
import com.igalata.bubblepicker.model.PickerItem

class ChooseMoodActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_main


    override fun onResume() {
        super.onResume()
    }
    override fun handleIntent(extras: Bundle?, intent: Intent?) {
        btnHam.invisible(false)
        // ArrayList copies the categories, so the indexes handed out below keep pointing into this
        // snapshot.
        val moods = ArrayList<MoodItem>(ZenTrees.categories)

        val moodAdapter = object : BubblePickerAdapter {
            override val totalCount get() = moods.size

            // the item's customData carries its index into moods
            override fun getItem(position: Int) = PickerItem().apply {
                imagePath = moods[position].fileImage
                this.iconOnTop = true
                this.customData = position
                // Both ends of the gradient use the same transparent colour.
                this.gradient = BubbleGradient(
                    ContextCompat.getColor(this@ChooseMoodActivity, R.color.transparent),
                    ContextCompat.getColor(this@ChooseMoodActivity, R.color.transparent),
                    1
                )
            }
        }

        bubblePicker.apply {
            setAlwaysSelected(false)
            setBubbleSize(8)
            // At most one bubble can be selected, and selecting one finishes the activity, so
            // onBubbleSelected acts on a single mood.
            setMaxSelectedCount(1)
            setSwipeMoveSpeed(2.0f)
            setCenterImmediately(true)
            adapter = moodAdapter
            listener = object : BubblePickerListener {
                override fun onBubbleSelected(item: PickerItem) {
                    // The cast relies on getItem having stored an Int position in customData. Any other
                    // type would throw here.
                    val mood = moods[item.customData as Int]
                    val bundle = Bundle()
                    bundle.putString("mood", mood.path)
                    // The event carries the chosen mood's path under the key mood.
                    MyApp.getAnalytics().logEvent("select_item", bundle)

                    startActivity(Intent(this@ChooseMoodActivity, PlayerActivity::class.java).apply {
                        // putExtra only accepts mood here if ModelMood is Parcelable or
                        // Serializable.
                        putExtra("moodSelected", mood)
                    })
                    finish()
                }

                override fun onBubbleDeselected(item: PickerItem) {
                    checkTag("ChooseMoodActivity")
                }
            }
        }
    }
}
