package app.ads

import com.triggertrap.seekarc.SeekArc

/**
 * Passes each progress value on; the other two events are ignored.
 */
class SeekArcListener(private val callback : (progress : Int) -> Unit) : SeekArc.a {
    override fun a(seekArc: SeekArc?, progress: Int, fromUser: Boolean) {
        callback.invoke(progress)
    }

    override fun a(seekArc: SeekArc?) {

    }

    override fun b(seekArc: SeekArc?) {

    }

}
