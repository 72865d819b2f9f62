/*
 * Adds item-click detection to a RecyclerView. Every touch event is fed into a GestureDetector. On
 * a single tap, the child under the tap point is found and passed to the listener together with
 * its adapter position. The flag chooses either the platform SimpleOnGestureListener or
 * TapListener as the gesture callback.
 */
package ui

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.JvmOverloads

@JvmOverloads
fun RecyclerView.addItemClickListener(
    useSimpleListener: Boolean = true,
    listener: (View, Int) -> Unit
) {
    val recyclerView = this
    val gestureListener = if (useSimpleListener) object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(event: MotionEvent?): Boolean {
            // The adapter position can be RecyclerView.NO_POSITION (-1), for example while an
            // adapter update is pending. The listener receives it as is.
            event?.run {
                // 查找点击位置的child view
                recyclerView.findChildViewUnder(x, y)?.let {
                    // 触发callback
                    listener(it, recyclerView.getChildAdapterPosition(it))
                }
            }
            return false
        }
    } else object : TapListener() {
        override fun onSingleTapUp(event: MotionEvent?): Boolean {
            event?.run {
                // 查找点击位置的child view
                recyclerView.findChildViewUnder(x, y)?.let {
                    // 触发callback
                    listener(it, recyclerView.getChildAdapterPosition(it))
                }
            }
            return false
        }
    }

    addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
        val gestureDetector = GestureDetector(recyclerView.context, gestureListener)

        override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
            gestureDetector.onTouchEvent(event)
            // Returning false means the touch is never intercepted. Children and scrolling still
            // get every event, while the detector only watches.
            return false
        }
    })
}
