/*
 * Builds and drives the payment dialog's view layer. attachDialog inflates PaymentDialogBinding
 * from the owning PaymentDialog, copies its activity and PayViewModel, and adapts the layout to
 * the aspect ratio and to small screens. It must run before any other member, because they all
 * read the lateinit binding. The dialog then supplies click and list callbacks, pushes goods into
 * two horizontal RecyclerViews, and switches between the conventional list (onPayOpened) and the
 * active list (onPayResult), while scroll listeners and posted calls recompute the left and right
 * drag-more arrows. Most methods first ask the static m__m director whether to redirect; if so,
 * they pass their arguments to invocationDispatch and skip their own body.
 */
package pay.dialog

import adapter.GameGoodAdapter
import adapter.PayItemAdapter
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import color.ColorParser
import com.bumptech.glide.Glide
import com.landaren.zennorio.commonlib.bean.StorePage
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.utils.colorToHex
import com.landaren.zennorio.commonlib.utils.dpToPx
import com.landaren.zennorio.commonlib.utils.getAspectRatio
import com.landaren.zennorio.commonlib.utils.getScaleRatio
import com.landaren.zennorio.commonlib.utils.hideView
import com.landaren.zennorio.commonlib.utils.invisibleView
import com.landaren.zennorio.commonlib.utils.isSmallScreen
import com.landaren.zennorio.commonlib.utils.setDebouncedClick
import com.landaren.zennorio.commonlib.utils.showView
import com.landaren.zennorio.interfaces.pay.http.entity.GameGoodItem
import com.landaren.zennorio.interfaces.pay.http.entity.PayItemBean
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import customize.CustomizeConfigManager
import databinding.PaymentDialogBinding
import flags.AppFlags
import hotfix.AppContextHolder
import html.HtmlUtils
import i18n.TextResources
import log.Logger
import pay.ui.PayCommonManager
import pay.R
import viewmodel.PayViewModel
import kotlin.math.max
import kotlin.math.min

/**
 * 支付弹窗 UI 实现。
 *
 * - inflate 并持有 [PaymentDialogBinding]
 * - 事件绑定：由外部传入回调，内部只负责 UI 的 debounce 点击与基础交互
 */
internal class PaymentDialogUi : PaymentView {

    /**
     * Shared by every instance. While it is null, each guarded member runs its own body; when it
     * is set, isRedirect decides per string key and index whether invocationDispatch replaces that
     * body.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Set only in attachDialog, and read later by bindStorePage for itemType.
     */
    private lateinit var dialog: PaymentDialog

    /**
     * Inflated in attachDialog. Because it is lateinit, any member that reaches it before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: PaymentDialogBinding
    private lateinit var payViewModel: PayViewModel
    private lateinit var activity: androidx.appcompat.app.AppCompatActivity
    /**
     * Holds the running tab-highlight margin animation. animateBottomMargin cancels it before
     * changing the margin, so two animators never write the same top margin at once.
     */
    private var tabAnimator: ValueAnimator? = null

    /**
     * Returns the inflated root, so callers must read it only after attachDialog. When redirected,
     * the dispatched result is cast to View.
     */
    override val rootView: View
        get() {
            val director = m__m
            if (director != null && director.isRedirect("-50940da7", 0)) {
                return director.invocationDispatch("-50940da7", 0, this, AppContextHolder.appContext) as View
            }
            return binding.root
        }

