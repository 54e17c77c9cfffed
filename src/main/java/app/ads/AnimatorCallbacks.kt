package app.ads

import android.animation.Animator
import app.player.SoundPlayer

/**
 * The platform follows a cancel with onAnimationEnd, so onEnd runs once, for both a normal end and
 * a cancel.
 */
class AnimatorCallbacks(private val onEnd: (() -> Unit)?, private val startOnBegin : Boolean, private val target : SoundPlayer) : Animator.AnimatorListener {
	override fun onAnimationRepeat(animator: Animator?) {
		
	}

	override fun onAnimationEnd(animator: Animator?) {
		onEnd?.invoke()
	}

	override fun onAnimationCancel(animator: Animator?) {
		
	}

	override fun onAnimationStart(animator: Animator?) {
		if(startOnBegin){
			target.setVolume(0)
			target.play()
		}
	}
}
