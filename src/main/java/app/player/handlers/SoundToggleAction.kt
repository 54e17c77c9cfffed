/*
 * A locked sound closes the picker dialog and hands control to the activity's locked-sound
 * handling. An unlocked sound flips its selected flag, redraws just that row and enables or
 * disables the sound in the activity. When the activity's music service is null, clicks on
 * unlocked sounds do nothing.
 */
package app.player.handlers

import androidx.appcompat.app.AlertDialog
import app.model.ModelSoundBytes
import app.ui.soundboard.SoundByteAdapter
import app.utils.showToast
import `in`.belteno.app.R
import `in`.belteno.app.ui.player.PlayerActivity

/**
 * Handles sound toggling by marking a sound as selected
 */
class SoundToggleAction(
    private val activity: PlayerActivity, private val sounds: List<ModelSoundBytes>,
    private val dialog: AlertDialog,
    private val adapter: SoundByteAdapter
) : (Int) -> Unit {

    override fun invoke(position: Int) {
        val sound = sounds[position]
        if (sound.isLocked) {
            dialog.dismiss()
            activity.onLockedSoundClicked()
        } else {
            activity.musicService?.let { service ->
                if (service.activeSounds.values.size == 3 && !sound.selected) {
                    activity.showToast(activity.getString(R.string.max_3_sounds_can_be_selected))
                } else {
                    sound.selected = !sound.selected
                    adapter.notifyItemChanged(position)
                    activity.setSoundEnabled(sound.selected, sound)
                }
            }
        }
    }


}
