/*
 * Abstract base for a pull view that holds a current RefreshState, a refresh height in pixels and
 * a pair of pull damping bounds, and caches child lookups by id. Subclasses build their children
 * in initViews, which runs from this base initializer, so any subclass property initializers have
 * not run yet when it is called.
 */
package com.landaren.sora.widget.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.util4.ScreenUtils2 as DisplayUtils

abstract class SoraOverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defAttrs: Int = 0) : FrameLayout(context, attrs, defAttrs) {


    var viewCache: HashMap<Int, View?>? = null
    var mState = RefreshState.STATE_INIT
    /**
     * Converted from 66 dp once, when the instance is built.
     */
    var mPullRefreshHeight: Int = DisplayUtils.dpToPx(66)
    //下拉阻尼
    var minDamp = 1.6f
    var maxDamp = 2.2f



    init {
        initViews()
    }

    open fun getState(): RefreshState? {
        return mState
    }

    open fun setState(state: RefreshState) {
        mState = state
    }

    fun setPullRefreshHeight(height: Int) {
        mPullRefreshHeight = height
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findCachedView(id: Int): View? {
        val lookupCache = viewCache ?: HashMap<Int, View?>().apply {
            viewCache = this
        }

        // A missing id stores null, and the elvis operator treats a cached null as absent, so
        // findViewById runs again on each lookup of that id.
        return lookupCache[id] ?: findViewById<View?>(id).apply {
            lookupCache[id] = this
        }
    }

    abstract fun initViews()
    abstract fun setData(result: Any?)
    abstract fun onRelease()
    abstract fun onReady()
    abstract fun onPullChanged(percent: Int, offset: Int, slideToBottom: Boolean)
    abstract fun onComplete()

    enum class RefreshState {
        STATE_INIT,
        STATE_VISIBLE,
        STATE_OVER,
        STATE_REFRESH,
        STATE_REFRESH_FINISHED,
        STATE_OVER_RELEASE
    }


}
