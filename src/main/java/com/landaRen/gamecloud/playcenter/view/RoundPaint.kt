/*
 * Builds a new anti-aliased Paint with round stroke caps and joins on each call, unless m__m
 * redirects the call, in which case the dispatched result is returned.
 */
package com.landaren.gamecloud.playcenter.view

import android.graphics.Paint
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

object RoundPaint : () -> Paint {
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke(): Paint {
        val runtimeDirector = m__m

        if (runtimeDirector != null && runtimeDirector.isRedirect("56ad41fd", 0)) {
            // The dispatched result is cast to Paint, so a result of any other type throws
            // ClassCastException.
            return runtimeDirector.invocationDispatch(
                "56ad41fd",
                0,
                this, *EmptyArgs.EMPTY
            ) as Paint
        }

        return Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
    }
}
