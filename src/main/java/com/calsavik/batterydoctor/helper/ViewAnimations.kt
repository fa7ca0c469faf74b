/*
 * Extension helpers that start ObjectAnimator animations with a decelerating curve, either fading
 * a view's alpha or moving a progress bar's value.
 */
package com.calsavik.batterydoctor.helper

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar

fun View.alphaAnim(from: Float, to: Float, duration: Long = 500L, listener: Animator.AnimatorListener? = null) {
    ObjectAnimator.ofFloat(this, "alpha", from, to).apply {
        this.duration = duration
        interpolator = DecelerateInterpolator()
        listener?.let { addListener(it) }
    }.start()
}

fun ProgressBar.progressAnim(targetProgress: Int, duration: Long = 300L) {
    // Only forward moves animate. A target below the current progress returns without any change.
    if (progress > targetProgress) return
    ObjectAnimator.ofInt(this, "progress", progress, targetProgress).apply {
        this.duration = duration
        interpolator = DecelerateInterpolator()
    }.start()
}
