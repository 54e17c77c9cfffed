/*
 * Shows a list of levels, each row with an image, a title and an hour range. Callers replace
 * levels, and bind reads its row from that list at adapterPosition.
 */
package app.level.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.model.ModelLevel as LevelItem
import app.base.BaseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.utils.inflate
import `in`.belteno.app.R
import com.bumptech.glide.load.engine.DiskCacheStrategy

class LevelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list does not notify the adapter, so the caller must call a notify method
     * afterwards.
     */
    var levels: List<LevelItem> = emptyList()

    /**
     * Every holder created below is a LevelRowHolder, so the cast holds. The position argument is
     * ignored because bind reads adapterPosition instead.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = holder.let { (it as BaseViewHolder).bind() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = parent.let {
        LevelRowHolder(inflate(it, R.layout.single_row_level))
    }

    override fun getItemCount(): Int = levels.size

    inner class LevelRowHolder(view: View) : BaseViewHolder(view) {

        override fun bind() {
            val item = levels[adapterPosition]
            val ivLevel = itemView.findViewById<ImageView>(ViewIds.ivLevel)
            Glide.with(ivLevel.context)
                    .load(item.img)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .override(ivLevel.width, ivLevel.height)
                    .into(ivLevel)
            itemView.findViewById<TextView>(ViewIds.tvLevel).text = item.levelTitle
            val hours = itemView.context.getString(R.string.hours)
            itemView.findViewById<TextView>(ViewIds.tvDuration).text = StringBuilder().apply {
                // A to value of 0 marks an open-ended level. For example, from=10 gives "10+ "
                // followed by the hours string, while from=1, to=5 gives "1-5 " followed by the
                // same string.
                if (item.to == 0) {
                    append(item.from)
                    append("+ ")
                } else {
                    append(item.from)
                    append('-')
                    append(item.to)
                    append(' ')
                }
            }.append(hours).toString()
        }
    }
}
