/*
 * Loops one sound from a URI string endlessly through ExoPlayer, taking volume as a 0 to 100
 * percentage. The constructor builds and prepares the player but does not start it, so play() must
 * follow before anything is heard. setVolume() changes loudness at any time, and release() pauses
 * and frees the player.
 */
package app.player

import android.content.Context
import android.net.Uri
import app.ads.checkTag
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

class SoundPlayer(val context: Context, val soundPath: String, var volume: Float) {

    var player: SimpleExoPlayer?

    init {
        checkTag("EndlessMediaPlayer")

        player = SimpleExoPlayer.Builder(context).build()

        val userAgent = "SereneApp"

        val dataSourceFactory =
            DefaultDataSourceFactory(context, Util.getUserAgent(context, userAgent))

        val mediaItem: MediaItem = MediaItem.fromUri(Uri.parse(soundPath))

        val progressiveMediaSource: MediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)

        // Loop the sound endlessly
        val loopingMediaSource = LoopingMediaSource(progressiveMediaSource)

        player?.apply {
            setMediaSource(loopingMediaSource)
            prepare()
        }

        // The constructor volume is a percentage too, so 40 becomes 0.4.
        player?.volume = scaleVolume(volume)

    }

    fun release(){
        player?.let {
            if (it.isPlaying) it.pause()
            it.release()
        }
    }

    fun play(){
        try{
            // Playback begins once the prepared source has buffered, and any exception here is
            // ignored.
            player?.setPlayWhenReady(true)
        }catch (e:Exception){}
    }

    fun setVolume(volume: Int){
        checkTag("EndlessMediaPlayer")
        this.volume = volume.toFloat()
        player?.volume = scaleVolume(this.volume)
    }

    fun scaleVolume(percent: Float): Float {

        val normalizedMin = 0f
        val normalizedMax = 100f

        val oldMax = 1

        // Maps 0..100 linearly onto 0..1, so 75 gives (75 - 0) * 1 / 100 + 0 = 0.75; inputs
        // outside that range are not clamped.
        return (percent - normalizedMin) * oldMax / (normalizedMax - normalizedMin) + normalizedMin

    }

}
