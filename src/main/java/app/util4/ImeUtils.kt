/*
 * Observes the software keyboard on a view or activity and shows or hides it on request.
 * observeViewKeyboard installs ImeInsetsCallback, which turns window-insets animation events into
 * ImeInsetsListener calls. onStart reports the target state, onProgress reports each frame, and
 * onEnd posts a task that reads the settled insets and reports them only if they changed. Each
 * method first checks its runtimeDirector: if one is set and isRedirect is true for that method's
 * index, the arguments go to invocationDispatch and the local body is skipped.
 */
package app.util4

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.log.Logger
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

object ImeUtils {
    /**
     * Starts null, so the local bodies run until something assigns a director.
     */
    @JvmField
    var runtimeDirector: RuntimeDirector? = null


    @JvmStatic
    fun observeActivityKeyboard(activity: Activity, block: ImeInsetsListener) {
        val director = runtimeDirector
        if (director != null && director.isRedirect("61f70703", 0)) {
            director.invocationDispatch(
                "61f70703",
                0,
                null,
                activity,
                block
            )
            return
        }

        // Observes the decor view, the root of the activity window, so keyboard animations
        // anywhere in the window reach the callback.
        val view = activity.window.decorView
        observeViewKeyboard(view, block)
    }

    @JvmStatic
    fun observeViewKeyboard(view: View, block: ImeInsetsListener) {
        val director = runtimeDirector
        if (director != null && director.isRedirect("61f70703", 1)) {
            director.invocationDispatch(
                "61f70703",
                1,
                null,
                view,
                block
            )
            return
        }

        // A view holds one insets-animation callback, so calling this again on the same view
        // replaces the earlier listener. CONTINUE_ON_SUBTREE lets child views still receive the
        // animation events.
        ViewCompat.setWindowInsetsAnimationCallback(
            view, ImeInsetsCallback(
                view,
                block,
                WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE
            )
        )
    }

    @JvmStatic
    fun setImeVisibleOn(targetView: EditText, activity: Activity, visible: Boolean) {
        val director = runtimeDirector
        if (director != null && director.isRedirect("61f70703", 2)) {
            director.invocationDispatch(
                "61f70703",
                2,
                null,
                targetView,
                activity,
                visible
            )
            return
        }

        // The EditText is passed with the window so the controller has the editor view to show the
        // keyboard on.
        val controller = WindowInsetsControllerCompat(activity.window, targetView)
        if (visible) {
            controller.show(WindowInsetsCompat.Type.ime())
        } else {
            controller.hide(WindowInsetsCompat.Type.ime())
        }
    }

    @JvmStatic
    fun setImeVisible(activity: Activity, visible: Boolean) {
        val director = runtimeDirector
        if (director != null && director.isRedirect("61f70703", 3)) {
            director.invocationDispatch(
                "61f70703",
                3,
                null,
                activity,
                visible
            )
            return
        }

        // Uses the decor view rather than a specific editor, for callers that have no EditText at
        // hand.
        val controller = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        if (visible) {
            controller.show(WindowInsetsCompat.Type.ime())
        } else {
            controller.hide(WindowInsetsCompat.Type.ime())
        }
    }

