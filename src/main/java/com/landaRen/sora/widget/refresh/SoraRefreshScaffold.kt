/*
 * Pull-to-refresh container on BaseScrollScaffold. Header and footer layouts named in XML
 * attributes are added as top- and bottom-gravity children. Scroll offsets reported by the base
 * class are mapped to a RefreshState, and releasing past the threshold starts a refresh. Changes
 * reported through updateRefreshState go to onRefreshStateListener, while the refreshState setter
 * itself locks scrolling during REFRESHING when lockWhenRefreshing is set. Load-more goes through
 * a lazily built RecyclerViewLoadMoreHelper, which calls callLoadMore once a RecyclerView is
 * attached.
 */
package com.landaren.sora.widget.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.landaren.sora.widget.utils.ScrollHelper
import kotlin.math.abs
import resources.R
import scaffold.BaseScrollScaffold
import scaffold.RecyclerViewLoadMoreHelper

class SoraRefreshScaffold @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = 0

) : BaseScrollScaffold(context, attributeSet, style) {


    var onRefreshListener: OnRefreshListener? = null
    var onRefreshStateListener: OnRefreshStateListener? = null
    var onLoadMoreListener: OnLoadMoreListener? = null

    //刷新时，允许滑动锁定
    var lockWhenRefreshing = true


    /**
     * Assigning this directly, as resetRefresh does, skips the listener; only updateRefreshState
     * reports a change.
     */
    var refreshState = RefreshState.IDLE
        private set(value) {
            field = value
            if (lockWhenRefreshing)
                setLockScroll(field == RefreshState.REFRESHING)
        }


    //触发刷新距离占HeaderView距离的比例，默认70%
    var refreshThreshold = 0.7f

    /**
     * Both accessors go through the helper, so reading or writing this property creates it.
     */
    var canLoadMore: Boolean
        get() {
            return recyclerViewLoadMoreHelper.isLoadMoreEnabled()
        }
        set(value) {
            recyclerViewLoadMoreHelper.setLoadMoreEnabled(value)
        }

    private val recyclerViewLoadMoreHelper by lazy {
        RecyclerViewLoadMoreHelper(onLoadMore = this::callLoadMore)
    }

    private var scrollState = ScrollHelper.ScrollState.IDLE


    interface OnRefreshListener {
        /**
         * True parks the scroll at the header and enters REFRESHING; false, or no listener at all,
         * makes the view spring back.
         */
        fun onRefresh(): Boolean
    }


    interface OnRefreshStateListener {
        fun onRefreshStateChanged(state: RefreshState)
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    init {
        attributeSet?.let {
            // Read only when inflated from XML; a resource id of 0 means no header or footer is
            // added.
            val array = context.obtainStyledAttributes(it, R.styleable.SoraRefreshScaffold, style, 0)
            array.getResourceId(R.styleable.SoraRefreshScaffold_headerLayout, 0)
                .let { resourceId ->
                    //默认header为top对其
                    if (resourceId != 0) {
                        addGravityView(
                            LayoutInflater.from(context).inflate(resourceId, this, false),
                            Gravity.TOP
                        )
                    }
                }
            array.getResourceId(R.styleable.SoraRefreshScaffold_footerLayout, 0)
                .let { resourceId ->
                    //默认footer为bottom对其
                    if (resourceId != 0) {
                        addGravityView(
                            LayoutInflater.from(context).inflate(resourceId, this, false),
                            Gravity.BOTTOM
                        )
                    }
                }
            array.recycle()
        }
    }

    /**
     * dy is compared like an offset against the header threshold. Example: headerHeight 200 and
     * threshold 0.7 give 140, so dy -150 yields REFRESH_READY and dy -100 yields HEADER_SHOWN.
     * While REFRESHING, passing the threshold keeps REFRESHING, but dropping under it still
     * reports HEADER_SHOWN.
     */
    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        when {
            //未触底前，都是向上拉动，触底后向下拉动
            dy < 0 -> {
                //到显示刷新view状态而header尚未显示，只有拉过刷新距离时，松手才触发刷新
                if (abs(dy) > headerHeight * refreshThreshold) {
                    //如果是触发过重新刷新的状态，则一直保持刷新状态，直到归零为止
                    updateRefreshState(if (refreshState != RefreshState.REFRESHING) RefreshState.REFRESH_READY else RefreshState.REFRESHING)
                } else {
                    updateRefreshState(RefreshState.HEADER_SHOWN)
                }
            }
            dy > 0 -> {
                //到显示加载view状态而header可能触底也可能没触底
                updateRefreshState(RefreshState.FOOTER_SHOWN)
            }
            else -> {
                updateRefreshState(RefreshState.IDLE)
            }
        }
    }


    override fun onScrollStateChanged(state: ScrollHelper.ScrollState) {
        super.onScrollStateChanged(state)
        scrollState = state
        // Every scroll state change re-checks release, but handleScrollEnd acts only once the
        // state is IDLE.
        handleScrollEnd()
    }


    /**
     * Gravity is written into the view's params before addView, so the child sits at the top or
     * bottom edge.
     */
    fun addGravityView(view: View, gravity: Int) {
        ensureFrameLayoutParams(view.layoutParams).apply {
            this.gravity = gravity
            view.layoutParams = this
        }.let {
            addView(view)
        }
    }

    fun attachRecyclerView(recyclerView: RecyclerView) {
        recyclerViewLoadMoreHelper.attach(recyclerView)
    }

    fun detachRecyclerView(recyclerView: RecyclerView) {
        recyclerViewLoadMoreHelper.detach(recyclerView)
    }

    fun callLoadMore() {
        onLoadMoreListener?.onLoadMore()
    }

    /**
     * Runs only when scrolling is IDLE with a negative offset, that is, the header pulled down; a
     * zero or positive offset is left untouched here.
     */
    fun handleScrollEnd() {
        //未触底前，都是向上拉动，触底后向下拉动
        if (scrollState == ScrollHelper.ScrollState.IDLE && scrollOffset < 0) {
            if (abs(scrollOffset) > headerHeight * refreshThreshold) {
                //如果当前的刷新状态已经允许执行刷新了，那么释放后再刷新操作，否则直接刷新，由刷新配置的对象来决定是否执行刷新方法
                val refreshResult =
                    if (refreshState == RefreshState.REFRESH_READY) (onRefreshListener?.onRefresh()
                        ?: false) else true
                if (refreshResult) {
                    //向上推，到顶
                    setScrollToCenter(0, -headerHeight)
                    //刷新操作
                    updateRefreshState(RefreshState.REFRESHING)
                } else {
                    //不允许刷新，触发回弹
                    smoothResetScroll()
                }
            } else {
                //不允许刷新，触发回弹
                smoothResetScroll()
            }
        }
    }


    /**
     * Params of another kind are converted so the gravity field exists; null params fall back to
     * the default ones.
     */
    fun ensureFrameLayoutParams(layoutParams: ViewGroup.LayoutParams?): FrameLayout.LayoutParams {
        return if (layoutParams != null)
            if (layoutParams is FrameLayout.LayoutParams) layoutParams
            else FrameLayout.LayoutParams(layoutParams)
        else
            generateDefaultLayoutParams()
    }

    fun updateRefreshState(state: RefreshState) {
        // Repeated states are dropped, so the listener hears each transition once.
        if (refreshState != state) {
            refreshState = state
            onRefreshStateListener?.onRefreshStateChanged(refreshState)
        }
    }

    /**
     * Goes through the setter, so with lockWhenRefreshing the scroll lock is released, but
     * onRefreshStateChanged is not told about IDLE.
     */
    fun resetRefresh() {
        refreshState = RefreshState.IDLE
        smoothResetScroll()
    }


    enum class RefreshState {
        IDLE,
        HEADER_SHOWN,
        FOOTER_SHOWN,
        REFRESH_READY,
        REFRESHING
    }
}
