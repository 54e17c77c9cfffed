/*
 * Removes one playing sound from the soundboard list by position. It finds the sound byte whose id
 * matches the row's id, ignoring case. It then disables that sound in the activity, drops the row
 * and refreshes the adapter. If no sound byte matches, nothing changes at all, not even the list.
 */
package app.player.handlers

import android.view.View
import android.widget.TextView
import app.data.ZenTrees
import app.ids.ViewIds.btnAddMoreSound
import app.model.ModelPlayer as PlayerItem
import app.ui.soundboard.EqualizerAdapter
import app.utils.setVisible
import `in`.belteno.app.ui.player.PlayerActivity

class RemoveSoundAction(
    val activity: PlayerActivity, private val sounds: MutableList<PlayerItem>,
    private val adapter: EqualizerAdapter, private val view: View,
) : (Int) -> Unit {

    override fun invoke(position: Int) {
        val item = sounds[position]
        val sound = ZenTrees.soundBytes.firstOrNull { it.id.equals(item.id, true) }
        sound?.let { soundByte ->
            activity.setSoundEnabled(false, soundByte)
            sounds.removeAt(position)
            adapter.notifyDataSetChanged()
            view.findViewById<TextView>(btnAddMoreSound).let {
                // The add-more button is hidden only when exactly four sounds remain and is shown
                // for every other count.
                it.setVisible(sounds.size != 4)
            }
        }

    }
}