    override fun attachDialog(dialog: PaymentDialog) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 1)) {
            director.invocationDispatch("-50940da7", 1, this, dialog)
            return
        }
        this.dialog = dialog
        activity = dialog.activity
        payViewModel = dialog.payViewModel
        // The decor view is passed only for layout params, and attachToParent is false, so the
        // dialog decides where the root goes. A null window gives a null parent.
        binding = PaymentDialogBinding.inflate(dialog.layoutInflater, dialog.window?.decorView as? ViewGroup, false)

        // Taps on the root background go to the dialog's windowStyleAction through
        // setDebouncedClick.
        binding.rootPayView.setDebouncedClick {
            dialog.windowStyleAction()
        }

        // 扩大关闭按钮的点击区域
        binding.rootPayView.post {
            // Posted so the close button is laid out first and getHitRect returns real bounds. Run
            // immediately, the rect would still be empty.
            expandCloseTouchArea()
        }

        // 默认隐藏活动详情按钮
        binding.tvActiveDetail.hideView()

        // Builds a transparent outlined pill with a 1dp stroke and 11dp corners. bindCharacter
        // later rebuilds the same shape in the store page's button color.
        val shape = GradientDrawable()
        shape.setColor(Color.TRANSPARENT) // 设置背景色（如果需要）

        // 设置边框
        shape.setStroke(
            dpToPx(1),
            ColorParser.parseColor("#FF747474")
        )

        // 设置圆角
        shape.cornerRadius = dpToPx(11).toFloat()
        binding.tvActiveDetail.background = shape

        // The ratio is consumed after layout by adjustPortraitEventsLayout, because one of its
        // cases needs the portrait view's measured width.
        val ratio = activity.getAspectRatio()
        Logger.log("screenRatio = $ratio")
        binding.ivActiveGoodsPortraitPurchaseEvents.post {
            adjustPortraitEventsLayout(ratio)
        }
        // ----------横屏 pad 情况适配 ----------
        if (activity.isSmallScreen()) {
            // title 布局
            binding.ivActiveGoodsTitle.post {
                // Posted so the title's params change after the first layout pass; this happens
                // only on small screens.
                adjustTitleLayout()
            }

            val scale = activity.getScaleRatio()
            Logger.log("pad scale = $scale")
            // An infinite or NaN scale would corrupt view transforms, so the method returns here.
            // That skips the close, tab, detail and width adjustments below, but the title
            // adjustment already posted still runs.
            if (scale.isInfinite() || scale.isNaN()) {
                return
            }

            // 关闭按钮
            binding.ivClose.scaleX = scale
            binding.ivClose.scaleY = scale
            // With the pivot at the top-left corner, the scaled close button grows right and down
            // and keeps that corner in place.
            binding.ivClose.pivotX = 0f
            binding.ivClose.pivotY = 0f
            // 适配 pad tab 布局
            binding.clTabContainer.post {
                // Posted because scaleTabContainer pivots on the container width, which is zero
                // before layout.
                scaleTabContainer(scale)
            }
            // 适配 pad 活动详情按钮
            binding.tvActiveDetail.scaleX = 1.2f
            binding.tvActiveDetail.scaleY = 1.2f
            binding.tvActiveDetail.pivotX = 0f
            binding.tvActiveDetail.pivotY = 0f
            // 固定定宽
            binding.clSelectTabBg.updateLayoutParams<ConstraintLayout.LayoutParams> {
                // The width follows the pad factor. With scale 1.5, the selected-tab background
                // becomes 1.5 times the pixels of 130dp.
                width = (dpToPx(130) * scale).toInt()
            }
        }
    }

    /**
     * Picks one of three cases from the aspect ratio. Strictly between 1.7 and 2, the portrait
     * shifts right by 15% of its width, or by 60dp if its width is still zero. Below 1.7, its
     * height is limited to 80% of the constraint. At exactly 1.7, or at 2 and above, nothing
     * changes. Example: ratio 1.8 with a width of 400px gives translationX 60px.
     */
    private fun adjustPortraitEventsLayout(screenRatio: Float) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 32)) {
            director.invocationDispatch("-50940da7", 32, null, screenRatio, this)
            return
        }
        if (screenRatio > 1.7 && screenRatio < 2) {
            val translationX = if (binding.ivActiveGoodsPortraitPurchaseEvents.width > 0) {
                Logger.log(
                    "screenRatio > 1.7 && screenRatio < 2, dialog.ivActiveGoodsPortraitPurchaseEvents translationX:${binding.ivActiveGoodsPortraitPurchaseEvents.width * 0.15}"
                )
                (binding.ivActiveGoodsPortraitPurchaseEvents.width * 0.15).toFloat()
            } else {
                Logger.log(
                    "screenRatio > 1.7 && screenRatio < 2, dialog.ivActiveGoodsPortraitPurchaseEvents translationX:could not get ivActiveGoodsPortraitPurchaseEvents.width, use 60.dp2px"
                )
                dpToPx(60).toFloat()
            }
            binding.ivActiveGoodsPortraitPurchaseEvents.translationX = translationX
        } else if (screenRatio < 1.7) {
            // Setting topToTop to -1 (ConstraintLayout's UNSET) detaches the top edge, so the 80%
            // height hangs from the remaining constraints. Reassigning layoutParams requests a new
            // layout.
            binding.ivActiveGoodsPortraitPurchaseEvents.layoutParams = (binding.ivActiveGoodsPortraitPurchaseEvents.layoutParams
                    as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams).apply {
                matchConstraintPercentHeight = 0.80f
                topToTop = -1
            }
        }
    }

    /**
     * A width of 0 means match-constraint, which matchConstraintPercentWidth needs in order to
     * apply; the title then spans 65% of its constraint width. This is called only on small
     * screens.
     */
    private fun adjustTitleLayout() {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 33)) {
            director.invocationDispatch("-50940da7", 33, null, this)
            return
        }
        Logger.log("screenRatio < 1.7, dialog.ivActiveGoodsTitle updateLayoutParams")
        binding.ivActiveGoodsTitle.layoutParams = (binding.ivActiveGoodsTitle.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams).apply {
            width = 0
            matchConstraintPercentWidth = 0.65f
        }
    }

    /**
     * Putting the pivot at the right edge and the top keeps the container's top-right corner fixed
     * while it scales, so it stays aligned to its right-side constraint.
     */
    private fun scaleTabContainer(scale: Float) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 34)) {
            director.invocationDispatch("-50940da7", 34, null, this, scale)
            return
        }
        binding.clTabContainer.pivotX = binding.clTabContainer.width.toFloat()
        binding.clTabContainer.pivotY = 0f
        binding.clTabContainer.scaleX = scale
        binding.clTabContainer.scaleY = scale
    }

    /**
     * Defers the close-button check until after the next layout, so the button's top position has
     * been measured.
     */
    override fun onAttachedToWindow() {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 18)) {
            director.invocationDispatch("-50940da7", 18, this, AppContextHolder.appContext)
            return
        }
        binding.ivClose.post {
            adjustCloseButtonLayout()
        }
    }

    /**
     * A top of zero or less means the button sits at or past its parent's top edge. It is then
     * pinned to the top with a 10dp margin, vertical bias 0 and no bottom margin. A positive top
     * leaves the layout unchanged.
     */
    private fun adjustCloseButtonLayout() {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 40)) {
            director.invocationDispatch("-50940da7", 40, null, this)
            return
        }
        if (binding.ivClose.top <= 0) {
            binding.ivClose.updateLayoutParams<androidx.constraintlayout.widget.ConstraintLayout.LayoutParams> {
                verticalBias = 0f
                topMargin = dpToPx(10)
                bottomMargin = 0 // 底部边距设为0
            }
        }
    }

    /**
     * Handles the conventional list. Arrows hide while the user drags and are recomputed for
     * psSelect once scrolling goes idle; other states, such as settling, change nothing.
     */
    private val psScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> refreshDragMoreIcons(binding.psSelect)
                RecyclerView.SCROLL_STATE_DRAGGING -> hideDragMoreIcons()
            }
        }
    }

    private fun hideDragMoreIcons() {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 24)) {
            director.invocationDispatch("-50940da7", 24, this, AppContextHolder.appContext)
            return
        }
        // Hides both arrows, whichever list is showing.
        binding.ivRightDragMore.hideView()
        binding.ivLeftDragMore.hideView()
    }

    /**
     * Recomputes both arrows for one list. The default is the active-goods list; callers for the
     * conventional list pass psSelect.
     */
    private fun refreshDragMoreIcons(recyclerView: RecyclerView = binding.rvActiveGoodSelect) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 25)) {
            director.invocationDispatch("-50940da7", 25, this, recyclerView)
            return
        }
        updateRightDragMore(recyclerView)
        updateLeftDragMore(recyclerView)
    }

    /**
     * Shows the right arrow while the last item is off screen or less than two thirds visible. If
     * the list is not visible, or has no LinearLayoutManager or no adapter, the arrow is left
     * untouched.
     */
    private fun updateRightDragMore(recyclerView: RecyclerView = binding.rvActiveGoodSelect) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 27)) {
            director.invocationDispatch("-50940da7", 27, this, recyclerView)
            return
        }
        if (recyclerView.visibility != View.VISIBLE) return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val adapter = recyclerView.adapter ?: return
        val itemCount = adapter.itemCount
        if (itemCount == 0) {
            binding.ivRightDragMore.hideView()
            return
        }
        // Whatever the name says, this is the index of the last item: itemCount minus one.
        val lastVisibleIndex = itemCount - 1
        // findLastVisibleItemPosition also counts partly visible items, so a result below the last
        // index means at least one item lies wholly past the right edge.
        val lastFullyVisible = layoutManager.findLastVisibleItemPosition()
        if (lastFullyVisible < lastVisibleIndex) {
            binding.ivRightDragMore.showView()
            return
        }
        // Null means the last item has no attached view, so it is treated as off screen and the
        // arrow shows.
        val lastItem = layoutManager.findViewByPosition(lastVisibleIndex) ?: run {
            binding.ivRightDragMore.showView()
            return
        }
        // With clipToPadding set, the visible window excludes the padding; otherwise the full
        // width counts.
        val rvRight = if (recyclerView.clipToPadding) {
            recyclerView.width - recyclerView.paddingRight
        } else {
            recyclerView.width
        }
        val rvLeft = if (recyclerView.clipToPadding) {
            0 + recyclerView.paddingLeft
        } else {
            0
        }
        val visibleRight = min(lastItem.right, rvRight)
        val visibleLeft = max(lastItem.left, rvLeft)
        val visibleWidth = (visibleRight - visibleLeft).coerceAtLeast(0)
        // Example: an item from 850 to 1150 in a window of 0 to 1000 shows 150 of its 300px, a
        // ratio of 0.5. That is below two thirds, so the arrow shows. A zero-width item counts as
        // fully visible.
        val visibleRatio = if (lastItem.width > 0) visibleWidth.toFloat() / lastItem.width else 1f
        val hideThreshold = 2f / 3f
        if (visibleRatio >= hideThreshold) {
            binding.ivRightDragMore.hideView()
        } else {
            binding.ivRightDragMore.showView()
        }
    }

    /**
     * Mirrors updateRightDragMore for the first item, with two differences. An unattached first
     * item hides the arrow, and a ratio of exactly two thirds shows it, because the test is at
     * most rather than below.
     */
    private fun updateLeftDragMore(recyclerView: RecyclerView = binding.rvActiveGoodSelect) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 29)) {
            director.invocationDispatch("-50940da7", 29, this, recyclerView)
            return
        }
        if (recyclerView.visibility != View.VISIBLE) return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val adapter = recyclerView.adapter ?: return
        if (adapter.itemCount == 0) {
            binding.ivLeftDragMore.hideView()
            return
        }
        val firstFullyVisible = layoutManager.findFirstVisibleItemPosition()
        // Any first visible position above 0 means item 0 has scrolled out on the left.
        if (firstFullyVisible > 0) {
            binding.ivLeftDragMore.showView()
            return
        }
        val firstItem = layoutManager.findViewByPosition(0) ?: run {
            binding.ivLeftDragMore.hideView()
            return
        }
        val rvRight = if (recyclerView.clipToPadding) {
            recyclerView.width - recyclerView.paddingRight
        } else {
            recyclerView.width
        }
        val rvLeft = if (recyclerView.clipToPadding) {
            0 + recyclerView.paddingLeft
        } else {
            0
        }
        val visibleRight = min(firstItem.right, rvRight)
        val visibleLeft = max(firstItem.left, rvLeft)
        val visibleWidth = (visibleRight - visibleLeft).coerceAtLeast(0)
        // Example: a first item from -200 to 100 (width 300), with the window starting at 0, shows
        // 100/300, about 0.33, so the left arrow shows.
        val visibleRatio = if (firstItem.width > 0) visibleWidth.toFloat() / firstItem.width else 1f
        val hideThreshold = 2f / 3f
        if (visibleRatio <= hideThreshold) {
            binding.ivLeftDragMore.showView()
        } else {
            binding.ivLeftDragMore.hideView()
        }
    }

    /**
     * Routes taps on the close button, both tab labels, the detail button, the play card and the
     * coin block to the given callbacks through setDebouncedClick. The caller decides what each
     * tap does.
     */
    override fun bindClickListeners(
        onCloseClick: () -> Unit,
        onTabActiveGoodsClick: () -> Unit,
        onTabConventionalGoodsClick: () -> Unit,
        onActiveDetailClick: () -> Unit,
        onActiveDetailV2Click: () -> Unit,
        onPlayCardClick: () -> Unit,
        onMiCloudCoinClick: () -> Unit,
    ) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 2)) {
            director.invocationDispatch(
                "-50940da7",
                2,
                this,
                onCloseClick,
                onTabActiveGoodsClick,
                onTabConventionalGoodsClick,
                onActiveDetailClick,
                onActiveDetailV2Click,
                onPlayCardClick,
                onMiCloudCoinClick
            )
            return
        }
        binding.ivClose.setDebouncedClick { onCloseClick() }
        binding.tvTabActiveGoods.setDebouncedClick { onTabActiveGoodsClick() }
        binding.tvTabConventionalGoods.setDebouncedClick { onTabConventionalGoodsClick() }
        binding.tvActiveDetail.setDebouncedClick { onActiveDetailClick() }
        binding.clPlayCard.setDebouncedClick { onPlayCardClick() }
        binding.clMiCloudCoin.setDebouncedClick { onMiCloudCoinClick() }
    }

    /**
     * Position 1 selects the active-goods label. Any other value, including 0 or an out-of-range
     * position, selects the conventional label. The two labels are always set opposite to each
     * other.
     */
    override fun onTabPageChanged(position: Int) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 6)) {
            director.invocationDispatch("-50940da7", 6, this, position)
            return
        }
        // Sync TabView states
        if (position == 1) {
            binding.tvTabActiveGoods.isSelected = true
            binding.tvTabConventionalGoods.isSelected = false
        } else {
            binding.tvTabActiveGoods.isSelected = false
            binding.tvTabConventionalGoods.isSelected = true
        }
    }

    /**
     * Produces the same state as onTabPageChanged(1), without needing a pager position.
     */
    override fun selectActiveGoodsTab() {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 11)) {
            director.invocationDispatch("-50940da7", 11, this, AppContextHolder.appContext)
            return
        }
        binding.tvTabActiveGoods.isSelected = true
        binding.tvTabConventionalGoods.isSelected = false
    }

    /**
     * Produces the same state as onTabPageChanged with any position other than 1.
     */
    override fun selectConventionalTab() {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 12)) {
            director.invocationDispatch("-50940da7", 12, this, AppContextHolder.appContext)
            return
        }
        binding.tvTabActiveGoods.isSelected = false
        binding.tvTabConventionalGoods.isSelected = true
    }

    override fun hideTabBackground() {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 9)) {
            director.invocationDispatch("-50940da7", 9, this, AppContextHolder.appContext)
            return
        }
        binding.clSelectTabBg.hideView()
    }

    override fun showTabBackground() {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 10)) {
            director.invocationDispatch("-50940da7", 10, this, AppContextHolder.appContext)
            return
        }
        binding.clSelectTabBg.showView()
    }

    /**
     * Moves the tab highlight by changing its top margin. The margin is 8dp, plus the active tab's
     * height and 1dp when yTranslation is 0; any other yTranslation keeps 8dp. Example at 3x
     * density with a 120px tab: 24 + 120 + 3 = 147px. The title image is refreshed from the
     * current store page first.
     */
    override fun animateBottomMargin(yTranslation: Int, isAnim: Boolean) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 13)) {
            director.invocationDispatch("-50940da7", 13, this, yTranslation, isAnim)
            return
        }
        // Re-binds the title whenever a store page exists; a null page skips this step.
        PayCommonManager.getStorePage()?.let {
            bindStorePage(it)
        }
        val tabLayoutParams = binding.tabSelectBg.layoutParams as? ConstraintLayout.LayoutParams
        tabLayoutParams?.let { layoutParams ->
            var margin = dpToPx(8)
            if (yTranslation == 0) {
                margin += binding.tvTabActiveGoods.height + dpToPx(1)
            }
            // Cancelled in the non-animated branch as well, so a running animation cannot
            // overwrite the margin set directly below.
            tabAnimator?.cancel()
            if (isAnim) {
                val currentMargin = layoutParams.topMargin
                // When the margin is already at the target, no new animator starts and the field
                // keeps the cancelled one.
                if (margin != currentMargin) {
                    tabAnimator = ValueAnimator.ofFloat(currentMargin.toFloat(), margin.toFloat()).apply {
                        addUpdateListener { animation ->
                            onTabAnimationUpdate(layoutParams, animation)
                        }
                        // The config gives the duration in seconds, and the default is 0.25. A
                        // missing config and a config of 0.25 both give 250ms.
                        duration = ((CustomizeConfigManager.getConfig()?.paymentViewAnimation?.tabButtonAnimationDuration
                            ?: 0.25f) * 1000).toLong()
                        start()
                    }
                }
            } else {
                layoutParams.setMargins(
                    layoutParams.leftMargin,
                    margin,
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin
                )
                // Reassigning the same params object requests a relayout so the new margin takes
                // effect.
                binding.tabSelectBg.layoutParams = layoutParams
            }
        }
    }

    /**
     * Chooses the title URL by dialog.itemType: 0 uses cloud_item_title_url, and any other value
     * uses game_item_title_url. A null page, missing URL or blank URL clears the pending Glide
     * request and the drawable, so no stale title stays. The method does nothing once the activity
     * is finishing or destroyed, since Glide.with rejects a destroyed activity.
     */
    private fun bindStorePage(storePage: StorePage?) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 4)) {
            director.invocationDispatch("-50940da7", 4, this, storePage)
            return
        }
        if (activity.isFinishing || activity.isDestroyed) return
        val titleUrl = dialog.itemType.let {
            if (it == 0) {
                storePage?.cloud_item_title_url
            } else {
                storePage?.game_item_title_url
            }
        }?.takeIf { it.isNotBlank() }

        if (titleUrl != null) {
            Glide.with(activity)
                .load(titleUrl)
                .into(binding.ivActiveGoodsTitle)
        } else {
            Glide.with(activity)
                .clear(binding.ivActiveGoodsTitle)
            binding.ivActiveGoodsTitle.setImageDrawable(null)
        }
    }

    /**
     * Loads the portrait and its background from the store page, then the title through
     * bindStorePage, then tints the detail button. A blank or missing portrait URL clears the
     * portrait. A blank or missing background URL resets the background to the placeholder
     * drawable, which also covers loading and load errors.
     */
    override fun bindCharacter(storePage: StorePage?) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 3)) {
            director.invocationDispatch("-50940da7", 3, this, storePage)
            return
        }
        if (activity.isFinishing || activity.isDestroyed) return
        if (!storePage?.character_url.isNullOrBlank()) {
            Glide.with(activity)
                .load(storePage?.character_url)
                .into(DrawableImageTarget(binding.ivActiveGoodsPortraitPurchaseEvents))
        } else {
            Glide.with(activity).clear(binding.ivActiveGoodsPortraitPurchaseEvents)
            binding.ivActiveGoodsPortraitPurchaseEvents.setImageDrawable(null)
        }

        if (!storePage?.character_background_url.isNullOrBlank()) {
            Glide.with(activity)
                .load(storePage?.character_background_url)
                .placeholder(R.drawable.img_placeholder_purchase_bg)
                .error(R.drawable.img_placeholder_purchase_bg)
                .into(binding.ivPurchaseBg)
        } else {
            Glide.with(activity).clear(binding.ivPurchaseBg)
            binding.ivPurchaseBg.setImageResource(R.drawable.img_placeholder_purchase_bg)
        }

        bindStorePage(storePage)

        // A null page or a null button_color falls back to the same grey outline used in
        // attachDialog. An empty button_color leaves the previous outline and text color in place.
        val colorString = storePage?.button_color ?: "#FF747474"
        if (colorString.isNotEmpty()) {
            val color = ColorParser.parseColor(colorString)
            val shape = GradientDrawable()
            shape.setColor(Color.TRANSPARENT) // 设置背景色（如果需要）

            // 设置边框
            shape.setStroke(dpToPx(1), color)

            // 设置圆角
            shape.cornerRadius = dpToPx(11).toFloat()
            // The stroke and the text share one color, so the outline and the label match.
            binding.tvActiveDetail.background = shape
            binding.tvActiveDetail.setTextColor(color)
        }
    }

    /**
     * Refreshes the play card line, and the coin line only when tabIndex is 0. The play card block
     * is hidden when the cloud config disables that function. Otherwise, its icon and text come
     * from the view model passed in here, not the one stored in attachDialog.
     */
    override fun updateWalletInfo(payViewModel: PayViewModel, tabIndex: Int) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 17)) {
            director.invocationDispatch("-50940da7", 17, this, payViewModel, tabIndex)
            return
        }
        if (CloudConfig.isFunctionDisabled(activity, "cg.key_function_play_card")) {
            binding.clPlayCard.hideView()
        } else {
            binding.clPlayCard.showView()
            var playCardText: CharSequence = ""
            val walletInfo = payViewModel.walletInfo
            if (walletInfo != null) {
                // 体验卡使用单独的图标
                if (walletInfo.cardAvailable() && walletInfo.playCard?.isTrialPlayCard() == true) {
                    binding.ivPlayCardIcon.setImageResource(R.drawable.icon_general_trialpass)
                } else {
                    binding.ivPlayCardIcon.setImageResource(R.drawable.icon_purchase_sum_cloudpass)
                }
                val cardInfo = payViewModel.playCardInfo
                if (cardInfo != null) {
                    // Three states come from expire and remainingSeconds. A positive expire with
                    // no remaining seconds reads as expired, a non-positive expire reads as
                    // unsubscribed, and anything else shows the HTML reminder from
                    // payPlayCardRemind. Example: expire 1 with remainingSeconds 0 gives expired.
                    val text: CharSequence? = if (cardInfo.expire > 0L && cardInfo.remainingSeconds <= 0L) {
                        TextResources.getString("goods_page_playcard_expired")
                    } else if (cardInfo.expire <= 0L) {
                        TextResources.getString("goods_page_playcard_unsubscribed")
                    } else {
                        HtmlUtils.fromHtml(cardInfo.payPlayCardRemind(activity))
                    }
                    // A null string leaves the text empty, as does a null walletInfo or
                    // playCardInfo.
                    if (text != null) {
                        playCardText = text
                    }
                }
            }
            binding.tvPlayCard.text = playCardText
        }
        if (tabIndex == 0) {
            // Missing wallet or coin data count as zero. A negative exchange amount switches that
            // number to the error color.
            val exchangeCoinNum = payViewModel.walletInfo?.coin?.coinNumExchange() ?: 0L
            val coinNum = payViewModel.walletInfo?.coin?.coinNum ?: 0L
            val coinText = TextResources.getFormatString(
                "format_coin_amount_duration_full",
                arrayOf<Any>(
                    colorToHex(
                        ContextCompat.getColor(
                            activity,
                            if (exchangeCoinNum < 0L) R.color.function_error else R.color.white_alpha_100
                        )
                    ),
                    10,
                    exchangeCoinNum,
                    colorToHex(ContextCompat.getColor(activity, R.color.white_alpha_60)),
                    10,
                    colorToHex(ContextCompat.getColor(activity, R.color.white_alpha_60)),
                    10,
                    coinNum
                )
            )
            // Rendered through HtmlUtils.fromHtml so the hex colors placed into the format string
            // take effect.
            binding.tvMiCloudCoin.text = HtmlUtils.fromHtml(coinText)
        }
    }

    /**
     * Installs fresh, empty adapters and horizontal layout managers on both lists, so no items
     * show until updateConventionalGoods or updateActiveGoods runs. Both arrows start hidden. Each
     * arrow scrolls whichever list is visible, checking the active list first.
     */
    override fun bindSelectLists(
        onConventionalGoodsItemClick: (PayItemBean) -> Unit,
        onActiveGoodsItemClick: (GameGoodItem) -> Unit,
        onShowDesDialog: (title: String, desc: CharSequence, depth: Int) -> Unit,
    ) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 5)) {
            director.invocationDispatch(
                "-50940da7",
                5,
                this,
                onConventionalGoodsItemClick,
                onActiveGoodsItemClick,
                onShowDesDialog
            )
            return
        }
        binding.psSelect.adapter = PayItemAdapter(payViewModel, emptyList()) { onConventionalGoodsItemClick(it) }
        binding.psSelect.layoutManager = LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        // Removing before adding keeps a single registration of each listener if this method runs
        // again.
        psScrollListener?.let { binding.psSelect.removeOnScrollListener(it) }
        binding.psSelect.addOnScrollListener(psScrollListener)

        // The active list is shown here; onPayOpened later swaps in the conventional list.
        binding.rvActiveGoodSelect.showView()
        binding.rvActiveGoodSelect.adapter = GameGoodAdapter(
            payViewModel,
            emptyList(),
            { onActiveGoodsItemClick(it) },
            { title, desc, depth -> onShowDesDialog(title, desc, depth) }
        )
        binding.rvActiveGoodSelect.layoutManager = LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        binding.ivRightDragMore.hideView()
        binding.ivLeftDragMore.hideView()
        binding.ivRightDragMore.setDebouncedClick {
            hideDragMoreIcons()
            val recyclerView = if (binding.rvActiveGoodSelect.visibility == View.VISIBLE) binding.rvActiveGoodSelect else binding.psSelect
            // An empty list gives -1, so the right arrow then does nothing.
            val lastIndex = (recyclerView.adapter?.itemCount ?: 0) - 1
            if (lastIndex >= 0) {
                recyclerView.smoothScrollToPosition(lastIndex)
            }
        }
        binding.ivLeftDragMore.setDebouncedClick {
            hideDragMoreIcons()
            val recyclerView = if (binding.rvActiveGoodSelect.visibility == View.VISIBLE) binding.rvActiveGoodSelect else binding.psSelect
            recyclerView.smoothScrollToPosition(0)
        }
        rvScrollListener?.let { binding.rvActiveGoodSelect.removeOnScrollListener(it) }
        binding.rvActiveGoodSelect.addOnScrollListener(rvScrollListener)
    }

    /**
     * Applies the same idle and dragging handling as psScrollListener, but to the active list
     * through refreshDragMoreIcons' default.
     */
    private val rvScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> refreshDragMoreIcons()
                RecyclerView.SCROLL_STATE_DRAGGING -> hideDragMoreIcons()
            }
        }
    }

    override fun onDismissed() {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 23)) {
            director.invocationDispatch("-50940da7", 23, this, AppContextHolder.appContext)
        }
    }

    /**
     * Copies the goods into a new list, so null or empty input empties the adapter. Nothing
     * happens if bindSelectLists has not yet installed a PayItemAdapter. The arrows are recomputed
     * after a post, so they see the new item views laid out.
     */
    override fun updateConventionalGoods(goods: List<PayItemBean>?) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 7)) {
            director.invocationDispatch("-50940da7", 7, this, goods)
            return
        }
        val list = ArrayList<PayItemBean>()
        if (!goods.isNullOrEmpty()) list.addAll(goods)
        val adapter = binding.psSelect.adapter as? PayItemAdapter
        if (adapter != null) {
            adapter.updateItems(list)
            adapter.notifyDataSetChanged()
            binding.psSelect.post {
                refreshConventionalGoodsDragMore()
            }
        }
    }

    /**
     * Refreshes the conventional list's arrows; postPsSelectDragMore does the same work under a
     * different director index.
     */
    private fun refreshConventionalGoodsDragMore() {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 35)) {
            director.invocationDispatch("-50940da7", 35, null, this)
            return
        }
        refreshDragMoreIcons(binding.psSelect)
    }

    private fun postPsSelectDragMore() {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 38)) {
            director.invocationDispatch("-50940da7", 38, null, this)
            return
        }
        refreshDragMoreIcons(binding.psSelect)
    }

    /**
     * Works like updateConventionalGoods, but for the active list and a GameGoodAdapter, with
     * arrows refreshed through the default list.
     */
    override fun updateActiveGoods(goods: List<GameGoodItem>?) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 8)) {
            director.invocationDispatch("-50940da7", 8, this, goods)
            return
        }
        val list = ArrayList<GameGoodItem>()
        if (!goods.isNullOrEmpty()) list.addAll(goods)
        val adapter = binding.rvActiveGoodSelect.adapter as? GameGoodAdapter
        if (adapter != null) {
            adapter.updateItems(list)
            adapter.notifyDataSetChanged()
            binding.rvActiveGoodSelect.post {
                postActiveGoodsDragMore()
            }
        }
    }

    private fun postActiveGoodsDragMore() {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 36)) {
            director.invocationDispatch("-50940da7", 36, null, this)
            return
        }
        refreshDragMoreIcons()
    }

    /**
     * Returns the drawable id for the failure image; a redirect supplies its own Int instead.
     */
    override val payFailImageRes: Int
        get() {
            val director = m__m
            if (director != null && director.isRedirect("-50940da7", 20)) {
                return director.invocationDispatch("-50940da7", 20, this, AppContextHolder.appContext) as Int
            }
            return R.drawable.img_pay_fail
        }

    override val paySuccessImageRes: Int
        get() {
            val director = m__m
            if (director != null && director.isRedirect("-50940da7", 19)) {
                return director.invocationDispatch("-50940da7", 19, this, AppContextHolder.appContext) as Int
            }
            return R.drawable.img_pay_success
        }

    /**
     * Both outcomes switch to the active-goods list; the flag and the view model are only
     * forwarded.
     */
    override fun onPayResult(isSuccess: Boolean, payViewModel: PayViewModel) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 15)) {
            director.invocationDispatch("-50940da7", 15, this, isSuccess, payViewModel)
            return
        }
        showActiveGoodsList(isSuccess, payViewModel)
    }

    /**
     * Shows the conventional list and the notice, hides the detail button, and places the play
     * card and coin side by side. The view model is told the conventional goods are shown before
     * the arrows are refreshed after layout.
     */
    override fun onPayOpened(isHideSpinner: Boolean, payViewModel: PayViewModel) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 14)) {
            director.invocationDispatch("-50940da7", 14, this, isHideSpinner, payViewModel)
            return
        }
        // 切换到常规道具
        binding.tvActiveDetail.hideView()
        binding.psSelect.showView()
        // The active list becomes invisible, so arrow refreshes aimed at it return early until
        // showActiveGoodsList shows it again.
        binding.rvActiveGoodSelect.invisibleView()

        binding.tvUaNoticeDialog.showView()

        layoutPlayCardAndCoin(true)
        payViewModel.onConventionalGoodsShown()

        binding.psSelect.post {
            postPsSelectDragMore()
        }
    }

    /**
     * Rewires the end constraints so whichever block is shown sits at the parent's end. With the
     * coin hidden (visible false, or AppFlags.hideCloudCoin), the coin is chained before the play
     * card and the play card is pinned to the end. Otherwise the play card sits 6dp before the
     * coin, which is pinned to the end. A value of -1 clears a constraint.
     */
    private fun layoutPlayCardAndCoin(visible: Boolean) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 21)) {
            director.invocationDispatch("-50940da7", 21, this, visible)
            return
        }
        if (!visible || AppFlags.hideCloudCoin) {
            binding.clMiCloudCoin.invisibleView()
            binding.clMiCloudCoin.updateLayoutParams<ConstraintLayout.LayoutParams> {
                endToStart = R.id.clPlayCard
                endToEnd = -1
                marginEnd = dpToPx(6)
            }
            binding.clPlayCard.updateLayoutParams<ConstraintLayout.LayoutParams> {
                endToStart = -1
                endToEnd = ConstraintSet.PARENT_ID
                marginEnd = dpToPx(0)
            }
        } else {
            binding.clMiCloudCoin.showView()
            binding.clPlayCard.updateLayoutParams<ConstraintLayout.LayoutParams> {
                endToStart = R.id.clMiCloudCoin
                endToEnd = -1
                marginEnd = dpToPx(6)
            }
            binding.clMiCloudCoin.updateLayoutParams<ConstraintLayout.LayoutParams> {
                endToStart = -1
                endToEnd = ConstraintSet.PARENT_ID
                marginEnd = dpToPx(0)
            }
        }
    }

    /**
     * Reverses onPayOpened: it hides the notice, the conventional list and the coin block, and
     * shows the detail button and the active list.
     */
    private fun showActiveGoodsList(isSuccess: Boolean, payViewModel: PayViewModel) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 16)) {
            director.invocationDispatch("-50940da7", 16, this, isSuccess, payViewModel)
            return
        }
        // Runs before the detail button is shown below. On the first switch it sees the button
        // hidden and posts nothing; after that, the enlarged area is rebuilt once layout
        // completes.
        updateActiveDetailTouchArea()
        binding.tvUaNoticeDialog.hideView()
        binding.tvActiveDetail.showView()
        binding.psSelect.invisibleView()
        binding.rvActiveGoodSelect.showView()

        layoutPlayCardAndCoin(false)

        binding.rvActiveGoodSelect.post {
            refreshActiveGoodsDragMore()
        }
    }

    private fun updateActiveDetailTouchArea() {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 22)) {
            director.invocationDispatch("-50940da7", 22, this, AppContextHolder.appContext)
            return
        }
        if (binding.tvActiveDetail.visibility == View.VISIBLE) {
            binding.tvActiveDetail.post {
                expandActiveDetailTouchArea()
            }
        }
    }

    /**
     * Grows the detail button's hit rect by 8dp on each side and installs it on clContent.
     * getHitRect uses the button's parent's coordinates, so the area lines up when clContent is
     * that parent. A view holds one TouchDelegate, so this replaces any earlier one on clContent.
     */
    private fun expandActiveDetailTouchArea() {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 41)) {
            director.invocationDispatch("-50940da7", 41, null, this)
            return
        }
        val rect = Rect()
        binding.tvActiveDetail.getHitRect(rect)
        val extra = dpToPx(8)
        rect.top -= extra
        rect.bottom += extra
        rect.left -= extra
        rect.right += extra
        binding.clContent.touchDelegate = TouchDelegate(rect, binding.tvActiveDetail)
    }

    private fun refreshActiveGoodsDragMore() {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 39)) {
            director.invocationDispatch("-50940da7", 39, null, this)
            return
        }
        refreshDragMoreIcons()
    }

    /**
     * Uses the same approach for the close button, with 12dp per side, installed on rootPayView.
     * Example: a 40px button at 3x density gains 36px on each side, giving a 112px square target.
     */
    private fun expandCloseTouchArea() {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 31)) {
            director.invocationDispatch("-50940da7", 31, null, this)
            return
        }
        val rect = Rect()
        binding.ivClose.getHitRect(rect)
        val extra = dpToPx(12)
        rect.top -= extra
        rect.bottom += extra
        rect.left -= extra
        rect.right += extra
        binding.rootPayView.touchDelegate = TouchDelegate(rect, binding.ivClose)
    }

    /**
     * Writes each animated float, truncated to an int, into the captured params' top margin and
     * reassigns them, so the highlight moves frame by frame.
     */
    private fun onTabAnimationUpdate(
        layoutParams: ConstraintLayout.LayoutParams,
        animator: ValueAnimator,
    ) {
        val director = m__m
        if (director != null && director.isRedirect("-50940da7", 37)) {
            director.invocationDispatch("-50940da7", 37, null, layoutParams, this, animator)
            return
        }
        val value = animator.animatedValue as Float
        layoutParams.setMargins(
            layoutParams.leftMargin,
            value.toInt(),
            layoutParams.rightMargin,
            layoutParams.bottomMargin
        )
        binding.tabSelectBg.layoutParams = layoutParams
    }

}
