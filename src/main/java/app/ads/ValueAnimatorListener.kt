package app.ads

import android.animation.ValueAnimator

/**
 * A failing target stops the animator and calls onEnd once, instead of failing again on every
 * frame.
 */
class ValueAnimatorListener(private val target : p.d.a.a, private val onEnd : (() -> Unit)?) : ValueAnimator.AnimatorUpdateListener {

	override fun onAnimationUpdate(animator: ValueAnimator) {
		val value = animator.animatedValue as Int
		try {
			target.a(value)
		} catch (ex: Exception){
			animator?.removeAllUpdateListeners()
			animator?.cancel()
			onEnd?.let {
				it.invoke()
			}
		}
	}
}
