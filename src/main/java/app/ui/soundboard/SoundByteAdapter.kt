/*
 * Displays one icon per sound byte from the list passed at construction, reading it directly on
 * each bind. Taps report the row position through the optional onSoundClick callback; with no
 * callback set, taps do nothing.
 */
package app.ui.soundboard

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseViewHolder
import app.ids.ViewIds
import app.model.ModelSoundBytes
import `in`.belteno.app.R
import app.utils.ViewUtils

class SoundByteAdapter(private val soundBytes: MutableList<ModelSoundBytes>) : RecyclerView.Adapter<BaseViewHolder>() {

    var onSoundClick: ((index: Int) -> Unit)?=null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return SoundByteHolder(ViewUtils.inflate(parent, R.layout.single_sound_byte_2))
    }

    override fun getItemCount(): Int {
        return soundBytes.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind()
    }

    inner class SoundByteHolder(itemView: View) : BaseViewHolder(itemView) {

        override fun bind() {
            val item = soundBytes[adapterPosition]

            // Locked wins over selected only when a locked icon exists; e.g. a locked, selected
            // item with lockedIcon null shows iconActive, and the same item unselected shows icon.
            val iconRes = when {
                item.isLocked && item.lockedIcon != null -> item.lockedIcon
                item.selected -> item.iconActive
                else -> item.icon
            }

            itemView.findViewById<ImageView>(ViewIds.ivByte).setImageResource(iconRes)
            ViewUtils.setOnClickListener(itemView) { onSoundClick?.invoke(adapterPosition) }
        }
    }
}
