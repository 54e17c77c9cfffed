/*
 * Passes each SeekBar progress value to the callback, whether or not the user moved it; touch
 * start and stop do nothing.
 */
package app.ads

import android.widget.SeekBar

class SeekBarListener(val callback: (Int) -> Unit) : SeekBar.OnSeekBarChangeListener {
	override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
	callback(progress)
	}

	override fun onStartTrackingTouch(seekBar: SeekBar?) {

	}

	override fun onStopTrackingTouch(seekBar: SeekBar?) {

	}
}
