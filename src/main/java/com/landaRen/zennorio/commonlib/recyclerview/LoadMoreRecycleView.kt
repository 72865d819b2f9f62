/*
 * A RecyclerView that wraps any adapter set on it in a LoadMoreAdapter, so a footer can be shown
 * or hidden, and that passes load-more requests to a LoadMoreListener. The lastItemHelper is bound
 * when a listener is set and stays attached only while autoLoadMore is true. The footViewShown
 * flag makes loadMore skip the listener until hideFootView, or showFootView with a non-default
 * type, clears it. Every public method first asks the companion's RuntimeDirector whether its
 * numbered slot is redirected and, if so, hands the call over instead of running the local body.
 */
package com.landaren.zennorio.commonlib.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.landaren.hotfix.runtime.patch.RuntimeDirector

import i8.Logger

import com.landaren.hotfix.runtime.patch.EmptyArgs

import v4.FootType
import v4.LastItemHelper
import v4.LoadMoreAdapter
import v4.LoadMoreListener

import java.util.HashMap

open class LoadMoreRecycleView : RecyclerView {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Stays null until a non-null adapter is set, so until then the adapter calls are skipped and
     * isLoadingMore and isLoadFailed return false.
     */
    private var adapter: LoadMoreAdapter<out RecyclerView.Adapter<RecyclerView.ViewHolder>>? = null

    private var loadMoreListener: LoadMoreListener? = null

