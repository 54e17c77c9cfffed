/*
 * Tracks one sound's player instance and playback state; volume starts at zero and maxVolume at
 * 49.
 */
package app.model

import app.player.SoundPlayer

data class ModelPlayer(val id: String, var instance: SoundPlayer? = null,
                      var playing: Boolean = false, var volume: Float = 0f,
                      val icon: Int, val seekBarIcon: Int, var maxVolume: Int = 49)
