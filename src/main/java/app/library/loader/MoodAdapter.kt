/*
 * Shows moods as rows with an image, icon, title, lock badge and check mark, and tracks one
 * selected row. A tap moves the check mark by refreshing only the old and new rows, then reports
 * the tapped mood to onMoodSelected.
 */
package app.library.loader

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.ads.SettingsStore
import app.model.ModelMood as MoodItem
import app.base.BaseViewHolder
import app.utils.getTitle
import app.utils.inflate
import app.utils.loadImage
import app.utils.setOnClick
import app.utils.setVisible
import `in`.belteno.app.R

class MoodAdapter(val moods: List<MoodItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onMoodSelected: ((MoodItem) -> Unit)? = null
    /**
     * A value of -1 means nothing is selected yet.
     */
    var selectedIndex = -1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = holder.let {
        (it as BaseViewHolder).bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = parent.let {
        MoodRowHolder(inflate(it, R.layout.row_mood))
    }

    override fun getItemCount(): Int = moods.size

    inner class MoodRowHolder(view: View) : BaseViewHolder(view) {

        override fun bind() {
            // The flag is read on every bind, so rows that are redrawn after it changes pick up
            // the new value.
            val isPro = SettingsStore.getInstance(itemView.context).getFlag("isPro")
            val item = moods[adapterPosition]
            itemView.findViewById<ImageView>(ViewIds.ivLock).setVisible(item.locked)
            // Pro users never see a lock, whatever item.locked says.
            if (isPro) itemView.findViewById<ImageView>(ViewIds.ivLock).setVisible(false)
            itemView.findViewById<ImageView>(ViewIds.ivImageBg).loadImage(item.thumbnail)
            itemView.findViewById<ImageView>(ViewIds.ivSym).loadImage(item.icon)
            itemView.findViewById<TextView>(ViewIds.tvMoodName).text = item.getTitle()
            itemView.findViewById<ImageView>(ViewIds.ivMoodCheck).setVisible(selectedIndex == adapterPosition)

            itemView.setOnClick {
                // Skipped while selectedIndex is -1, because there is no previous row to clear.
                if (selectedIndex >= 0)
                    notifyItemChanged(selectedIndex)
                selectedIndex = adapterPosition
                notifyItemChanged(selectedIndex)
                // Passes the item captured at bind time.
                onMoodSelected?.invoke(item)
            }
        }
    }
}
