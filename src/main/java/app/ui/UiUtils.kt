/*
 * Static UI helpers that convert dp to pixels with the system display density, look up colors and
 * drawables with fallbacks for a missing context or negative id, show a toast, and throttle clicks
 * on a view. Each helper first asks the RuntimeDirector in m__m whether its index under the shared
 * key is redirected. If it is, the helper returns or performs the director's invocationDispatch
 * instead of its local code.
 */
package app.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.didiglobal.booster.instrument.ShadowToast
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import view.events.i_2
import xe.g_2
import java.util.concurrent.TimeUnit

object UiUtils {
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Read once from the system Resources when the object loads, so it reflects the system density
     * rather than that of a given context.
     */
    @JvmField
    val displayMetrics: DisplayMetrics? = Resources.getSystem().displayMetrics

    @JvmStatic
    fun dpToPx(dipValue: Float): Int {
        val runtimeDirector = m__m
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28. When no metrics are available, density 1 is
        // used.
        return if (runtimeDirector?.isRedirect("-865ccc9", 0) == true) {
            runtimeDirector.invocationDispatch(
                "-865ccc9",
                0,
                null,
                dipValue
            ) as Int
        } else {
            (dipValue * (displayMetrics?.density ?: 1.0f) + 0.5f).toInt()
        }
    }

    @JvmStatic
    fun getColor(context: Context?, resId: Int): Int {
        val runtimeDirector = m__m
        return if (runtimeDirector?.isRedirect("-865ccc9", 2) == true) {
            runtimeDirector.invocationDispatch(
                "-865ccc9",
                2,
                null,
                context,
                Integer.valueOf(resId)
            ) as Int
        } else if (context?.resources == null || resId <= -1) {
            0
        } else {
            ContextCompat.getColor(context, resId)
        }
    }

    @JvmStatic
    fun getDrawable(context: Context?, resId: Int): Drawable? {
        val runtimeDirector = m__m
        return if (runtimeDirector?.isRedirect("-865ccc9", 1) == true) {
            runtimeDirector.invocationDispatch(
                "-865ccc9",
                1,
                null,
                context,
                Integer.valueOf(resId)
            ) as Drawable?
        } else if (context?.resources == null || resId <= -1) {
            // Uses the same guard as getColor, but the fallback here is an empty ColorDrawable
            // instead of null.
            ColorDrawable()
        } else {
            ContextCompat.getDrawable(context, resId)
        }
    }

    @JvmStatic
    fun showToast(context: Context, message: String) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect("-865ccc9", 4) == true) {
            runtimeDirector.invocationDispatch("-865ccc9", 4, null, context, message)
        } else {
            // The literal 0 is Toast.LENGTH_SHORT, and the toast is displayed through
            // ShadowToast.show.
            ShadowToast.show(Toast.makeText(context, message, 0))
        }
    }

    @JvmStatic
    fun throttleFirstClick(view: View, action: g_2<Any>) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect("-865ccc9", 3) == true) {
            runtimeDirector.invocationDispatch("-865ccc9", 3, null, view, action)
        } else {
            i_2.c(view).q6(500L, TimeUnit.MILLISECONDS).E5(action, ThrottleClickConsumer)
        }
    }

    // Errors from the click stream are ignored.
    object ThrottleClickConsumer : g_2<Throwable> {
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * With no redirect the throwable is dropped. This object has its own m__m, separate from
         * UiUtils.m__m.
         */
        override fun accept(throwable: Throwable) {
            val runtimeDirector = m__m
            if (runtimeDirector?.isRedirect("-749e5d24", 0) == true) {
                runtimeDirector.invocationDispatch("-749e5d24", 0, this, throwable)
            }
        }
    }
}
