/*
 * Feeds each animated integer to the player's volume; if that throws, the animation is stopped and
 * onEnd runs.
 */
package app.ads

import android.animation.ValueAnimator
import app.player.SoundPlayer

class ValueAnimatorListener(private val target : SoundPlayer, private val onEnd : (() -> Unit)?) : ValueAnimator.AnimatorUpdateListener {

	override fun onAnimationUpdate(animator: ValueAnimator) {
		val value = animator.animatedValue as Int
		try {
			target.setVolume(value)
		} catch (ex: Exception){
			animator?.removeAllUpdateListeners()
			animator?.cancel()
			onEnd?.let {
				it.invoke()
			}
		}
	}
}
