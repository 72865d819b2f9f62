package cacheapi

import android.view.View
import ui.magnet.MagnetView
import ui.magnet.MagnetViewHelper

/** What SdkHolder.obtainCache hands out: the queue countdown shown in the floating view. */
interface CacheApi {
    fun cancel()
    fun isCounting(): Boolean
    fun getView(): View?

    /** The floating view's holder, null when the helper was built without a view. */
    val viewHelper: MagnetViewHelper?

    fun magnetView(): MagnetView?

    /** True while the floating view is attached to a window and visible. */
    fun isShowing(): Boolean

    /** Runs [update] on the floating view's holder, if there is one. */
    fun updateView(update: (MagnetViewHelper) -> Unit)

    /** Replaces what a tap on the floating view does. */
    fun setClickListener(listener: (View) -> Unit)
}
