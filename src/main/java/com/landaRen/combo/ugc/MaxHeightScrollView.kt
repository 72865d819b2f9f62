/*
 * Scroll view whose measured height is limited to maxHeight by rewriting the incoming height spec
 * to AT_MOST before the normal ScrollView measure runs.
 */
package com.landaren.combo.ugc

import android.content.Context
import android.widget.ScrollView
import com.landaRen.support.utils.LogUtils

class MaxHeightScrollView @JvmOverloads constructor(
        context: Context,
        private val maxHeight: Int
): ScrollView(context){

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpecResult = heightMeasureSpec
        kotlin.runCatching {
            // This caps the parent's limit at maxHeight, so height never exceeds maxHeight even
            // under an EXACTLY spec.
            val parentLimit = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) maxHeight
                    else minOf(maxHeight, MeasureSpec.getSize(heightMeasureSpec))
            // For example, EXACTLY 800 with maxHeight 500 becomes AT_MOST 500; if the rewrite
            // throws, the parent's original spec is used unchanged.
            heightMeasureSpecResult = MeasureSpec.makeMeasureSpec(parentLimit, MeasureSpec.AT_MOST)
        }.onFailure {
            LogUtils.e("MaxHeightScrollView", it)
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpecResult)
    }
}
