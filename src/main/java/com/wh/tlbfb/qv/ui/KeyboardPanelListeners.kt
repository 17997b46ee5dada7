package com.wh.tlbfb.qv.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.ViewGroup

/**
 * Applies the animated height to the keyboard panel on every frame of TableLayout's open/close
 * animation.
 */
class KeyboardPanelUpdateListener(private val viewGroup: ViewGroup) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val layoutParams = viewGroup.layoutParams
        layoutParams.height = animation.animatedValue as Int
        viewGroup.layoutParams = layoutParams
    }
}

/**
 * Listener of the keyboard panel animation; the panel needs nothing at its start or end.
 */
class KeyboardPanelAnimatorListener(private val layout: android.view.View) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
