/*
 * Applies a volume slider change to one row of the playing sounds. Row 0 is the main track, played
 * by the service's player. Every other row carries its own sound instance. In both cases the new
 * value is also stored on the row as a float.
 */
package app.player.handlers

import app.model.ModelPlayer as PlayerItem
import app.ads.checkTag
import `in`.belteno.app.ui.player.PlayerActivity

/**
 * Handles volume adjustment for the playing sounds
 */
class VolumeChangeAction(private val activity: PlayerActivity, private val sounds: MutableList<PlayerItem>) : (Int, Int) -> Unit{

    override fun invoke(pos: Int, value: Int) {
        if(pos == 0){
            activity.musicService?.let {
                checkTag("MUSIC_SERVICE")
                it.player?.setVolume(value)
            }
            // Row 0's stored volume is updated even when the service is null, so the stored value
            // can differ from what is audible.
            sounds[0].volume = value.toFloat()
        } else {
            val item = sounds[pos]
            item.volume = value.toFloat()
            item.instance?.setVolume(value)
            checkTag("PLAYER_ACTIVITY")

        }
        checkTag("PLAYER_ACTIVITY")


    }
}
