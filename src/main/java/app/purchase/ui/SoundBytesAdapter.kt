/*
 * RecyclerView adapter that shows each ModelSoundBytes entry's icon in an inflated
 * single_sound_byte_3 item.
 */
package app.purchase.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseViewHolder
import app.model.ModelSoundBytes
import app.utils.inflate
import `in`.belteno.app.R

class SoundBytesAdapter(private val sounds: List<ModelSoundBytes>): RecyclerView.Adapter<SoundBytesAdapter.SoundByteViewHolder>(){

    inner class SoundByteViewHolder(v: View): BaseViewHolder(v){
        override fun bind(){
            // bind reads the item through adapterPosition rather than the position passed to
            // onBindViewHolder. The list is held as given and read on each bind.
            sounds[adapterPosition].apply {
                itemView.findViewById<ImageView>(R.id.ivByte).setImageResource(icon)
            }
        }
    }

    override fun onBindViewHolder(holder: SoundByteViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SoundByteViewHolder {
        return SoundByteViewHolder(parent.inflate(R.layout.single_sound_byte_3))
    }

    override fun getItemCount(): Int = sounds.size
}
