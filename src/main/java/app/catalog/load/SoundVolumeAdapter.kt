/*
 * Binds a list of ModelSoundBytes to RecyclerView rows whose layout is chosen purely by position:
 * index 0 is a volume row that is always adjustable, index 1 uses the title layout, and every
 * later index is a volume row shaped by the item's isLocked and selected flags. The host supplies
 * the data through items and reacts to user input through the two listener fields. Both listeners
 * are called with ?., so events are dropped while a listener is null.
 */
package app.catalog.load

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.base.BaseViewHolder
import app.model.ModelSoundBytes
import app.utils.change
import app.utils.clicks
import app.utils.inflate
import app.utils.invisible
import `in`.belteno.app.R
import java.util.Locale

/**
 * The first item has an always enabled volume bar and no close button,
 * the second item is a title row.
 */
class SoundVolumeAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Only assigning a new list triggers notifyDataSetChanged, which rebinds every visible row.
     */
    var items: List<ModelSoundBytes> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Called with the row's adapter position and the value reported by the seek bar change helper.
     */
    var volumeChangeListener: ((Int, Int) -> Unit)? = null
    /**
     * Called with the tapped item and its adapter position from the icon of rows at index 2 and
     * above, locked or not.
     */
    var closeListener: ((ModelSoundBytes, Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        when (viewType) {
            // TYPE_FIRST_VOLUME and TYPE_VOLUME share one layout; they differ only in how
            // SoundVolumeHolder.bind treats adapterPosition 0.
            TYPE_TITLE -> SoundTitleHolder(parent.inflate(R.layout.row_sound_title))
            else -> SoundVolumeHolder(parent.inflate(R.layout.row_sound_volume))
        }

    /**
     * The title slot counts as an item too, so a list of n items gives n rows, the title being the
     * one at index 1.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) =
        holder.bind()


    /**
     * For example, four items map to types 1, 2, 3, 3.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> TYPE_FIRST_VOLUME
            position == 1 -> TYPE_TITLE
            else -> TYPE_VOLUME
        }
    }

    inner class SoundTitleHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Binds nothing, so the title row shows only what its layout defines.
         */
        override fun bind() {

        }
    }

    inner class SoundVolumeHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun bind() {
            // The item is looked up by the holder's current adapterPosition each time bind runs.
            val item = items[adapterPosition]

            // Looks up the name for the device language in titles. For example, titles {"de":
            // "Regen"} on a German device shows "Regen"; a missing key, a non-String value or an
            // empty string falls back to item.title.
            itemView.findViewById<TextView>(ViewIds.tvSoundName).text =
                (item.titles?.get(Locale.getDefault().language) as? String)
                    ?.takeIf { it.isNotEmpty() }
                    ?: item.title

            // Index 0 ignores isLocked and selected, so its bar stays enabled at the item's
            // volume.
            if (adapterPosition == 0) {
                itemView.findViewById<SeekBar>(ViewIds.seekBar).isEnabled = true
                itemView.findViewById<ImageView>(ViewIds.ivClose).invisible(false)
                itemView.findViewById<SeekBar>(ViewIds.seekBar).thumb =
                    ContextCompat.getDrawable(
                        itemView.context, R.drawable.ic_vol_thumb
                    )
                itemView.findViewById<SeekBar>(ViewIds.seekBar).progress =
                    item.volume.toInt()
            } else {
                // A locked row shows a lock icon and a disabled bar at 0 with a transparent thumb,
                // yet taps on the icon still reach closeListener.
                if (item.isLocked) {
                    itemView.findViewById<ImageView>(ViewIds.ivClose)
                        .setImageResource(R.drawable.ic_lock_sounds)
                    itemView.findViewById<SeekBar>(ViewIds.seekBar).thumb =
                        ContextCompat.getDrawable(
                            itemView.context, R.color.transparent
                        )
                    itemView.findViewById<SeekBar>(ViewIds.seekBar).progress = 0
                    itemView.findViewById<SeekBar>(ViewIds.seekBar).isEnabled = false
                    itemView.findViewById<ImageView>(ViewIds.ivClose).clicks {
                        closeListener?.invoke(item, adapterPosition)
                    }
                } else {


                    // The icon reflects the selected flag: close when selected, check when not.
                    itemView.findViewById<ImageView>(ViewIds.ivClose)
                        .setImageResource(if (item.selected)
                            R.drawable.ic_close_24 else R.drawable.ic_check_24)

                    val thumbOnDrawable = ContextCompat.getDrawable(
                        itemView.context, R.drawable.ic_vol_thumb
                    )
                    val thumbOffDrawable = ContextCompat.getDrawable(
                        itemView.context, R.color.transparent
                    )

                    itemView.findViewById<SeekBar>(ViewIds.seekBar)
                        .thumb = if (!item.selected) thumbOffDrawable else
                        thumbOnDrawable

                    itemView.findViewById<ImageView>(ViewIds.ivClose).clicks {
                        closeListener?.invoke(item, adapterPosition)
                    }


                    // Each branch sets progress and enabled explicitly, so a recycled view never
                    // keeps the previous row's bar state.
                    if (item.selected) {
                        itemView.findViewById<SeekBar>(ViewIds.seekBar).progress =
                            item.volume.toInt()
                        itemView.findViewById<SeekBar>(ViewIds.seekBar).isEnabled = true
                    } else {
                        itemView.findViewById<SeekBar>(ViewIds.seekBar).progress = 0
                        itemView.findViewById<SeekBar>(ViewIds.seekBar).isEnabled = false
                    }
                }
            }


            // Attached for every row, including locked ones. adapterPosition is read when the
            // change fires, not at bind time.
            itemView.findViewById<SeekBar>(ViewIds.seekBar).change {
                volumeChangeListener?.invoke(adapterPosition, it)
            }

        }
    }

    companion object {
        private const val TYPE_FIRST_VOLUME = 1
        private const val TYPE_TITLE = 2

        private const val TYPE_VOLUME = 3
    }
}
