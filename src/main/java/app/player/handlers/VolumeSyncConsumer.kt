/*
 * RxJava consumer that sets the volume seek bar to the current music stream volume on each
 * emission; the emitted value is ignored.
 */
package app.player.handlers

import android.media.AudioManager
import android.widget.SeekBar
import app.ids.ViewIds.seekBarVolume
import io.reactivex.functions.Consumer
import `in`.belteno.app.ui.player.Player2Activity

class VolumeSyncConsumer(private val activity: Player2Activity) : Consumer<Boolean> {

    override fun accept(t: Boolean?) {
        activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).let {
            activity.findViewById<SeekBar>(seekBarVolume).let { seekBar ->

                seekBar.progress = it
            }
        }
    }
}