    /**
     * Holds per-view state across one observation: the view whose root insets are read, the
     * listener, and the last values sent to onImeInsetsChanged.
     */
    private class ImeInsetsCallback(
        private val view: View,
        private val listener: ImeInsetsListener,
        dispatchMode: Int,
    ) : WindowInsetsAnimationCompat.Callback(dispatchMode) {

        companion object {
            @JvmField
            var runtimeDirector: RuntimeDirector? = null
        }

        /**
         * Both start null, so the first notifyInsetsChanged always differs from them and always
         * notifies.
         */
        private var lastVisible: Boolean? = null
        private var lastBottom: Int? = null

        override fun onStart(
            animation: WindowInsetsAnimationCompat,
            bounds: WindowInsetsAnimationCompat.BoundsCompat
        ): WindowInsetsAnimationCompat.BoundsCompat {
            val director = runtimeDirector
            if (director != null && director.isRedirect("-71bc1c5d", 0)) {
                return director.invocationDispatch(
                    "-71bc1c5d",
                    0,
                    this,
                    animation,
                    bounds
                ) as WindowInsetsAnimationCompat.BoundsCompat
            }

            // 键盘动画开始时回调, 通知当前可见状态、bounds.upperBound 的 bottom 以及动画时长
            if ((animation.typeMask and WindowInsetsCompat.Type.ime()) == WindowInsetsCompat.Type.ime()) {
                // Visibility comes from the view's current root insets, while the bottom comes
                // from upperBound, the bounds with the keyboard fully shown.
                val insets = ViewCompat.getRootWindowInsets(view)
                Logger.debug("IME Animation, bounds $bounds ${animation.fraction} ${animation.interpolatedFraction} visible : ${isImeVisible(insets)}")
                listener.onImeAnimationStart(
                    isImeVisible(insets),
                    bounds.upperBound.bottom,
                    animation.durationMillis
                )
            }
            // Returns the bounds unchanged, so this callback does not narrow what child views
            // receive.
            return super.onStart(animation, bounds)
        }

        override fun onProgress(
            insets: WindowInsetsCompat,
            runningAnimations: List<WindowInsetsAnimationCompat>
        ): WindowInsetsCompat {
            val director = runtimeDirector
            if (director != null && director.isRedirect("-71bc1c5d", 1)) {
                return director.invocationDispatch(
                    "-71bc1c5d",
                    1,
                    this,
                    insets,
                    runningAnimations
                ) as WindowInsetsCompat
            }

            // 这里的方法会回调键盘运动时的中间态
            // insets.getInsets(WindowInsetsCompat.Type.ime()) 可以获取中间运动时候的键盘bottom
            val visible = isImeVisible(insets)
            // Reads the in-flight keyboard inset, so the bottom grows or shrinks frame by frame;
            // with no IME inset it reports 0.
            listener.onImeVisibilityChanged(visible, getImeBottom(insets))
            // Returned unmodified so nothing is consumed for the subtree.
            return insets
        }

        override fun onEnd(animation: WindowInsetsAnimationCompat){
            val director = runtimeDirector
            if (director != null && director.isRedirect("-71bc1c5d", 2)) {
                director.invocationDispatch(
                    "-71bc1c5d",
                    2,
                    this,
                    animation
                )
                return
            }

            // 动画结束后 post 到主线程, 再读取最新的键盘状态并通知
            if ((animation.typeMask and WindowInsetsCompat.Type.ime()) != 0) {
                // The read is deferred to a later main-thread task, so the root insets are taken
                // after onEnd has returned rather than during the end dispatch.
                Handler(Looper.getMainLooper()).post(ImeNotifyRunnable(this))
            }
        }

        /**
         * Holds the callback so the posted task can reach its private notifyInsetsChanged.
         */
        private class ImeNotifyRunnable(
            private val callback: ImeInsetsCallback
        ) : Runnable {

            companion object {
                @JvmField
                var runtimeDirector: RuntimeDirector? = null
            }

            override fun run() {
                val director = runtimeDirector
                if (director != null && director.isRedirect("-38987f8", 0)) {
                    director.invocationDispatch(
                        "-38987f8",
                        0,
                        this,
                        *EmptyArgs.EMPTY
                    )
                    return
                }

                callback.notifyInsetsChanged()
            }
        }

        private fun notifyInsetsChanged() {
            val director = runtimeDirector
            if (director != null && director.isRedirect("-71bc1c5d", 3)) {
                director.invocationDispatch(
                    "-71bc1c5d",
                    3,
                    this,
                    *EmptyArgs.EMPTY
                )
                return
            }

            // Example: two ends in a row that both read visible true and bottom 900 call
            // onImeInsetsChanged once, because the second matches lastVisible and lastBottom.
            val insets = ViewCompat.getRootWindowInsets(view)
            val visible = isImeVisible(insets)
            val bottom = getImeBottom(insets)

            // 可见状态或高度与上次不同时才通知
            if (lastVisible != visible || lastBottom != bottom) {
                // The stored values are updated before the listener runs, so a listener that
                // triggers another end still compares against the new values.
                lastVisible = visible
                lastBottom = bottom
                listener.onImeInsetsChanged(visible, bottom)
            }
        }

        private fun isImeVisible(insets: WindowInsetsCompat?): Boolean {
            val director = runtimeDirector
            if (director != null && director.isRedirect("-71bc1c5d", 4)) {
                return director.invocationDispatch(
                    "-71bc1c5d",
                    4,
                    this,
                    insets
                ) as Boolean
            }

            // When the view has no root insets yet, for example while it is detached, the keyboard
            // counts as hidden.
            return insets?.isVisible(WindowInsetsCompat.Type.ime()) ?: false
        }

        private fun getImeBottom(insets: WindowInsetsCompat?): Int {
            val director = runtimeDirector
            if (director != null && director.isRedirect("-71bc1c5d", 5)) {
                return director.invocationDispatch(
                    "-71bc1c5d",
                    5,
                    this,
                    insets
                ) as Int
            }

            // A null insets object or missing IME inset gives 0.
            return insets?.getInsets(WindowInsetsCompat.Type.ime())?.bottom ?: 0
        }

    }
}
