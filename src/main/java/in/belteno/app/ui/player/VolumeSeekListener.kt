package `in`.belteno.app.ui.player

import android.media.AudioManager
import `in`.belteno.app.service.MusicPlayerService

/**
 * The volume bar: index 0 sets the system music volume, index 1 the service's mood volume (0..100).
 */
class VolumeSeekListener(private val index: Int, private val activity: Player2Activity) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        if (index == 0) {
            activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
        } else {
            activity.startService(MusicPlayerService.newIntent(activity).setAction("setMoodVolume")
                .putExtra("soundProgress", progress.toFloat()))
        }
    }
}
