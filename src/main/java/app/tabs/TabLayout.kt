/*
 * Shows a horizontally scrolling strip of tab views kept in step with a ViewPager, a ViewPager2 or
 * a plain title array, and paints a rounded indicator under the tabs. Tabs become children of one
 * inner LinearLayout, taken from mTabItemProvider or created as TabItemView. Pager scroll events
 * set currentTab and positionOffset; a posted call then scrolls the strip and recomputes
 * indicatorRect, which onDraw paints. For title-array tabs, a click instead runs a short animation
 * that moves positionOffset from 0 to 1 and commits the new tab when it ends. Set
 * mTabItemProvider, mTabItemLayoutType and tabMargin before building tabs, because they are read
 * only while tabs are created.
 */
package app.tabs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

import app.build.R

import app.log.Logger

import app.util.bindClick
import app.util.dp2px
import app.util.getColor

import com.google.android.material.animation.AnimationUtils

/**
 * 横向可滚动的 Tab 布局, 可与 ViewPager / ViewPager2 联动, 并绘制跟随滑动的下标指示器
 */
class TabLayout : HorizontalScrollView, ViewPager.OnPageChangeListener {

    /**
     * Property initializers, including tabsContainer, run before this body, so init can already
     * add the container as the only child.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    /**
     * onTabSelected fires only when the clicked tab differs from the current one, and
     * onTabReselected fires when it is the same; both run before the page or indicator moves.
     */
    interface OnTabSelectListener {
        fun onTabSelected(position: Int)
        fun onTabReselected(position: Int)
    }

    /**
     * Tab indices are this container's child indices, and click handlers resolve their tab with
     * indexOfChild at click time.
     */
    private val tabsContainer = LinearLayout(context).also {
        it.orientation = LinearLayout.HORIZONTAL
        it.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    }

    private var onTabSelectListener: OnTabSelectListener? = null

    //下标颜色
    private var indicatorColor: Int = 0

    //下标高度
    private var indicatorHeight: Int = 0

    //下标宽度
    private var indicatorWidth: Int = 0
    /**
     * Passed only to TabItemView for title-array tabs; the fallback 16f is in pixels, not dp.
     */
    private var indicatorTextSize: Float = 0f

    //下标圆角
    private var indicatorCornerRadius: Int = 0

    /**
     * The tab the indicator starts from; during pager scrolling it is the left page of the visible
     * pair, so it can differ from the selected page.
     */
    private var currentTab = 0
    /**
     * Fraction from 0 to 1 toward the next tab during pager scrolls, or toward the target tab
     * during a click animation.
     */
    private var positionOffset = 0f
    private var tabCount = 0
    /**
     * Last value passed to scrollTo, kept so that repeated identical scrolls are skipped.
     */
    private var lastScrollX = 0
    /**
     * indicatorRect holds the bounds that are painted, while indicatorDrawRect always spans the
     * full interpolated tab edges and is used to centre the scroll.
     */
    private val indicatorDrawable = GradientDrawable()
    private val indicatorRect = Rect()
    private val indicatorDrawRect = Rect()

    //是否开启字体放大效果
    var enableTitleScaleAnimation = false

    /**
     * When set, it supplies every tab view; a view that is not a TabItem gets no title, selection
     * state or badge from this class.
     */
    var mTabItemProvider: TabItemProvider? = null

    /**
     * 设置 TabLayout 的布局样式类型
     * [LAYOUT_TYPE_WEIGHT]: 等权重布局, 所有标签等分宽度
     * [LAYOUT_TYPE_WRAP]: 包裹内容, 标签宽度根据内容自适应
     *
     * @param value 布局类型 (LAYOUT_TYPE_WEIGHT 或 LAYOUT_TYPE_WRAP)
     */
    var mTabItemLayoutType = LAYOUT_TYPE_WEIGHT
        set(value) {
            // Container gravity changes at once, but tab layout params only change the next time
            // tabs are built.
            field = value
            setGravityForLayoutType(value)
        }

    /**
     * Split in half on each side of a tab in wrap mode; it stays 0 when the view is created
     * without attributes.
     */
    var tabMargin = 0
    private var onTabScrollChangedListener: OnScrollChangeListener? = null

