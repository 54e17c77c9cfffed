/*
 * An animator update listener that deliberately does nothing on each frame.
 */
package ui.target.list

import android.animation.ValueAnimator

object NoOpAnimatorUpdateListener : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) = Unit
}
