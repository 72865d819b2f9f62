/*
 * Shows a title bar made of a back button and a title, inflated from a layout as soon as it is
 * built. applyLiuhaiPadding shifts the bar's root frame sideways by padding so its content clears
 * the liuhai rect. Each call sets all four paddings, so repeated calls, such as after rotation,
 * replace earlier padding and do not add to it. The public methods first offer the call to m__m
 * under key "650ccfe9" with their own index.
 */
package com.landaren.zennorio.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cache.ResUtils
import com.landaRen.cloudgames.ys.R
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.math.max
import app.util4.AppUtils

/**
 * Both shorter constructors end here with null attributes and style 0, so init always inflates the
 * layout.
 */
class LiuhaiTitleBarV2(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    fun setTitle(title: String, onBack: () -> Unit){
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("650ccfe9", 1)) {
            runtimeDirector.invocationDispatch("650ccfe9", 1, this, title, onBack)
            return
        }
        // The double-bang lookups rely on the inflated layout holding btnBack and tvTitle. They
        // throw if either id is missing.
        val btnBack = findViewById<ImageView>(R.id.btnBack)
        AppUtils.setSafeClickListener(btnBack!!, onBack)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle!!.text = title
    }

    fun inflateLayout() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("650ccfe9", 0)) {
            runtimeDirector.invocationDispatch("650ccfe9", 0, this)
            return
        }
        LayoutInflater.from(context).inflate(R.layout.layout_liuhai_title_bar_v2, this)
    }

    fun applyLiuhaiPadding(liuhai: Rect) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("650ccfe9", 2)) {
            runtimeDirector.invocationDispatch("650ccfe9", 2, this, liuhai)
            return
        }
        // The longer screen side, whatever the orientation, is what the ResUtils half tests
        // receive.
        val maxLength = max(AppUtils.screenWidth, AppUtils.screenHeight)
        when (context.resources.configuration.orientation) {
            // Example: with a rect of (0, 0, 80, 40) and a title root bottom of 120, top 0 is less
            // than 120. If the rect counts as left half, the left padding becomes 80, the rect
            // width. Before layout, bottom reads 0, so the check fails and padding clears.
            Configuration.ORIENTATION_LANDSCAPE -> {
                // 横屏下：如果刘海区域在标题栏以下，则不进行适配
                if (liuhai.top < findViewById<FrameLayout>(R.id.titleBarRoot)!!.bottom) {
                    // 如果刘海区域处于左边，添加左边的padding，否则添加右边的padding
                    if (ResUtils.isInLeftHalf(liuhai, maxLength)) {
                        findViewById<FrameLayout>(R.id.titleBarRoot)!!
                            .setPadding(liuhai.width(), 0, 0, 0)
                    } else {
                        findViewById<FrameLayout>(R.id.titleBarRoot)!!
                            .setPadding(0, 0, liuhai.width(), 0)
                    }
                } else {
                    // A rect lying below the bar leaves it unpadded.
                    findViewById<FrameLayout>(R.id.titleBarRoot)!!
                        .setPadding(0, 0, 0, 0)
                }
            }

            // Here the left padding is the rect's right edge, not its width. A rect of (20, 0,
            // 100, 60) in the top half next to the bar gives 100. Orientations other than these
            // two leave the padding unchanged.
            Configuration.ORIENTATION_PORTRAIT -> {
                // 竖屏下：如果刘海区域在标题栏右边处则不用适配
                if (liuhai.left < findViewById<FrameLayout>(R.id.titleBarRoot)!!.right
                            && ResUtils.isInTopHalf(liuhai, maxLength)
                ) {
                    // 竖屏下如果刘海在上半区域，则添加左边的padding
                    findViewById<FrameLayout>(R.id.titleBarRoot)!!
                        .setPadding(liuhai.right, 0, 0, 0)
                } else {
                    // Also reached when the rect starts at or past the root's right edge.
                    findViewById<FrameLayout>(R.id.titleBarRoot)!!
                        .setPadding(0, 0, 0, 0)
                }
            }
        }
    }

    /**
     * Runs after the primary constructor, so the children exist before setTitle or
     * applyLiuhaiPadding can look them up.
     */
    init {
        inflateLayout()
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
