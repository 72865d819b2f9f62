/*
 * Caps a ScrollView's measured height at a pixel value, read from the maxHeight layout attribute
 * or set through mMaxHeight, and keeps a per-instance cache of findViewById results. Every method
 * first asks the static m__m director whether its index, 0 through 5, is redirected; if so,
 * invocationDispatch handles the call and the local body is skipped. Otherwise the cap is applied
 * in onMeasure by rewriting the height spec before ScrollView measures.
 */
package com.landaren.zennorio.commonlib.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import res.R
import java.util.HashMap

/**
 * 可限制高度的 scrollview
 */
class MihoyoMaxHeightScrollView : ScrollView {
    /**
     * Height cap in pixels; zero or negative means no cap, because onMeasure only acts when it is
     * above zero.
     */
    private var maxHeightValue = 0
    /**
     * Created lazily by findCachedView and keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * No attributes are read here, so the cap stays zero until mMaxHeight is set.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        val director = m__m
        if (director != null && director.isRedirect("56da2e3e", 2)) {
            director.invocationDispatch("56da2e3e", 2, this, context, attrs)
            return
        }
        val styleArray: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.MihoyoMaxHeightScrollView)
        // The current value, zero at construction, is the fallback when the attribute is absent;
        // getLayoutDimension can also return the negative match_parent or wrap_content constants,
        // which leave the height uncapped.
        maxHeightValue = styleArray.getLayoutDimension(
            R.styleable.MihoyoMaxHeightScrollView_maxHeight,
            maxHeightValue
        )
        styleArray.recycle()
    }

    var mMaxHeight: Int
        get() {
            val director = m__m
            if (director != null && director.isRedirect("56da2e3e", 0)) {
                return director.invocationDispatch("56da2e3e", 0, this, *EmptyArgs.EMPTY) as Int
            }
            return maxHeightValue
        }
        set(maxHeight) {
            val director = m__m
            if (director != null && director.isRedirect("56da2e3e", 1)) {
                director.invocationDispatch("56da2e3e", 1, this, maxHeight)
                return
            }
            // The new cap is read on the next onMeasure pass.
            maxHeightValue = maxHeight
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val director = m__m
        if (director != null && director.isRedirect("56da2e3e", 3)) {
            director.invocationDispatch("56da2e3e", 3, this, widthMeasureSpec, heightMeasureSpec)
            return
        }
        // The cap turns any mode into AT_MOST, so even an EXACTLY spec lets the view shrink to its
        // content. With a cap of 300, EXACTLY 500 and UNSPECIFIED both become AT_MOST 300, while
        // AT_MOST 200 stays AT_MOST 200.
        var heightMeasureSpec = heightMeasureSpec
        if (maxHeightValue > 0) {
            val limit = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) maxHeightValue
                    else minOf(maxHeightValue, MeasureSpec.getSize(heightMeasureSpec))
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Clears cached views.
     */
    fun clearCache() {
        val director = m__m
        if (director != null && director.isRedirect("56da2e3e", 5)) {
            director.invocationDispatch("56da2e3e", 5, this, *EmptyArgs.EMPTY)
            return
        }
        // Entries are kept until cleared, so after child views are replaced this must be called
        // for lookups to reach findViewById again.
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * Helper method to find a view by its id and caches it for future use.
     * @see findViewById
     * @param id The resource id of the view
     * @return The view that is identified by the passed id
     */
    fun findCachedView(id: Int): View? {
        val director = m__m
        if (director != null && director.isRedirect("56da2e3e", 4)) {
            return director.invocationDispatch("56da2e3e", 4, this, id) as View?
        }
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view = viewCache!![id]
        // A null result is stored too, but a stored null reads the same as a miss, so that id is
        // searched again on the next call.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    companion object {
        // Set by the hotfix runtime to redirect method calls to patches
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
