/*
 * Caps a RecyclerView's height: setMMaxHeight stores the limit and asks for a new layout, and
 * onMeasure then uses that limit in place of the parent's height spec.
 */
package com.landaren.zennorio.commonlib.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 可限制高度的 RecyclerView: a positive max height caps the measured height, 0 leaves it free.
 */
class MaxHeightRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var maxHeightValue = 0

    fun setMMaxHeight(maxHeight: Int) {
        maxHeightValue = maxHeight
        requestLayout()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        if (maxHeightValue > 0) {
            // AT_MOST lets a short list stay short, while a 300 px cap measures at most 300 px
            // whatever height the parent offered.
            super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(maxHeightValue, View.MeasureSpec.AT_MOST))
        } else {
            super.onMeasure(widthSpec, heightSpec)
        }
    }
}
