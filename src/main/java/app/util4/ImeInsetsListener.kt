/*
 * Lets code react to the on-screen keyboard: ImeUtils calls these methods as the keyboard animates
 * and after it settles. Only onImeInsetsChanged must be implemented. The two default methods
 * forward to ImeInsetsListenerDefaults, which does nothing unless a runtimeDirector is set and
 * claims the call.
 */
package app.util4

import com.landaren.hotfix.runtime.patch.RuntimeDirector

interface ImeInsetsListener {
    /**
     * runtimeDirector starts null, so by default both functions here return without any effect.
     */
    object ImeInsetsListenerDefaults {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null


        @JvmStatic
        fun dispatchVisibilityChange(listener: ImeInsetsListener, visible: Boolean, bottom: Int) {
            val director = runtimeDirector
            if (director != null && director.isRedirect("47e5cc98", 0)) {
                director.invocationDispatch(
                    "47e5cc98",
                    0,
                    null,
                    listener,
                    visible,
                    bottom
                )
            }
        }

        @JvmStatic
        fun dispatchAnimationStart(
            listener: ImeInsetsListener,
            visible: Boolean,
            bottom: Int,
            durationMillis: Long
        ) {
            val director = runtimeDirector
            if (director != null && director.isRedirect("47e5cc98", 1)) {
                director.invocationDispatch(
                    "47e5cc98",
                    1,
                    null,
                    listener,
                    visible,
                    bottom,
                    durationMillis
                )
            }
        }
    }

    /**
     * Called on every frame of a running keyboard animation; the bottom value is the current,
     * mid-animation keyboard height.
     */
    fun onImeVisibilityChanged(visible: Boolean, bottom: Int) {
        ImeInsetsListenerDefaults.dispatchVisibilityChange(this, visible, bottom)
    }

    /**
     * Called after an animation ends, and only when visibility or bottom differs from the last
     * value reported to this listener.
     */
    fun onImeInsetsChanged(visible: Boolean, bottom: Int)

    fun onImeAnimationStart(visible: Boolean, bottom: Int, durationMillis: Long) {
        ImeInsetsListenerDefaults.dispatchAnimationStart(this, visible, bottom, durationMillis)
    }
}
