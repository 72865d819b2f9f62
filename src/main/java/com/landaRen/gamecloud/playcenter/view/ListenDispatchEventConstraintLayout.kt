package com.landaren.gamecloud.playcenter.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout

class ListenDispatchEventConstraintLayout : androidx.constraintlayout.widget.ConstraintLayout {
    /**
     * Created on the first lookup; clearViewCache empties it but keeps the map.
     */
    private var viewCache: HashMap<Int, View?>? = null
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    // The ConstraintLayout in the build has no four-argument constructor: defStyleRes is not
    // passed on.
    ) : super(context, attrs, defStyleAttr)


    /**
     * Returning true takes the gesture from the children, which then get ACTION_CANCEL; returning
     * false lets it pass down.
     */
    var mInterceptListener: ((MotionEvent?) -> Boolean)? = null

    // The listener, when set, decides interception; otherwise the default behaviour applies.
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return mInterceptListener?.invoke(ev) ?: super.onInterceptTouchEvent(ev)
    }

    // Caches findViewById results by id, including misses.
    fun findCachedView(@IdRes id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        // A stored null counts as a miss, so an id not found is looked up again on every call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Call this when children are removed or replaced, or lookups keep returning the old views.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }
}