    private var autoLoadMore = false
    private var loadMoreEnabled = false
    /**
     * True only while the default footer type is showing.
     */
    private var footViewShown = false

    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    /**
     * Has no local body, so from each constructor it only lets the director run slot 0.
     */
    fun init() {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, *EmptyArgs.EMPTY)
        }
    }

    fun setLoadMoreEnabled(enabled: Boolean) {
        val director = m__m
        if (director != null && director.isRedirect(9)) {
            director.invocationDispatch(9, this, enabled)
            return
        }
        this.loadMoreEnabled = enabled
    }

    fun setEndDesc(endDesc: CharSequence) {
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            director.invocationDispatch(6, this, endDesc)
            return
        }
        adapter?.setEndDesc(endDesc)
    }

    fun setOffset(offset: Int) {
        val director = m__m
        if (director != null && director.isRedirect(7)) {
            director.invocationDispatch(7, this, offset)
            return
        }
        lastItemHelper.offset = offset
    }

    fun loadMore() {
        val director = m__m
        if (director != null && director.isRedirect(11)) {
            director.invocationDispatch(11, this, *EmptyArgs.EMPTY)
            return
        }
        // Repeat calls are ignored until hideFootView, or showFootView with a non-default type,
        // clears the flag.
        if (footViewShown) return

        // With load-more disabled, no footer is shown and the flag stays false, so the listener is
        // still called on every loadMore.
        if (loadMoreEnabled) {
            adapter?.showFootView(FootType.defaultType.value())
            footViewShown = true
        }

        loadMoreListener?.onLoadMore()
    }

    /**
     * 设置是否自动加载更多
     */
    fun setAutoLoadMore(autoLoad: Boolean) {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(5, this, autoLoad)
            return
        }
        autoLoadMore = autoLoad
        // If no listener is set yet, setOnLastItemVisibleListener performs the attach later when
        // this flag is true.
        if (autoLoad) {
            lastItemHelper.attach(this)
        } else {
            lastItemHelper.detach(this)
        }

        adapter?.setAutoLoadMore(autoLoad)
    }

    fun hideFootView(type: String) {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, type)
            return
        }
        adapter?.hideFootView()
        footViewShown = false
        Logger.d("LoadMoreTag", "hideFootView ")
    }

    fun isLoadingMore(): Boolean {
        val director = m__m
        if (director != null && director.isRedirect(10)) {
            return director.invocationDispatch(10, this, *EmptyArgs.EMPTY) as Boolean
        }
        return adapter?.isLoadingMore() ?: false
    }

    fun isLoadFailed() : Boolean {
        val director = m__m
        if (director != null && director.isRedirect(8)) {
            return director.invocationDispatch(8, this, *EmptyArgs.EMPTY) as Boolean
        }
        return adapter?.isLoadFailed() ?: false
    }

    fun showFootView(type: String) {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, type)
            return
        }
        adapter?.showFootView(type)
        // Only the default type counts as the load-more footer. Showing any other type clears the
        // flag and lets the next loadMore reach the listener.
        footViewShown = type == FootType.defaultType.value()
        Logger.d("LoadMoreTag", "showFootView $footViewShown")
    }

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        val director = m__m
        if (director != null && director.isRedirect(12)) {
            return director.invocationDispatch(12, this, e) as Boolean
        }
        // Read before super runs, because super's handling of ACTION_DOWN can change the scroll
        // state.
        val stateBeforeScroll = scrollState == SCROLL_STATE_SETTLING
        val iTouch = super.onInterceptTouchEvent(e)
        // A touch down while still settling: stop scrolling if an edge has been reached
        if (e != null && e.actionMasked == MotionEvent.ACTION_DOWN && stateBeforeScroll) {
            // Lets the parent intercept this gesture again after super handled a down during a
            // settling fling.
            parent.requestDisallowInterceptTouchEvent(false)
            // Despite the names, each value is true when scrolling that way is still possible: 1
            // is toward the end of the list, -1 toward the start.
            val canNotScrollUp = canScrollVertically(1)
            val canNotScrollDown = canScrollVertically(-1)
            // If either edge is reached, for example canScrollVertically(1) is false at the list
            // end, the fling stops and the down is not intercepted, so children can receive it.
            if (!canNotScrollUp || !canNotScrollDown) {
                stopScroll()
                return false
            }
        }
        return iTouch
    }

    @Suppress("UNCHECKED_CAST")
    override fun setAdapter(adapter: Adapter<*>?) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, adapter)
            return
        }
        // A null adapter is ignored, and the previous wrapper stays in place.
        if (adapter == null) return
        // RecyclerView itself only ever holds the wrapper, so getAdapter returns the
        // LoadMoreAdapter rather than the adapter passed in.
        this.adapter = LoadMoreAdapter<Adapter<ViewHolder>>(context, adapter as Adapter<ViewHolder>, this)
        super.setAdapter(this.adapter)
    }

    fun setOnLastItemVisibleListener(loadMoreListener: LoadMoreListener) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, loadMoreListener)
            return
        }
        this.loadMoreListener = loadMoreListener
        // Binding happens whatever autoLoadMore is. Attaching repeats here because an earlier
        // setAutoLoadMore(true) ran before this bind.
        lastItemHelper.bind(this)
        if (autoLoadMore) {
            lastItemHelper.attach(this)
        }
    }

    open fun clearViewCache() {
        val director = m__m
        if (director != null && director.isRedirect(14)) {
            director.invocationDispatch(14, this, *EmptyArgs.EMPTY)
            return
        }
        viewCache?.clear()
    }

    open fun getCachedView(id: Int): View? {
        val director = m__m
        if (director != null && director.isRedirect(13)) {
            return director.invocationDispatch(13, this, id) as View?
        }
        // The map is created on first use.
        val cache = viewCache ?: let {
            val hashMap = HashMap<Int, View?>()
            viewCache = hashMap
            hashMap
        }

        // A null from findViewById is stored, but the elvis operator treats it as missing, so that
        // id is looked up again on the next call.
        return cache[id] ?: let {
            val view = findViewById<View>(id)
            cache[id] = view
            view
        }
    }

    /**
     * Although declared last, it is initialised right after the super constructor call, so it
     * exists before any constructor body calls init.
     */
    private val lastItemHelper = LastItemHelper()

}
