/*
 * Every call is passed on to the SdkHelper. The only state kept here is the cancelled flag. The
 * view methods read helper.floatingView() again on each call, so they can return null or do
 * nothing when the helper has no view.
 */
package cache

import android.view.View
import cacheapi.CacheApi
import helper.SdkHelper
import ui.magnet.MagnetView
import ui.magnet.MagnetViewHelper

/** The queue countdown over a helper's floating view: it counts while the helper queues, until cancel. */
class CacheManager(private val helper: SdkHelper) : CacheApi {

    /**
     * Only cancel sets this, and nothing clears it. After cancel, isCounting stays false even if
     * the helper still reports that it is queuing.
     */
    private var cancelled = false

    override fun cancel() {
        cancelled = true
        helper.cancel()
    }

    override fun isCounting(): Boolean = !cancelled && helper.isQueuing()

    override fun getView(): View? = helper.floatingView()

    override val viewHelper: MagnetViewHelper?
        get() = helper.viewHelper()

    override fun magnetView(): MagnetView? = helper.floatingView()

    /**
     * A view that is attached but GONE or INVISIBLE counts as not showing, and so does a missing
     * view.
     */
    override fun isShowing(): Boolean {
        val view = helper.floatingView() ?: return false
        return view.isAttachedToWindow && view.visibility == View.VISIBLE
    }

    override fun updateView(update: (MagnetViewHelper) -> Unit) {
        helper.updateFloatingView(update)
    }

    override fun setClickListener(listener: (View) -> Unit) {
        helper.floatingView()?.setOnClickListener(listener)
    }
}
