package view.events

import android.view.MotionEvent
import android.view.View
import androidx.annotation.CheckResult
import pe.z_2

/**
 * Create an observable which will emit the [MotionEvent]s received by this view
 * which are handled by [handled].
 */
@JvmOverloads
@CheckResult
fun View.touchesWith(handled: (MotionEvent) -> Boolean = u3.a_2.a): z_2<MotionEvent> = ViewTouchObservable(this, handled)

/**
 * Create an observable which will emit the [MotionEvent]s received by this view.
 */
@CheckResult
fun View.touches(): z_2<MotionEvent> = touchesWith()
