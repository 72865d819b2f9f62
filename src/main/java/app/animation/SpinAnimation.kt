package app.animation

import android.content.Context
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

/**
 * Endless clockwise turn about the view's centre, one turn per durationMs; used by the loading
 * spinners.
 */
class SpinAnimation(context: Context, durationMs: Long) : RotateAnimation(
    0f, 360f,
    Animation.RELATIVE_TO_SELF, 0.5f,
    Animation.RELATIVE_TO_SELF, 0.5f
) {
    init {
        duration = durationMs
        repeatCount = Animation.INFINITE
        interpolator = LinearInterpolator()
    }
}
