/*
 * Frame layout that shows status views such as loading, empty or error, and places each against an
 * optional anchor view. Status views and anchors are resolved on first use from this instance's
 * provider, then the shared companion provider, and cached per Status ordinal. When neither
 * provider gives an anchor, the status view is centered in the group. switchStatus hides the old
 * status view, creates and adds the new one if needed, shows it, and posts listener callbacks.
 * onLayout then places the children, deferring those whose anchor sibling has not been laid out
 * yet.
 */
package com.landaren.sora.widget.refresh

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

/**
 * 默认状态ViewGroup
 */
class SoraStatusGroup @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = 0
) : FrameLayout(context, attributeSet, style) {



    var statusViewProvider: StatusViewProvider? = null
    private var viewCache: HashMap<Int, View?>? = null

    companion object {
        /**
         * Shared by every instance; an instance's own statusViewProvider is asked first.
         */
        var globalStatusViewProvider: StatusViewProvider? = null
    }


    var status = Status.DEFAULT

    enum class Status {
        DEFAULT,

        LOADING, EMPTY, ERROR, NO_INTERNET,
    }

    /**
     * Indexed by Status.ordinal; a null slot means not yet resolved or the provider gave null, and
     * in that case resolution is retried on the next request.
     */
    private val statusViews = arrayOfNulls<StatusView>(Status.values().size)
    /**
     * resolveAnchor never returns null, so once filled a slot stays until clearAnchor or
     * setStatusAnchor replaces it.
     */
    private val anchors = arrayOfNulls<StatusAnchor>(Status.values().size)

    private val layoutViews = ArrayList<View>()
    private val deferredViews = ArrayList<View>()

    private val statusListeners = ArrayList<StatusListener>()

    fun clearViewCache() {
        viewCache?.clear()
    }


    fun findCachedView(id: Int): View? {
        val lookupCache = viewCache ?: HashMap<Int, View?>().apply {
            viewCache = this
        }

        // A cached null counts as absent, so ids that are not found are looked up again each time.
        return lookupCache[id] ?: findViewById<View?>(id).apply {
            lookupCache[id] = this
        }
    }


    interface StatusViewProvider {
        fun createStatusView(context: Context, status: Status): StatusView?

        fun createAnchor(context: Context, status: Status): StatusAnchor? {
            return null
        }
    }


    /**
     * A null target means the group itself; offset is added after the gravity placement.
     */
    class StatusAnchor(
        val target: View?, val gravity: Int = Gravity.NO_GRAVITY, val offset: Point = Point()
    )

    fun addStatusListener(listener: StatusListener) {
        statusListeners.add(listener)
    }

    fun removeStatusListener(listener: StatusListener) {
        statusListeners.remove(listener)
    }

    interface StatusListener {
        fun onStatusChanged(status: Status)
    }


    fun createDefaultAnchor(): StatusAnchor {
        return StatusAnchor(null, Gravity.CENTER)
    }

    /**
     * 获取当前设置的锚点，如果 当前对象没有 则从 全局部变量获取 都没有则创建
     */
    fun resolveAnchor(status: Status): StatusAnchor {
        // Order: instance provider, then global provider, then a centered anchor on the group.
        return (statusViewProvider?.createAnchor(context, status) ?: globalStatusViewProvider?.createAnchor(
            context,
            status
        ))
            ?: createDefaultAnchor()
    }

    /**
     * 获取当前设置的状态view，如果 当前对象没有 则从 全局部变量获取
     */
    fun resolveStatusView(status: Status): StatusView? {
        return statusViewProvider?.createStatusView(context, status)
            ?: globalStatusViewProvider?.createStatusView(context, status)
    }


    fun getAnchor(status: Status): StatusAnchor {
        return anchors[status.ordinal] ?: run {
            resolveAnchor(status).apply {
                anchors[status.ordinal] = this
            }
        }
    }


    /**
     * Converts the anchor's window position into this group's coordinates. Example: anchor at
     * window (120, 300) and group at (20, 100) give Rect(100, 200, 100 + width, 200 + height).
     */
    fun getAnchorRect(anchor: View): Rect {
        if (anchor == this) return Rect(0, 0, width, height)


        val ll = IntArray(2)
        anchor.getLocationInWindow(ll)

        val fl = IntArray(2)
        this.getLocationInWindow(fl)

        val l = ll[0] - fl[0]
        val t = ll[1] - fl[1]

        return Rect(l, t, l + anchor.width, t + anchor.height)
    }


    /**
     * Children not created through getOrCreateStatusView return null and are placed by their own
     * layout params.
     */
    fun findStatusOf(view: View): Status? {
        for (i in 0 until statusViews.size) {
            statusViews[i]?.let {
                if (it.getView() == view)
                    return Status.values()[i]
            }
        }
        return null
    }


    /**
     * 装载指定状态的实例对象
     */
    fun getOrCreateStatusView(status: Status): StatusView? {
        return statusViews[status.ordinal]
                ?: resolveStatusView(status).also {
                    statusViews[status.ordinal] = it
                    if (it != null) {
                        // Added at wrap-content size; its visibility is left as inflated until
                        // hide or onShow runs.
                        addView(
                            it.getView(),
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT
                        )
                    }
                }
    }

    fun containsChild(view: View): Boolean {
        for (i in 0 until childCount) {
            if (getChildAt(i) == view) return true
        }
        return false
    }


    /**
     * 没有锚点的布局方式
     */
    fun layoutWithoutAnchor(view: View) {
        // Margins fold into a single offset, so rightMargin and bottomMargin shift left and up;
        // leftMargin 16 with rightMargin 4 gives offsetX 12.
        val params = view.layoutParams as LayoutParams
        layoutRelativeTo(
            view, params.gravity, this,
            params.leftMargin - params.rightMargin,
            params.topMargin - params.bottomMargin
        )
    }

    /**
     *   目标view发生变化时，用于保证视图在view的上面
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Cleared at both ends so entries from a previous pass never leak in.
        layoutViews.clear()
        deferredViews.clear()

        for (i in 0 until childCount) {
            //每次只处理 没有target 或者 target 已布局的view
            //总有 a anchor to b 时   b.index < a.index

            //此时无法绑定的view被推迟到后面处理
            val v = getChildAt(i) ?: continue
            if (v.visibility == GONE) continue
            val status = findStatusOf(v)
            if (status != null) {
                val anchor = getAnchor(status)
                // Defers only when the target is a child not yet placed; a target outside the
                // group is measured directly by its window location.
                if (anchor.target != null && //当前view有锚点
                    containsChild(anchor.target) && //锚点存在
                    !layoutViews.contains(anchor.target) //锚点未布局
                ) {
                    deferredViews.add(v)
                } else {
                    //正常布局
                    layoutWithAnchor(v, anchor)
                    layoutViews.add(v)
                }
            } else {
                layoutWithoutAnchor(v)
                layoutViews.add(v)
            }
        }

        //重新绑定锚点
        for (v in deferredViews) {
            val status = findStatusOf(v)
            if (status != null) {
                val anchor = getAnchor(status)
                layoutWithAnchor(v, anchor)
            } else {
                layoutWithoutAnchor(v)
            }
        }

        layoutViews.clear()
        deferredViews.clear()
    }

    fun layoutWithAnchor(view: View, anchor: StatusAnchor) {
        layoutRelativeTo(
            view, anchor.gravity, anchor.target ?: this, anchor.offset.x, anchor.offset.y
        )
    }

    /**
     * view : 布局的view
     * gravity: 相对于锚点的gravity值
     * target: 锚点
     * offsetX / offsetY 额外的偏移量
     */
    @SuppressLint("RtlHardcoded")
    fun layoutRelativeTo(
        view: View, gravity: Int, target: View, offsetX: Int, offsetY: Int
    ) {
        // Anchoring a view to itself throws.
        if (view == target) throw RuntimeException("不能关联到自己")

        val vw = view.measuredWidth
        val vh = view.measuredHeight


        val tr = getAnchorRect(target)
        // Horizontal gravity is resolved for layout direction so START and END become LEFT and
        // RIGHT; the vertical part uses the raw gravity.
        val ga = Gravity.getAbsoluteGravity(gravity, layoutDirection)

        val l = (when (ga and Gravity.HORIZONTAL_GRAVITY_MASK) {
            // Example: target width 400 and view width 100 give tr.left + 150; unmatched gravity
            // falls back to the left edge.
            Gravity.CENTER_HORIZONTAL -> tr.left + (tr.width() - vw) / 2
            Gravity.RIGHT -> tr.right - vw
            Gravity.LEFT -> tr.left
            else -> tr.left
        }) + offsetX


        val t = (when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
            // Same as the horizontal case: a target of height 300 with a view of height 100 gives
            // tr.top + 100.
            Gravity.CENTER_VERTICAL -> tr.top + (tr.height() - vh) / 2
            Gravity.BOTTOM -> tr.bottom - vh
            Gravity.TOP -> tr.top
            else -> tr.top
        }) + offsetY

        // Uses the measured size as is; the view is never stretched to the target.
        view.layout(l, t, l + vw, t + vh)
    }


    /**
     * The next getAnchor resolves again from the providers.
     */
    fun clearAnchor(status: Status) {
        anchors[status.ordinal] = null
    }

    /**
     * Takes priority over provider anchors until cleared.
     */
    fun setStatusAnchor(status: Status, anchor: StatusAnchor) {
        anchors[status.ordinal] = anchor
    }

    /**
     * 切换视图状态
     */
    fun switchStatus(newStatus: Status): Boolean {
        // The old status view is resolved too, which can create and add it only to hide it; with
        // equal old and new status it is hidden and then shown again.
        val oldStatus = status
        status = newStatus

        getOrCreateStatusView(oldStatus)?.hide()
        val newStatusView = getOrCreateStatusView(newStatus)
        newStatusView?.onShow()

        if (oldStatus != status) {
            // Posted, and sent only when the status really changed; listeners receive the new
            // status.
            post {
                statusListeners.forEach {
                    it.onStatusChanged(newStatus)
                }
            }
        }
        // Tells whether any view exists for the new status.
        return newStatusView != null
    }


    interface StatusView {
        /**
         * 视图
         */
        fun getView(): View

        /**
         * Default show and hide only toggle visibility; GONE children are skipped by onLayout.
         */
        fun onShow() {
            getView().visibility = VISIBLE
        }

        fun hide() {
            getView().visibility = GONE
        }

        fun setText(string: String)
        fun update(@StringRes resId: Int)
    }


    open class DefaultStatusView(
        val context: Context,
        @LayoutRes val layoutId: Int,
        @IdRes val textId: Int,
    ) : StatusView {


        /**
         * Inflated on the first getView with no parent, so the group's addView supplies the layout
         * params.
         */
        private val viewLazy = lazy {
            LayoutInflater.from(context).inflate(layoutId, null, false)
        }

        override fun getView(): View {
            return viewLazy.value
        }

        override fun setText(string: String) {
            // A missing id or a target that is not a TextView is ignored.
            when (val v = getView().findViewById<View>(textId)) {
                is TextView -> v.text = string
            }
        }

        override fun update(resId: Int) {
            // update ignores the same cases as setText.
            getView().findViewById<View>(textId).let {
                when (it) {
                    is TextView -> it.setText(resId)
                }
            }
        }
    }
}
