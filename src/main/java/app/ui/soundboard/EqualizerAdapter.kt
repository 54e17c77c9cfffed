/*
 * Lists one row per band item, each with a vertical seek bar for volume, an icon and a remove
 * button. The owner must assign bands, removeSound and volumeListener before any row binds, since
 * the lateinit lambdas throw if a callback runs unassigned. Seek bar moves and cross clicks report
 * the row's adapter position at event time, not the position it had when bound.
 */
package app.ui.soundboard

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ads.checkTag
import app.base.BaseViewHolder
import app.ids.ViewIds
import app.model.ModelPlayer as PlayerItem
import `in`.belteno.app.R
import `in`.belteno.app.ui.customeViews.VerticalSeekBar
import app.utils.ViewUtils

class EqualizerAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    var bands: List<PlayerItem>
    lateinit var removeSound: (index: Int) -> Unit
    lateinit var volumeListener: (index: Int, value: Int) -> Unit

    init {
        bands = emptyList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return EqualizerHolder(ViewUtils.inflate(parent, R.layout.single_equilizer_row))
    }

    override fun getItemCount(): Int {
        return bands.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind()
    }

    inner class EqualizerHolder(itemView: View) : BaseViewHolder(itemView) {

        override fun bind() {
            val item = bands[adapterPosition]
            // The first row never shows the remove button, so position 0 cannot be removed through
            // this list.
            ViewUtils.setVisible(itemView.findViewById<ImageView>(ViewIds.ivCross), adapterPosition != 0)
            // Max is applied before progress so a progress bar clamps the new volume against this
            // row's limit rather than one left by a recycled row.
            itemView.findViewById<VerticalSeekBar>(ViewIds.vSeekBar).max = item.maxVolume
            itemView.findViewById<VerticalSeekBar>(ViewIds.vSeekBar).progress = item.volume.toInt()
            ViewUtils.setOnProgressChanged(itemView.findViewById<VerticalSeekBar>(ViewIds.vSeekBar)) { progress ->
                checkTag("ADAPTER EQUILIZER ")
                volumeListener(adapterPosition, progress)
            }
            ViewUtils.setOnClickListener(itemView.findViewById<ImageView>(ViewIds.ivCross)) { removeSound(adapterPosition) }

            itemView.findViewById<ImageView>(ViewIds.ivIcon).setImageResource(item.seekBarIcon)
        }
    }
}
