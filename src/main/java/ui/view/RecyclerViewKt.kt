/*
 * Adds a RecyclerView extension that reports taps on item views. An item touch listener feeds each
 * touch event to a GestureDetector. On a single tap, the detector finds the child under the tap
 * and passes it, with its adapter position, to the listener.
 */
package ui.view

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

@JvmOverloads
inline fun RecyclerView.setOnItemClickListener(
    doubleTap: Boolean = true,
    crossinline listener: (child: View, pos: Int) -> Unit
) {
    // Both branches report taps through onSingleTapUp, so doubleTap only chooses which base class
    // the gesture listener extends.
    val gestureListener = if (doubleTap) object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            if (e != null) {
                // A tap between items finds no child and reports nothing, and a child that is
                // being removed can report NO_POSITION (-1).
                this@setOnItemClickListener.findChildViewUnder(e.x, e.y)?.let {
                    listener(
                        it,
                        this@setOnItemClickListener.getChildAdapterPosition(it)
                    )
                }
            }
            return false
        }
    } else object : DefaultGestureListener() {
        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            if (e != null) {
                this@setOnItemClickListener.findChildViewUnder(e.x, e.y)?.let {
                    listener(
                        it,
                        this@setOnItemClickListener.getChildAdapterPosition(it)
                    )
                }
            }
            return false
        }
    }
    addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
        val gestureDetector = GestureDetector(context, gestureListener)
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            gestureDetector.onTouchEvent(e)
            // Returning false keeps the touch stream going to children and scrolling, so the
            // detector only watches.
            return false
        }
    })
}
