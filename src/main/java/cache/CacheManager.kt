package cache

import android.view.View
import cacheapi.CacheApi
import helper.SdkHelper

/** The queue countdown over a helper's floating view: it counts while the helper queues, until cancel. */
class CacheManager(private val helper: SdkHelper) : CacheApi {

    private var cancelled = false

    override fun cancel() {
        cancelled = true
        helper.cancel()
    }

    override fun isCounting(): Boolean = !cancelled && helper.isQueuing()

    override fun getView(): View? = helper.floatingView()
}
