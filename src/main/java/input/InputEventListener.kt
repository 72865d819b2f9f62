package input

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

/** Receives input that an overlay passes back to the game screen. */
abstract class InputEventListener {
    abstract fun onViewStateChanged(state: Boolean, view: View?)

    abstract fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean

    abstract fun dispatchKeyEvent(event: KeyEvent): Boolean
}
