/*
 * Process-wide holder for an SdkHelper, a CacheManager built lazily from it, and the application
 * Context. A cache exists only after a helper is set, and it stays bound to the helper it was
 * built with until reset clears both.
 */
package app.holder

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import cache.CacheManager
import cacheapi.CacheApi
import helper.SdkHelper
import lifecycle.LifecycleCallbacks

@SuppressLint("StaticFieldLeak")
object SdkHolder {

    var cache: CacheManager? = null
    var helper: SdkHelper? = null

    lateinit var context: Context

    private var lifecycleCallbacks: LifecycleCallbacks? = null

    val hasHelper: Boolean
        get() = helper != null

    @JvmStatic
    fun obtainCache(): CacheApi? {
        ensureCache()
        return cache
    }

    fun configureHelper(config: SdkHelper.Builder.() -> Unit) {
        val builder = SdkHelper.newBuilder()
        config(builder)

        val new = builder.build()
        initHelper(new)
    }

    @JvmStatic
    fun initHelper(helper: SdkHelper) {
        this.helper = helper
        // A helper that is not ready gets no cache here; obtainCache builds it later on first
        // call.
        if (helper.isReady) ensureCache()
    }

    fun attachContext(context: Context) {
        this.context = context

        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = LifecycleCallbacks()
        }

        (context as Application).run {
            // Unregistering first keeps the same callbacks instance registered only once across
            // repeated calls.
            unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
            registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }
    }

    fun ensureCache() {
        helper?.let { h ->
            if (cache == null) {
                val new = CacheManager(h)
                cache = new
            }
        }
    }

    /**
     * The context and the lifecycle callbacks stay attached.
     */
    fun reset() {
        cache = null
        helper = null
    }
}
