/*
 * A floating-window touch listener that dismisses EnqueueTaskHelper's tip on every touch event and
 * every tap; touch start and move do nothing.
 */
package app.badnetwork

import android.view.MotionEvent
import app.floatwindow.FloatTouchListener

class TouchEventListener : FloatTouchListener {
    override fun onTouchStart() {}

    override fun onTouchEvent(event: MotionEvent, x: Float, y: Float) {
        EnqueueTaskHelper.dismissTip()
    }

    override fun onTouchTap() {
        EnqueueTaskHelper.dismissTip()
    }

    override fun onTouchMove(event: MotionEvent) {}
}
