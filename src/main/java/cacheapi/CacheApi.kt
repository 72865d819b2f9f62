package cacheapi

import android.view.View

/** What SdkHolder.obtainCache hands out: the queue countdown shown in the floating view. */
interface CacheApi {
    fun cancel()
    fun isCounting(): Boolean
    fun getView(): View?
}
