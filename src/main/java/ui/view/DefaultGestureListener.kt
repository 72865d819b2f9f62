/*
 * Supplies a GestureDetector.OnGestureListener that does nothing: every boolean callback returns
 * false, so subclasses override only what they need and, because onDown returns false, events are
 * left unconsumed.
 */
package ui.view

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * @ClassName:DefaultGestureListener
 */
open class DefaultGestureListener : GestureDetector.OnGestureListener {
    override fun onDown(e: MotionEvent?): Boolean {
        return false
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent?) {
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent?,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent?) {
    }

    override fun onSingleTapUp(e: MotionEvent?) = false
}
