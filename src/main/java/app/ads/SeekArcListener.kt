/*
 * Forwards every SeekArc progress change to the callback, whether the user or code moved it; touch
 * start and stop do nothing.
 */
package app.ads

import com.triggertrap.seekarc.SeekArc

class SeekArcListener(private val callback : (progress : Int) -> Unit) : SeekArc.OnSeekArcChangeListener {
    override fun onProgressChanged(seekArc: SeekArc?, progress: Int, fromUser: Boolean) {
        callback.invoke(progress)
    }

    override fun onStartTrackingTouch(seekArc: SeekArc?) {

    }

    override fun onStopTrackingTouch(seekArc: SeekArc?) {

    }

}
