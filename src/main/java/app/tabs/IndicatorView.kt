/*
 * Shows a horizontal row of dots, one per pager page, and marks the current page by swapping
 * background drawables. rebuildDots creates the dots from childParams and the current drawable
 * ids, and updateSelection repaints every dot when the pager reports a new page. Both setup
 * methods read the adapter count, do nothing for one page or fewer, build the dots with index 0
 * selected and register a listener that calls updateSelection. The setters for layout params and
 * drawables only affect dots that are built or repainted afterwards.
 */
package app.tabs

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import app.build.R
import app.util.dp2px
import kotlin.jvm.JvmOverloads

/**
 * 指示器
 */
class IndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // 指示点的集合
    private var dotViews: ArrayList<View> = arrayListOf()

    // 指示器的两种状态 选中/未选中
    @DrawableRes
    private var selectedDrawable: Int = R.drawable.icon_indicator_selected
    @DrawableRes
    private var unselectedDrawable: Int = R.drawable.icon_indicator_unselected

    // 实例化指示点LayoutParams
    private var childParams: LayoutParams

    /**
     * Each dot is a 6dp square with 10dp margins on the left and right, so adjacent dots are 20dp
     * apart.
     */
    init {
        // 设置指示点参数
        val childWidth = 6
        val childHeight = 6
        childParams = LayoutParams(
            childWidth.dp2px(),
            childHeight.dp2px()
        )
        val margin = 10f.dp2px()
        childParams.setMargins(margin, 0, margin, 0)
        orientation = HORIZONTAL
    }

    /**
     * Existing dots are discarded before count new ones are created. When count is above 0,
     * selectedIndex must lie in 0 until count, or the indexing throws. A count of 0 leaves the
     * view empty.
     */
    fun rebuildDots(count: Int, selectedIndex: Int) {
        dotViews.clear()
        removeAllViews()
        for (index in 0 until count) {
            val child = View(context)
            child.setBackgroundResource(unselectedDrawable)
            addView(child, childParams)
            dotViews.add(child)
        }
        if (dotViews.size > 0) {
            dotViews[selectedIndex].setBackgroundResource(selectedDrawable)
        }
    }

    /**
     * A position outside the dot range leaves every dot unselected.
     */
    fun updateSelection(position: Int) {
        val size = dotViews.size
        for (i in 0 until size) {
            if (i == position) {
                dotViews[i].setBackgroundResource(selectedDrawable)
            } else {
                dotViews[i].setBackgroundResource(unselectedDrawable)
            }
        }
    }

    // 指示点的LayoutParams
    fun setChildParams(params: LayoutParams) {
        childParams = params
    }

    // 选中时候的Drawable资源
    fun setIndicatorSelectedResId(@DrawableRes resId: Int) {
        selectedDrawable = resId
    }

    // 未选中时候的Drawable资源
    fun setIndicatorUnSelectedResId(@DrawableRes resId: Int) {
        unselectedDrawable = resId
    }

    // 绑定viewpager
    fun setUpWithViewPager(vp: ViewPager) {
        // A pager with no adapter counts as 0 pages, so no dots are built and no listener is
        // registered.
        val count = vp.adapter?.count ?: 0
        if (count <= 1) return
        rebuildDots(count, 0)
        // A new listener is added on every call, and the dots are not rebuilt if the adapter's
        // count changes later.
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // 将选中的指示点更新
                updateSelection(position)
            }
        })
    }

    // 绑定viewpager2
    fun setUpWithViewpager2(vp: ViewPager2) {
        val count = vp.adapter?.itemCount ?: 0
        // 只有1张的时候,不进行显示
        if (count <= 1) return
        // 创建指示点
        rebuildDots(count, 0)
        // As with ViewPager, each call registers another callback on the pager.
        vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // 更新指示点
                updateSelection(position)
            }
        })
    }
}
