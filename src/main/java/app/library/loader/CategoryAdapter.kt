/*
 * Shows category cards built from (title, drawable) pairs, with one card selected at a time. The
 * selected card is cyan with a white icon, and the others are white with a cyan icon. The
 * selection changes through selectCategory or a row tap. Both paths update selectedIndex, redraw
 * every row and report the new index to onCategorySelected.
 */
package app.library.loader

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.base.BaseViewHolder
import app.utils.inflate
import app.utils.setOnClick
import `in`.belteno.app.R
import java.util.Locale

class CategoryAdapter(val items: List<Pair<String, Int>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onCategorySelected: ((Int) -> Unit)? = null
    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    var selectedIndex = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = holder.let {
        (it as BaseViewHolder).bind()
    }

    /**
     * Sets the selection from code and also fires onCategorySelected, even when the index is
     * unchanged.
     */
    fun selectCategory(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
        onCategorySelected?.invoke(selectedIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = parent.let {
        CategoryRowHolder(inflate(it, R.layout.layout_mood_category_item))
    }

    override fun getItemCount(): Int = items.size

    inner class CategoryRowHolder(view: View) : BaseViewHolder(view) {

        override fun bind() {
            val item = items[adapterPosition]
            // Titles are upper-cased using the device locale.
            itemView.findViewById<TextView>(ViewIds.tv_category_title).text = item.first.toUpperCase(Locale.getDefault())
            itemView.findViewById<ImageView>(ViewIds.v_category_image).setImageResource(item.second)

            // Both branches set the card colour and the icon tint, because a recycled view keeps
            // the previous row's styling.
            if (selectedIndex == adapterPosition) {
                itemView.findViewById<CardView>(ViewIds.v_category_card).setCardBackgroundColor(
                        ResourcesCompat.getColor(itemView.resources, R.color.light_cyan_blue, itemView.context.theme))
                itemView.findViewById<ImageView>(ViewIds.v_category_image).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
            } else {
                itemView.findViewById<CardView>(ViewIds.v_category_card).setCardBackgroundColor(
                        ResourcesCompat.getColor(itemView.resources, R.color.white, itemView.context.theme))
                itemView.findViewById<ImageView>(ViewIds.v_category_image).setColorFilter(
                        ResourcesCompat.getColor(itemView.resources, R.color.light_cyan_blue, itemView.context.theme),
                        PorterDuff.Mode.SRC_IN)
            }

            // The click handler reads adapterPosition at click time, not at bind time.
            itemView.setOnClick {
                selectedIndex = adapterPosition
                notifyDataSetChanged()
                onCategorySelected?.invoke(selectedIndex)
            }
        }
    }
}