    /**
     * 初始化 Fragment PageChangeCallback 滑动监听
     */
    private val onPageChangeCallback by lazy {
        // Lazy creation keeps a single instance, so the unregister-then-register pair in
        // setupWithViewPager2 never leaves duplicate callbacks.
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                this@TabLayout.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                this@TabLayout.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                this@TabLayout.onPageSelected(position)
            }
        }
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        // Without attributes every indicator value stays 0, so onDraw paints no indicator and
        // indicatorTextSize is 0f.
        if (null == attrs) return
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MiHoYoTabLayout)
        indicatorColor = ta.getColor(
            R.styleable.MiHoYoTabLayout_miHoYoTabIndicatorColor,
            getColor(context,R.color.black)
        )
        indicatorHeight =
            ta.getDimension(
                R.styleable.MiHoYoTabLayout_miHoYoTabIndicatorHeight,
                dp2px(5).toFloat()
            )
                .toInt()
        // The default of 0 means no indicator is painted unless a width is set, because onDraw
        // requires a positive width.
        indicatorWidth = ta.getDimension(
            R.styleable.MiHoYoTabLayout_miHoYoTabIndicatorWidth,
            dp2px(0).toFloat()
        ).toInt()
        indicatorTextSize =
            ta.getDimension(R.styleable.MiHoYoTabLayout_miHoYoTabIndicatorTextSize, 16f)
        indicatorCornerRadius =
            ta.getDimension(
                R.styleable.MiHoYoTabLayout_miHoYoTabIndicatorCornerRadius,
                dp2px(20).toFloat()
            )
                .toInt()
        tabMargin = ta.getDimension(R.styleable.MiHoYoTabLayout_miHoYoTabTabMargin, dp2px(20).toFloat()).toInt()
        // The typed array must be recycled once all values are read.
        ta.recycle()
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        initAttributes(context, attrs)

        // isFillViewport lets the container stretch to the view width so weighted tabs can share
        // it, and clipChildren false lets scaled titles draw past their bounds.
        isHorizontalScrollBarEnabled = false
        isFillViewport = true
        // ViewGroups skip onDraw by default; without this the indicator would never be painted.
        setWillNotDraw(false)
        clipChildren = false
        clipToPadding = false
        addView(tabsContainer)
    }

    companion object {
        /**
         * 等权重布局类型，所有标签宽度均等分配
         */
        const val LAYOUT_TYPE_WEIGHT = 1

        /**
         * 包裹内容布局类型，标签宽度根据内容自适应
         */
        const val LAYOUT_TYPE_WRAP = 2

        /**
         * 默认缩放比例 1.5
         */
        const val DEFAULT_SELECTED_SCALE = 1.5f
    }

    fun interface TabItemProvider {
        fun getTabView(index: Int): View
    }

    fun getTabsContainer(): LinearLayout = tabsContainer

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        onTabSelectListener = listener
    }

    fun setOnTabScrollChangedListener(listener: OnScrollChangeListener) {
        onTabScrollChangedListener = listener
    }

    /**
     * Builds tabs with no pager attached, so clicks animate the indicator themselves through
     * animateIndicatorTo.
     */
    fun setTabs(tabs: Array<String>, currentIndex: Int = 0) {
        this.tabCount = tabs.size
        this.currentTab = currentIndex
        populateTabsFromTitles(tabs)
        repeat(tabCount) { index ->
            val view = tabsContainer.getChildAt(index)
            if (view is TabItem) {
                view.setSelectedStatus(index == currentIndex)
                if (enableTitleScaleAnimation && index == currentIndex) {
                    view.scaleX = getTitleScale(view)
                    view.scaleY = getTitleScale(view)
                }
            }
        }
    }

    fun setupWithViewPager(vp: ViewPager, currentIndex: Int = 0) {
        // With no adapter nothing changes: no listener, no tabs, and the old tab count is kept.
        vp.adapter ?: return
        val adapter = vp.adapter!!
        this.tabCount = adapter.count
        // Removing first keeps a second setup call on the same pager from adding the listener
        // twice.
        vp.removeOnPageChangeListener(this)
        vp.addOnPageChangeListener(this)
        // currentTab must be set before populating, because populateFromViewPager ends with
        // updateTabStatus(currentTab).
        this.currentTab = currentIndex
        populateFromViewPager(vp)
        updateTabStatus(currentIndex)
    }

    fun setupWithViewPager2(vp: ViewPager2, currentIndex: Int = 0) {
        vp.adapter ?: return
        val adapter = vp.adapter!!
        this.tabCount = adapter.itemCount
        vp.unregisterOnPageChangeCallback(onPageChangeCallback)
        vp.registerOnPageChangeCallback(onPageChangeCallback)
        this.currentTab = currentIndex
        populateFromViewPager2(vp)
        updateTabStatus(currentIndex)
    }

    private fun populateFromViewPager(pager: ViewPager) {
        tabsContainer.removeAllViews()
        repeat(tabCount) { index ->
            val tabView = mTabItemProvider?.getTabView(index) ?: TabItemView(context)
            val title = pager.adapter?.getPageTitle(index)
            // The current-tab lambda reads pager.currentItem at click time, so reselection is
            // judged against the pager's live page.
            setupTabClick(tabView, title?.toString().orEmpty(),
                { pager.currentItem },
                { pager.currentItem = it }
            )

            tabsContainer.addView(tabView, index, createTabLayoutParams())
        }
        updateTabStatus(currentTab)
    }

    private fun populateFromViewPager2(pager: ViewPager2) {
        tabsContainer.removeAllViews()
        repeat(tabCount) { index ->
            val tabView = mTabItemProvider?.getTabView(index) ?: TabItemView(context)
            // ViewPager2 adapters carry no titles; only adapters that implement PageTitleProvider
            // supply one, and the others get an empty string.
            val title = (pager.adapter as? PageTitleProvider)?.getPageTitle(index)
            setupTabClick(tabView, title?.toString().orEmpty(),
                { pager.currentItem },
                { pager.setCurrentItem(it, vpSmoothScroll) }
            )
            tabsContainer.addView(tabView, index, createTabLayoutParams())
        }
        updateTabStatus(currentTab)
    }

    private fun populateTabsFromTitles(tabs: Array<String>) {
        tabsContainer.removeAllViews()
        repeat(tabCount) { index ->
            val tabView = mTabItemProvider?.getTabView(index) ?: TabItemView(context, indicatorTextSize)

            if (tabView is TabItem) {
                tabView.setTitle(tabs[index])
            }
            // This path compares against this.currentTab, which changes only in the animation's
            // end callback.
            tabView.bindClick {
                // Looking the index up at click time stays correct after repopulation, and -1
                // means the view is no longer in the container.
                val newTab = tabsContainer.indexOfChild(tabView)
                if (newTab != -1) {
                    if (currentTab != newTab) {
                        onTabSelectListener?.onTabSelected(newTab)
                        animateIndicatorTo(newTab)
                    } else {
                        onTabSelectListener?.onTabReselected(newTab)
                    }
                }
            }

            // 等权重时宽度设为 0，并配置 weight = 1f
            val lp = if (mTabItemLayoutType == LAYOUT_TYPE_WEIGHT)
                LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
                    weight = 1f
                    width = 0 // 必须为 0
                }
            else LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            ).apply {
                // Every layout type other than LAYOUT_TYPE_WEIGHT ends up here, with WRAP_CONTENT
                // height, whereas createTabLayoutParams gives wrap tabs MATCH_PARENT height.
                gravity = Gravity.CENTER
                // For example, a tabMargin of 40 gives 20 on each side and 40 between neighbours;
                // an odd 41 gives 20 and 20 through integer division.
                rightMargin = tabMargin / 2
                leftMargin = tabMargin / 2
            }
            tabsContainer.addView(tabView, index, lp)
        }

        updateTabStatus(currentTab)  // 确保更新状态
    }

    /**
     * Eases positionOffset from 0 to 1 over 200 ms, and each frame interpolates between currentTab
     * and targetTab; for example, going from tab 0 to tab 3 at 0.5 puts the edges halfway between
     * those two tabs.
     */
    private fun animateIndicatorTo(targetTab: Int) {
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { animator ->
                positionOffset = animator.animatedValue as Float
                Logger.debug("TabLayoutAnimator value $positionOffset")
                updateIndicator(currentTab, targetTab)
                invalidate()
            }

            addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    currentTab = targetTab
                    // 需要在这里重置这个值
                    positionOffset = 0f
                    updateTabStatus(currentTab)
                }
            })

            interpolator = AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR
            duration = 200
        }
        animator.start()
    }

    /**
     * Ignored when the index has no child or the child is not a TabItem.
     */
    fun updateTabOffset(index: Int , offset: Int) {
        val tabView = tabsContainer.getChildAt(index)
        if (tabView !is TabItem) return
        tabView.setTabPosition(offset)
    }

    /**
     * Moves both edges linearly by positionOffset; for example, from left 0 and right 100 to left
     * 300 and right 400, an offset of 0.25 gives 75 and 175.
     */
    fun updateIndicator(currentTab: Int, targetTab: Int) {
        Logger.debug("update indicator from $currentTab to $targetTab")
        val fromTab = tabsContainer.getChildAt(currentTab) ?: return // Handle null if child doesn't exist

        val fromLeft = fromTab.left.toFloat()
        val fromRight = fromTab.right.toFloat()

        val targetTabView = tabsContainer.getChildAt(targetTab) // Use a different variable name for clarity
        val targetLeft = targetTabView.left.toFloat()
        val targetRight = targetTabView.right.toFloat()

        // Interpolate left and right bounds based on the animation progress (0 to 1)
        indicatorRect.left =
            (fromLeft + (targetLeft - fromLeft) * positionOffset).toInt()
        indicatorRect.right =
            (fromRight + (targetRight - fromRight) * positionOffset).toInt()
        indicatorDrawRect.left = indicatorRect.left
        indicatorDrawRect.right = indicatorRect.right

        // 指定了下标宽度时，下标居中于 Tab
        if (indicatorWidth > 0) {
            // 1. 计算起始位置的中心偏移量
            val fromCenterOffset = fromTab.left + (fromTab.width - indicatorWidth - getTitleIndicatorOffset(currentTab)) / 2
            // 2. 计算目标位置的中心偏移量
            val targetCenterOffset = targetTabView.left + (targetTabView.width - indicatorWidth - getTitleIndicatorOffset(targetTab)) / 2
            // 3. 插值后的位置
            val animatedPosition = fromCenterOffset +
                    (positionOffset * (targetCenterOffset - fromCenterOffset)).toInt()

            // For example, a tab at left 100 with width 200, indicatorWidth 40 and a title offset
            // of 20 gives 100 + (200 - 40 - 20) / 2 = 170, so the indicator spans 170 to 210.
            indicatorRect.left = animatedPosition
            indicatorRect.right = indicatorRect.left + indicatorWidth
        }
    }

    // 更新Tab状态
    private fun updateTabStatus(selectedIndex: Int) {
        // The selected tab gets getTitleScale when scaling is enabled, and all other children get
        // 1.
        repeat(tabCount) { index ->
            val child = tabsContainer.getChildAt(index)
            if (child is TabItem) {
                child.setSelectedStatus(index == selectedIndex)
                Logger.debug("onPageSelected23333 position:$selectedIndex enableTitleScaleAnimation:$enableTitleScaleAnimation")
                if (enableTitleScaleAnimation) {
                    (0 until tabsContainer.childCount).forEach {
                        Logger.debug("onPageSelected23333 -> it : $it")
                        val view = tabsContainer.getChildAt(it)
                        // If the child being scaled is not a TabItem, the scale is taken from the
                        // TabItem found by the outer loop.
                        view.scaleX = if (it != selectedIndex) 1f else getTitleScale(view as? TabItem ?: child)
                        view.scaleY = if (it != selectedIndex) 1f else getTitleScale(view as? TabItem ?: child)
                    }
                }
            }
        }
    }

    /**
     * Returns null when currentTab has no child or that child is not a TabItem.
     */
    fun getCurrentTabView(): TabItem? {
        val child = tabsContainer.getChildAt(currentTab)
        if (child is TabItem) {
            return child
        }
        return null
    }

    private fun getTitleScale(tabView: TabItem): Float {
        // Values of 1 or more are used as they are, while anything below 1, including 0, becomes
        // 1.5; for example, 1.2 stays 1.2 and 0.8 becomes 1.5.
        return if (tabView.tabTextScaleWhenSelected >= 1F) {
            tabView.tabTextScaleWhenSelected
        } else {
            // 默认1.5倍
            DEFAULT_SELECTED_SCALE
        }
    }

    /**
     * The title is applied only to TabItem views, and the callback runs only when the clicked
     * index differs from what currentTab() returns.
     */
    fun setupTabClick(
        tabView: View, title: String, currentTab: () -> Int, callback: (Int) -> Unit
    ) {
        if (tabView is TabItem) {
            tabView.setTitle(title)
        }
        tabView.bindClick {
            val newTab = tabsContainer.indexOfChild(tabView)
            if (newTab != -1) {
                if (currentTab() != newTab) {
                    onTabSelectListener?.onTabSelected(newTab)
                    callback.invoke(newTab)
                } else {
                    onTabSelectListener?.onTabReselected(newTab)
                }
            }
        }
    }

    /**
     * Only clicks on ViewPager2 tabs use this; ViewPager clicks assign currentItem with that
     * pager's default behaviour.
     */
    var vpSmoothScroll: Boolean = false

    /**
     * 根据布局类型创建 TabView 的布局参数
     */
    private fun createTabLayoutParams(): LinearLayout.LayoutParams {
        // Used by both pager populate paths; an unknown type falls back to equal weights.
        return when (mTabItemLayoutType) {
            LAYOUT_TYPE_WRAP -> {
                // **包裹内容模式**：
                // 宽度设为 WRAP_CONTENT，标签宽度由自身内容和设置的左右边距决定。
                // Gravity.CENTER 确保内容在 TabView 内部居中。
                LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT
                ).apply {
                    gravity = Gravity.CENTER
                    // 在左右添加 tabMargin
                    rightMargin = tabMargin / 2
                    leftMargin = tabMargin / 2
                }
            }
            LAYOUT_TYPE_WEIGHT -> {
                // **等权重模式**：
                // 宽度设为 0f，通过 weight=1f 来平分剩余空间。
                LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
                    weight = 1f
                    width = 0
                }
            }
            else -> {
                // 默认使用等权重。
                LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
                    weight = 1f
                    width = 0
                }
            }
        }
    }

    // 根据布局类型设置对齐方式
    private fun setGravityForLayoutType(layoutType: Int) {
        when (layoutType) {
            LAYOUT_TYPE_WRAP,
            -> {
                // **包裹内容模式**：TabsContainer 居中对齐
                tabsContainer.gravity = Gravity.CENTER
            }
            else -> {
                // **等权重模式**：不指定对齐方式
                tabsContainer.gravity = Gravity.NO_GRAVITY
            }
        }
    }

    /**
     * Runs on every layout and from scrollToCurrentTab, always interpolating toward currentTab + 1
     * as pager scrolling does; on the last tab the offset is ignored and the indicator matches
     * that tab.
     */
    private fun updateIndicatorRect() {
        val currentTabView = tabsContainer.getChildAt(currentTab) ?: return
        var left = currentTabView.left.toFloat()
        var right = currentTabView.right.toFloat()

        if (currentTab < tabCount - 1) {
            val nextTabView = tabsContainer.getChildAt(currentTab + 1)
            val nextLeft = nextTabView.left.toFloat()
            val nextRight = nextTabView.right.toFloat()
            left += (nextLeft - left) * positionOffset
            right += (nextRight - right) * positionOffset
        }

        indicatorRect.left = left.toInt()
        indicatorRect.right = right.toInt()
        indicatorDrawRect.left = indicatorRect.left
        indicatorDrawRect.right = indicatorRect.right
        // 获取当前Tab标题的宽度和逻辑：
        // 1. 先设置Left 为 TabItem Left
        // 2. 在 left 中增加 indicatorWidth 的一半宽度
        // 3. 减去当前标题在 TabItem 中居中的 indicatorWidth 一半的宽度
        if (indicatorWidth > 0) {
            // Uses the same centring formula as updateIndicator, interpolated toward the next tab.
            var left = currentTabView.left + ((currentTabView.width - indicatorWidth - getTitleIndicatorOffset(currentTab)) / 2)
            if (currentTab < tabCount - 1) {
                val nextTabView = tabsContainer.getChildAt(currentTab + 1)
                val nextLeft = nextTabView.left + ((nextTabView.width - indicatorWidth - getTitleIndicatorOffset(currentTab + 1)) / 2)
                left += (positionOffset * (nextLeft - left)).toInt()
            }
            indicatorRect.left = left
            indicatorRect.right = left + indicatorWidth
        }
        Logger.debug("IndicatorRect left ${indicatorRect.left} right ${indicatorRect.right} currentTab $currentTab offset $positionOffset")
    }

    /**
     * Nonzero only for TabItemView; the difference is subtracted before halving, so a root 120
     * wide with a title 80 wide shifts the indicator 20 to the left.
     */
    private fun getTitleIndicatorOffset(position: Int): Int {
        val child = tabsContainer.getChildAt(position)
        if (child !is TabItemView) return 0
        val mIndicatorRootLl:LinearLayout = child.findViewById(R.id.indicatorRootLl)
        val mTabTitle:TextView = child.findViewById(R.id.mTabLayoutTabTvTitle)
        return mIndicatorRootLl.width - mTabTitle.width
    }

    /**
     * The indicator sits at the bottom, indicatorHeight tall, offset by paddingLeft and drawn in
     * the same content coordinates as the tab children, so it scrolls with them.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (isInEditMode || tabCount <= 0 || tabsContainer.childCount == 0) return

        val height = height
        val paddingLeft = paddingLeft
        if (indicatorHeight > 0 && indicatorWidth > 0) {
            indicatorDrawable.setColor(indicatorColor)
            indicatorDrawable.setBounds(
                paddingLeft + indicatorRect.left,
                height - indicatorHeight,
                paddingLeft + indicatorRect.right,
                height
            )
            indicatorDrawable.cornerRadius = indicatorCornerRadius.toFloat()
            indicatorDrawable.draw(canvas)
        }
    }

    /**
     * Child positions are only known after layout, so the indicator bounds are rebuilt here.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        updateIndicatorRect()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        Logger.debug("onPageScrolled position $position offset $positionOffset")
        // 只记录状态，不启动动画
        currentTab = position
        this.positionOffset = positionOffset
        // 直接更新指示器位置
        post {
            scrollToCurrentTab()
            invalidate()
        }
    }

    /**
     * Only selection and scale change here; the indicator is moved by onPageScrolled.
     */
    override fun onPageSelected(position: Int) {
        updateTabStatus(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * For example, a tab at left 400 with width 200 and offset 0.5 gives 500; a 600-wide view with
     * no padding subtracts 300, and a 200-wide indicator span adds 100, so the strip scrolls to
     * 300.
     */
    private fun scrollToCurrentTab() {
        if (tabCount <= 0) return

        val offset = (positionOffset * tabsContainer.getChildAt(currentTab).width).toInt()
        var newScrollX = tabsContainer.getChildAt(currentTab).left + offset

        newScrollX -= width / 2 - paddingLeft
        // 用插值后的x坐标进行滚动
        updateIndicatorRect()
        newScrollX += (indicatorDrawRect.right - indicatorDrawRect.left) / 2
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX
            scrollTo(newScrollX, 0)
        }
    }

    /**
     * Forwards every scroll change, including those made by scrollToCurrentTab.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onTabScrollChangedListener?.onScrollChange(
            this, l, t, oldl, oldt
        )
    }

    /**
     * 设置指定tab的选中状态
     * @param index Tab下标
     * @param isSelected 是否选中
     */
    fun setTabSelectedState(index: Int, isSelected: Boolean) {
        // Only shows or hides a TabItem's badge; selection state and scale are left unchanged.
        val tab = tabsContainer.getChildAt(index)
        if (tab is TabItem) {
            if (isSelected) {
                tab.showBadge()
            } else {
                tab.hideBadge()
            }
        }
    }

    // 辅助方法：缩放字体大小
    fun scaleTitleSize(fraction: Float, skipScale: Boolean) {
        // Scales only the currentTab view; with a scale of 1.5 and a fraction of 0.4 it applies 1
        // + 0.5 × 0.4 = 1.2.
        if (skipScale) return
        Logger.debug("scaleTitleSize mCurrentTab:$currentTab fraction:$fraction")
        val currentView = tabsContainer.getChildAt(currentTab)
        if (enableTitleScaleAnimation && currentView != null && currentView is TabItem){
            currentView.scaleX = 1F + (getTitleScale(currentView) - 1F) * fraction
            currentView.scaleY = 1F + (getTitleScale(currentView) - 1F) * fraction
        }
    }
}
