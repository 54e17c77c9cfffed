// Stand-in for the BubblePicker library's view, which floats its items as bubbles: here a plain
// vertical list with one row per adapter item (its image, loaded with Glide, over its gradient).
// Tapping a row selects its item, up to the maximum count, and tells the listener; tapping a
// selected row deselects it unless items stay selected. Bubble size, swipe speed and centring
// steer the bubbles and have no use in a list.
package com.igalata.bubblepicker.rendering

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.igalata.bubblepicker.BubblePickerListener
import com.igalata.bubblepicker.adapter.BubblePickerAdapter
import com.igalata.bubblepicker.model.PickerItem

class BubblePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var listener: BubblePickerListener? = null
    var adapter: BubblePickerAdapter? = null
        set(value) {
            field = value
            showItems()
        }
    private var keepSelected = false
    private var maxSelected = Int.MAX_VALUE
    private val selected = HashSet<PickerItem>()

    init {
        orientation = VERTICAL
    }

    fun setAlwaysSelected(alwaysSelected: Boolean) {
        keepSelected = alwaysSelected
    }

    fun setMaxSelectedCount(count: Int) {
        maxSelected = count
    }

    fun setBubbleSize(size: Int) {}

    fun setSwipeMoveSpeed(speed: Float) {}

    fun setCenterImmediately(center: Boolean) {}

    private fun showItems() {
        removeAllViews()
        selected.clear()
        val adapter = adapter ?: return
        val height = (64 * resources.displayMetrics.density).toInt()
        for (position in 0 until adapter.totalCount) {
            val item = adapter.getItem(position)
            addView(ImageView(context).apply {
                item.gradient?.let {
                    background = GradientDrawable(if (it.direction == 1) GradientDrawable.Orientation.TOP_BOTTOM
                        else GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(it.startColor, it.endColor))
                }
                Glide.with(this).load(item.imagePath).into(this)
                setOnClickListener { toggle(item) }
            }, LayoutParams(LayoutParams.MATCH_PARENT, height))
        }
    }

    private fun toggle(item: PickerItem) {
        if (item !in selected) {
            if (selected.size < maxSelected) {
                selected.add(item)
                listener?.onBubbleSelected(item)
            }
        } else if (!keepSelected) {
            selected.remove(item)
            listener?.onBubbleDeselected(item)
        }
    }
}
