/*
 * Pushes an integer count to observers; setChanged comes first because notifyObservers otherwise
 * skips them.
 */
package app.ads

import java.util.Observable

class ProgressObservable : Observable() {

	companion object {
		val instance = ProgressObservable()
	}

	fun notifyProgress(count: Int) {
		setChanged()
		notifyObservers(count)
	}
}
