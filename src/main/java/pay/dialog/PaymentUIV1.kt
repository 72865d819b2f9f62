/*
 * Builds and drives the views of a payment dialog. initView inflates PaymentUiBinding and takes
 * the activity and view model from the dialog. After that, the PaymentView callbacks fill two
 * horizontal goods lists, switch between a conventional-goods pane and an active-goods pane, slide
 * the tab highlight and refresh the wallet row. A pane switch can run entrance animations built
 * from CustomizeConfigProvider's paymentViewAnimation items; createAnimators turns them into alpha
 * and translation animators, played together in one AnimatorSet per pane. Work that needs measured
 * views, such as enlarged touch areas and close-button and guide placement, is posted to run after
 * layout. Every member first asks the shared runtimeDirector whether to redirect, and initView
 * must run before any member that reads binding or activity, since those are lateinit.
 */
package pay.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zennorio.scaffold.customize.PaymentViewAnimationItem
import com.landaren.zennorio.commonlib.bean.StorePage
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.utils.colorToHex
import com.landaren.zennorio.commonlib.utils.dpToPx
import com.landaren.zennorio.commonlib.utils.getDrawableSafe
import com.landaren.zennorio.commonlib.utils.hideView
import com.landaren.zennorio.commonlib.utils.invisibleView
import com.landaren.zennorio.commonlib.utils.setDebouncedClick
import com.landaren.zennorio.commonlib.utils.showView
import com.landaren.zennorio.interfaces.pay.http.entity.GameGoodItem
import com.landaren.zennorio.interfaces.pay.http.entity.PayItemBean
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import customize.CustomizeConfigProvider
import decoration.SpaceItemDecoration
import logging.Logger
import pay.adapter.ActiveGoodsAdapter
import pay.adapter.ConventionalGoodsAdapter
import pay.binding.PaymentUiBinding
import pay.model.PayViewModel
import pay.ui.R
import strings.StringFormatter
import text.toSpanned

/**
 * Besides the lateinit references set in initView, each instance owns only three animator handles.
 * Those handles let a new animation cancel the one still running.
 */
class PaymentUIV1 : PaymentView {
    companion object {
        // <editor-fold defaultstate="collapsed" desc="变量">
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="变量">
    private lateinit var activity: AppCompatActivity
    /**
     * These references are assigned once in initView; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialog: PayDialog
    /**
     * The adapters receive this field. updateGoodsContent and updateGoodsView instead read goods
     * text from the payViewModel passed to them.
     */
    private lateinit var payViewModel: PayViewModel
    /**
     * Inflated without attaching to a parent; rootView hands binding.root to the caller, which
     * places it in the dialog.
     */
    private lateinit var binding: PaymentUiBinding
    // Animator related properties
    private var tabSelectAnimator: ValueAnimator? = null
    // AnimatorSets of the goods content animations
    private var activeGoodsAnimatorSet: AnimatorSet? = null
    /**
     * Kept across calls so that starting a new pane animation first cancels the previous set for
     * the same pane.
     */
    private var conventionalGoodsAnimatorSet: AnimatorSet? = null
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="UI操作">
    override fun initView(dialog: PayDialog) {
        // The guard used by every member: if a director is installed and isRedirect returns true
        // for this member's key and index, the arguments go to invocationDispatch and the body
        // below is skipped. The index differs per member and must stay unique for the dispatch to
        // reach the right handler.
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 1)) {
                // For Unit members the dispatch result is ignored; only value-returning members
                // cast it.
                manager.invocationDispatch("-50940da8", 1, this, dialog)
                return
            }
        }
        this.dialog = dialog
        this.activity = dialog.activity
        this.payViewModel = dialog.payViewModel
        // The decor view is passed only so inflation can build layout params for the root;
        // attachToRoot is false. If the window or decor view is missing, the as? cast yields null
        // and inflation proceeds without a parent.
        binding = PaymentUiBinding.inflate(
            dialog.layoutInflater,
            dialog.window?.decorView as? ViewGroup,
            false
        )

        // 设置点击事件
        binding.rootPayView.setDebouncedClick(RootPayViewClickListener(dialog))

        // 扩展关闭按钮的点击区域
        binding.rootPayView.post {
            // Posted so it runs after the first layout pass; before layout getHitRect would return
            // an empty rectangle and the enlarged area would sit at the origin.
            expandCloseHitArea()
        }

        // 默认隐藏旧版活动信息区域，默认只展示第二版本
        binding.llActiveDetail.hideView()
        // The second-version gifted and detail views start visible and the first-version detail
        // starts hidden. updateActiveGoodsSection may later swap them depending on the goods'
        // giftLimit and activityDurationSec.
        binding.clActiveGifted.showView() // 默认展示第二版本
        binding.llActiveDetailV2.showView() // 默认展示第二版本
    }

    override val rootView: View
        get() {
            runtimeDirector?.let { manager ->
                if (manager.isRedirect("-50940da8", 0)) {
                    // The dispatch result must be a View, otherwise the cast throws
                    // ClassCastException.
                    return manager.invocationDispatch("-50940da8", 0, this) as View
                }
            }
            // Throws if initView has not run, because binding is lateinit.
            return binding.root
        }

    override fun onAttachedToWindow() {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 17)) {
                manager.invocationDispatch("-50940da8", 17, this)
                return
            }
        }
        // 调整关闭按钮布局
        binding.ivClose.post {
            // Posted so ivClose.top holds its laid-out value when adjustCloseButtonLayout checks
            // it.
            adjustCloseButtonLayout()
        }
    }

    /**
     * Apart from the redirect guard this has no body.
     */
    override fun onDismiss() {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 25)) {
                manager.invocationDispatch("-50940da8", 25, this)
                return
            }
        }
    }

    override fun bindStorePage(storePage: StorePage?) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 3)) {
                manager.invocationDispatch("-50940da8", 3, this, storePage)
                return
            }
        }
        activity.run {
            // run is inline, so this return leaves bindStorePage itself. Glide rejects loads
            // started for a destroyed activity, so the check must come before Glide.with.
            if (isFinishing || isDestroyed) {
                return
            }
            Logger.log("PaymentUIV1 setupStorePage")
            // A non-blank URL loads into the title image. The placeholder and error drawable are
            // the same local title image, so the view shows that image while loading and on
            // failure.
            if (!storePage?.game_item_title_url.isNullOrBlank()) {
                Glide.with(this)
                    .load(storePage?.game_item_title_url)
                    .placeholder(R.drawable.text_purchase_events_maintitle)
                    .error(R.drawable.text_purchase_events_maintitle)
                    .into(binding.ivActiveGoodsTitle)
            } else {
                // Clearing cancels any earlier request still in flight for this view, so a late
                // load cannot overwrite the default image set on the next line.
                Glide.with(this)
                    .clear(binding.ivActiveGoodsTitle)
                binding.ivActiveGoodsTitle.setImageResource(R.drawable.text_purchase_events_maintitle)
            }
        }
    }

    override fun setupGoodsLists(
        onConventionalGoodsItemClick: (PayItemBean) -> Unit,
        onActiveGoodsItemClick: (GameGoodItem) -> Unit,
        onShowDesDialog: (String?, CharSequence?, Int) -> Unit
    ) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 4)) {
                manager.invocationDispatch(
                    "-50940da8",
                    4,
                    this,
                    onConventionalGoodsItemClick,
                    onActiveGoodsItemClick,
                    onShowDesDialog
                )
                return
            }
        }
        // Both adapters start with empty lists and are filled later through setConventionalGoods
        // and setActiveGoods; those methods do nothing until this has run.
        binding.psSelect.adapter = ConventionalGoodsAdapter(
            payViewModel,
            emptyList(),
            ConventionalGoodsItemClickListener(onConventionalGoodsItemClick)
        )
        binding.psSelect.layoutManager =
            LinearLayoutManager(activity).apply { orientation = RecyclerView.HORIZONTAL }
        // Adds a 3dp gap between horizontal items; each call appends a further decoration to the
        // RecyclerView.
        binding.psSelect.addItemDecoration(SpaceItemDecoration(3.dpToPx()))

        // active goods
        binding.rvActiveGoodSelect.showView()
        // The active adapter gets a second callback for the description dialog; the conventional
        // adapter has only the item click.
        binding.rvActiveGoodSelect.adapter = ActiveGoodsAdapter(
            payViewModel,
            emptyList(),
            ActiveGoodsItemClickListener(onActiveGoodsItemClick),
            ShowDesDialogListener(onShowDesDialog)
        )
        binding.rvActiveGoodSelect.layoutManager =
            LinearLayoutManager(activity).apply { orientation = RecyclerView.HORIZONTAL }
        binding.rvActiveGoodSelect.addItemDecoration(SpaceItemDecoration(3.dpToPx()))
    }

    override fun updateTabMargin(selected: Int, isAnimation: Boolean) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 12)) {
                manager.invocationDispatch("-50940da8", 12, this, selected, isAnimation)
                return
            }
        }
        // If the highlight's params are not ConstraintLayout params, the whole method does
        // nothing, including cancelling a running animator.
        val tabSelectBgLp = (binding.tabSelectBg.layoutParams as? ConstraintLayout.LayoutParams)
        if (tabSelectBgLp != null) {
            // Target top margin: selected 0 gives 4dp + 46dp = 50dp, and any other value gives
            // 4dp.
            var topMargin = 4.dpToPx()
            if (selected == 0) {
                topMargin += 46.dpToPx()
            }
            // Cancel any existing animator
            tabSelectAnimator?.cancel()

            // The previous animator was cancelled just above, so the highlight stays wherever it
            // stopped. The new animation starts from that live margin: if it was at 30dp when
            // interrupted and the target is 4dp, it animates 30dp to 4dp.
            if (isAnimation) {
                val currentTop = tabSelectBgLp.topMargin
                // When the current margin already equals the target, no animator is created and
                // tabSelectAnimator keeps the cancelled instance.
                if (topMargin != currentTop) {  // 只有值不同时才执行动画
                    // Create new animator
                    tabSelectAnimator = ValueAnimator.ofFloat(
                        currentTop.toFloat(),
                        topMargin.toFloat()
                    ).apply {
                        // Every frame writes the interpolated margin into the same params object
                        // and reassigns it through updateTabSelectMargin, which triggers a
                        // relayout.
                        addUpdateListener { animation ->
                            updateTabSelectMargin(tabSelectBgLp, animation)
                        }
                        // Use duration from config if available
                        val config = CustomizeConfigProvider.getConfig()
                        // A missing config or missing value falls back to 0.25 s. Seconds are
                        // turned into milliseconds, so 0.25 becomes 250 ms and 1.5 becomes 1500
                        // ms.
                        val animationDuration = config?.paymentViewAnimation?.tabButtonAnimationDuration ?: 0.25f
                        duration = (animationDuration * 1000).toLong()
                        start()
                    }
                }
            } else {
                // The non-animated path jumps straight to the target, keeping the other three
                // margins. Reassigning the params on the next line is what requests the relayout.
                tabSelectBgLp.setMargins(
                    tabSelectBgLp.leftMargin,
                    topMargin,
                    tabSelectBgLp.rightMargin,
                    tabSelectBgLp.bottomMargin
                )
                binding.tabSelectBg.layoutParams = tabSelectBgLp
            }
        }
    }

    override fun showTabBackground() {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 9)) {
                manager.invocationDispatch("-50940da8", 9, this)
                return
            }
        }
        binding.clSelectTabBg.showView()
        // The two tab-background variants differ in whether the tab strip is visible and which
        // background drawable the conventional pane uses.
        binding.clConventionalGoodsContent.background = activity.getDrawableSafe(R.drawable.bg_pop_purchase_general_tab)
    }

    override fun showTabBackgroundWithoutTab() {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 8)) {
                manager.invocationDispatch("-50940da8", 8, this)
                return
            }
        }
        binding.clSelectTabBg.hideView()
        binding.clConventionalGoodsContent.background = activity.getDrawableSafe(R.drawable.bg_pop_purchase_general_without_tab)
    }

    override fun selectActiveGoodsTab() {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 10)) {
                manager.invocationDispatch("-50940da8", 10, this)
                return
            }
        }
        // tvActiveGoodsDuration follows the active tab's selected state so both render in the same
        // selected style.
        binding.tvTabActiveGoods.isSelected = true
        binding.tvActiveGoodsDuration.isSelected = true
        binding.tvTabConventionalGoods.isSelected = false
    }

    override fun selectConventionalGoodsTab() {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 11)) {
                manager.invocationDispatch("-50940da8", 11, this)
                return
            }
        }
        binding.tvTabActiveGoods.isSelected = false
        binding.tvActiveGoodsDuration.isSelected = false
        binding.tvTabConventionalGoods.isSelected = true
    }

    override fun selectTab(selected: Int) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 5)) {
                manager.invocationDispatch("-50940da8", 5, this, selected)
                return
            }
        }
        // Only 1 selects the active tab; 0, 2 or a negative value all select the conventional tab.
        // updateTabMargin instead tests for 0 when choosing the highlight position.
        if (selected == 1) {
            binding.tvTabActiveGoods.isSelected = true
            binding.tvActiveGoodsDuration.isSelected = true
            binding.tvTabConventionalGoods.isSelected = false
        } else {
            binding.tvTabActiveGoods.isSelected = false
            binding.tvActiveGoodsDuration.isSelected = false
            binding.tvTabConventionalGoods.isSelected = true
        }
    }

    override fun bindClickListeners(
        onCloseClick: () -> Unit,
        onTabActiveGoodsClick: () -> Unit,
        onTabConventionalGoodsClick: () -> Unit,
        onActiveDetailClick: () -> Unit,
        onActiveDetailV2Click: () -> Unit,
        onPlayCardClick: () -> Unit,
        onMiCloudCoinClick: () -> Unit
    ) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 2)) {
                manager.invocationDispatch(
                    "-50940da8",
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
        }
        // Each callback is wrapped in a listener object and registered through setDebouncedClick.
        // ivClose is also the target of the TouchDelegate set in expandCloseHitArea, so taps in
        // its enlarged area reach this listener.
        binding.ivClose.setDebouncedClick(OnCloseClickListener(onCloseClick))
        binding.llTabActiveGoods.setDebouncedClick(TabActiveGoodsClickListener(onTabActiveGoodsClick))
        binding.tvTabConventionalGoods.setDebouncedClick(TabConventionalGoodsClickListener(onTabConventionalGoodsClick))
        binding.llActiveDetail.setDebouncedClick(ActiveDetailClickListener(onActiveDetailClick))
        binding.llActiveDetailV2.setDebouncedClick(ActiveDetailV2ClickListener(onActiveDetailV2Click))
        binding.clPlayCard.setDebouncedClick(PlayCardClickListener(onPlayCardClick))
        binding.clMiCloudCoin.setDebouncedClick(MiCloudCoinClickListener(onMiCloudCoinClick))
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="数据操作">
    override fun setActiveGoods(activeGoods: List<GameGoodItem>?) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 7)) {
                manager.invocationDispatch("-50940da8", 7, this, activeGoods)
                return
            }
        }
        // The items are copied into a fresh list before being passed on. A null argument yields an
        // empty list, which clears the shown items.
        val shouldBeData = mutableListOf<GameGoodItem>()
        activeGoods?.let {
            shouldBeData.addAll(it)
        }
        val currentAdapter = binding.rvActiveGoodSelect.adapter
        // Before setupGoodsLists the adapter is null and the data is dropped. An adapter of
        // another type makes the safe cast null, so both calls are skipped.
        if (currentAdapter != null) {
            val activeGoodsAdapter = currentAdapter as? ActiveGoodsAdapter
            activeGoodsAdapter?.updateItems(shouldBeData)
            // A full rebind; every visible item is redrawn even if only one changed.
            activeGoodsAdapter?.notifyDataSetChanged()
        }
    }

    override fun setConventionalGoods(conventionalGoods: List<PayItemBean>?) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 6)) {
                manager.invocationDispatch("-50940da8", 6, this, conventionalGoods)
                return
            }
        }
        // Same flow as setActiveGoods, applied to psSelect and ConventionalGoodsAdapter.
        val shouldBeData = mutableListOf<PayItemBean>()
        conventionalGoods?.let {
            shouldBeData.addAll(it)
        }
        val currentAdapter = binding.psSelect.adapter
        if (currentAdapter != null) {
            val conventionalGoodsAdapter = currentAdapter as? ConventionalGoodsAdapter
            conventionalGoodsAdapter?.updateItems(shouldBeData)
            conventionalGoodsAdapter?.notifyDataSetChanged()
        }
    }

    override fun updateGoodsContent(isAnimation: Boolean, payViewModel: PayViewModel) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 13)) {
                manager.invocationDispatch("-50940da8", 13, this, isAnimation, payViewModel)
                return
            }
        }

        // Animation needs isAnimation, a config and a paymentViewAnimation block. Null or empty
        // item lists are skipped, so only views with configured items animate.
        if (isAnimation) {
            // 常规商品模式：启动常规商品动画
            val config = CustomizeConfigProvider.getConfig()
            if (config != null) {
                val paymentViewAnimation = config.paymentViewAnimation
                if (paymentViewAnimation != null) {
                    val animatorList = mutableListOf<Animator>()

                    // 添加常规商品标题动画
                    paymentViewAnimation.appGoodsTitle?.takeIf { it.isNotEmpty() }?.let { appGoodsTitle ->
                        animatorList.addAll(createAnimators(binding.llConventionalGoodsTitle, appGoodsTitle))
                    }

                    // 添加常规商品列表动画
                    paymentViewAnimation.appGoodsView?.takeIf { it.isNotEmpty() }?.let { appGoodsView ->
                        animatorList.addAll(createAnimators(binding.psSelect, appGoodsView))
                    }

                    // 执行动画
                    if (animatorList.isNotEmpty()) {
                        // createAnimators has already set start values (alpha 0 or an offset) on
                        // the views. Posting lets the pane become visible below before the set
                        // starts, so the views first appear in their start state.
                        binding.clConventionalGoodsContent.post {
                            startConventionalGoodsAnimation(animatorList)
                        }
                    }
                }
            }
        }

        // The pane swap happens whether or not an animation was built.
        binding.clConventionalGoodsContent.showView()
        binding.clActiveGoodsContent.invisibleView()

        // 更新钱包区域及引导布局
        updateGuideLayout(true)
        // Only refreshed while visible; the active section hides this view when it shows the
        // first-version card.
        if (binding.tvActiveGoodsDuration.visibility == View.VISIBLE) {
            binding.tvActiveGoodsDuration.text = payViewModel.payGoods()?.getActivityDuration(activity, false)?.toSpanned()
                ?: ""
        }
        // Called after the pane swap and text updates so the view model is notified once the
        // conventional content is on screen.
        payViewModel.onContentShown()
    }

    override fun updateGoodsView(isAnimation: Boolean, payViewModel: PayViewModel) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 14)) {
                manager.invocationDispatch("-50940da8", 14, this, isAnimation, payViewModel)
                return
            }
        }
        // The active-pane logic lives in a private method with its own redirect index.
        updateActiveGoodsSection(isAnimation, payViewModel)
    }

    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="工具方法">
    override fun getPaySuccessImage(): Int {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 18)) {
                // The dispatch result must be an Int drawable resource id, otherwise the cast
                // throws.
                return manager.invocationDispatch("-50940da8", 18, this) as Int
            }
        }
        return R.drawable.img_pay_success
    }

    override fun getPayFailImage(): Int {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 19)) {
                return manager.invocationDispatch("-50940da8", 19, this) as Int
            }
        }
        return R.drawable.img_pay_fail
    }

    private fun updateActiveGoodsSection(isAnimation: Boolean, payViewModel: PayViewModel) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 15)) {
                manager.invocationDispatch("-50940da8", 15, this, isAnimation, payViewModel)
                return
            }
        }

        // Same build-then-post flow as updateGoodsContent, over four views: title image, tips row,
        // portrait and goods list. Each view's config list is skipped if null or empty.
        if (isAnimation) {
            // 活动商品模式：使用活动商品内容
            // 启动活动商品动画
            val config = CustomizeConfigProvider.getConfig()
            if (config != null) {
                val paymentViewAnimation = config.paymentViewAnimation
                if (paymentViewAnimation != null) {
                    val animatorList = mutableListOf<Animator>()

                    // 添加活动商品标题动画
                    paymentViewAnimation.textPurchaseEventsMainTitle?.takeIf { it.isNotEmpty() }?.let { textPurchaseEventsTitle ->
                        animatorList.addAll(createAnimators(binding.ivActiveGoodsTitle, textPurchaseEventsTitle))
                    }

                    // 添加活动提示动画
                    paymentViewAnimation.textPurchaseEventsSubTitle?.takeIf { it.isNotEmpty() }?.let { textPurchaseEventsTip ->
                        animatorList.addAll(createAnimators(binding.llActiveTips, textPurchaseEventsTip))
                    }

                    // 添加活动商品立绘动画
                    paymentViewAnimation.portraitView?.takeIf { it.isNotEmpty() }?.let { portraitView ->
                        animatorList.addAll(createAnimators(binding.ivActiveGoodsPortraitPurchaseEvents, portraitView))
                    }

                    // 添加活动商品列表动画
                    paymentViewAnimation.gameGoodsListView?.takeIf { it.isNotEmpty() }?.let { gameGoodsListView ->
                        animatorList.addAll(createAnimators(binding.rvActiveGoodSelect, gameGoodsListView))
                    }

                    // 执行动画
                    if (animatorList.isNotEmpty()) {
                        // Posted so the set starts after the active pane is shown further below.
                        binding.clActiveGoodsContent.post {
                            startActiveGoodsAnimation(animatorList)
                        }
                    }
                }
            }
        }

        // 更新活动信息区域 UI
        val shouldUseConventionalCard = payViewModel.payGoods()?.giftLimit == 0 || payViewModel.payGoods()?.activityDurationSec == 0L
        // A giftLimit of 0 or an activityDurationSec of 0 selects the first-version card. If
        // payGoods() is null, both comparisons are false, so the second-version UI is shown with
        // empty texts. The two flags are negations of each other, so exactly one branch below
        // runs.
        val shouldShowNewActiveInfo = !shouldUseConventionalCard
        if (shouldUseConventionalCard) {
            // 显示旧版 Active UI
            binding.clActiveGifted.hideView()
            binding.llActiveDetailV2.hideView()
            // The first-version layout also hides the duration text, which updateGoodsContent then
            // skips refreshing.
            binding.llActiveDetail.showView()
            binding.tvActiveGoodsDuration.hideView()
        } else if (shouldShowNewActiveInfo) {
            // 否则显示新的 UI
            binding.clActiveGifted.showView()
            binding.llActiveDetailV2.showView()
            // Null goods or a null progress string leaves the text empty.
            binding.tvGiftLimit.text = payViewModel.payGoods()?.getGiftLimitProgress(activity)?.toSpanned() ?: ""
            binding.llActiveDetail.hideView()
            binding.tvActiveGoodsDuration.showView()
            // This duration call uses the default for its second parameter, while
            // updateGoodsContent passes false.
            binding.tvActiveGoodsDuration.text = payViewModel.payGoods()?.getActivityDuration(activity)?.toSpanned()
                ?: ""
        }

        // The pane swap mirrors updateGoodsContent: the active content becomes visible and the
        // conventional content becomes invisible.
        binding.clConventionalGoodsContent.invisibleView()
        binding.clActiveGoodsContent.showView()

        // With animation the views are still moving when this method returns, so the touch
        // rectangles are not recomputed here. Without animation they are recomputed now, after the
        // pane swap.
        if (!isAnimation) {
            // 不使用动画时立即更新触摸区域
            updateTouchDelegates()
        }

        // 更新钱包区域及引导布局
        updateGuideLayout(false)
    }

    /**
     * Two independent parts: the play-card row depends on a cloud feature flag, and the coin row
     * on payPlatform.
     */
    override fun updateWalletInfo(payViewModel: PayViewModel, payPlatform: Int) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 16)) {
                manager.invocationDispatch("-50940da8", 16, this, payViewModel, payPlatform)
                return
            }
        }
        // 更新云卡信息
        if (CloudConfig.isFunctionEnabled(activity, "cg.key_function_play_card")) {
            // An enabled flag hides the play-card row and leaves its icon and text unchanged.
            binding.clPlayCard.hideView()
        } else {
            binding.clPlayCard.showView()
            var playCardDesc: CharSequence = ""
            // With no wallet info the description is set to empty and the icon keeps whatever it
            // showed before.
            payViewModel.walletInfo()?.let { wallet ->
                // 更新云卡图标和描述 - 根据是否为试玩卡设置不同图标
                val playCard = if (wallet.cardAvailable()) wallet.playCard else null
                when {
                    // 试玩卡显示特殊图标
                    playCard?.isTrialPlayCard() == true -> {
                        binding.ivPlayCardIcon.setImageResource(R.drawable.icon_general_trialpass)
                    }
                    // 正式卡显示标准图标
                    else -> {
                        binding.ivPlayCardIcon.setImageResource(R.drawable.icon_purchase_sum_cloudpass)
                    }
                }

                // Read separately from the wallet's playCard, so the text can still come from
                // cardInfo when the card is unavailable.
                val cardInfo = payViewModel.cardInfo()
                playCardDesc = when {
                    cardInfo != null -> {
                        when {
                            // The cases are tested in order. expire 100 with remainingSeconds 0
                            // gives the expired text, and expire 0 gives the unsubscribed text
                            // whatever remains. expire 100 with remainingSeconds 50 uses the
                            // reminder text built from cardInfo.
                            cardInfo.expire > 0 && cardInfo.remainingSeconds <= 0 -> {
                                StringFormatter.getText("goods_page_playcard_expired")
                            }
                            cardInfo.expire <= 0 -> {
                                StringFormatter.getText("goods_page_playcard_unsubscribed")
                            }
                            else -> {
                                cardInfo.payPlayCardRemind(activity).toSpanned()
                            }
                        }
                    }
                    else -> ""
                } ?: ""
            }
            // Set even when walletInfo is null, so an older description is replaced with an empty
            // one.
            binding.tvPlayCardDesc.text = playCardDesc
        }

        // 更新米云币信息
        if (payPlatform == 0) {
            // The coin row is updated only when payPlatform is 0; any other value leaves
            // tvCoinDesc as it was. A missing wallet or coin reads as 0 for both numbers.
            val coinExChange = payViewModel.walletInfo()?.coin?.coinNumExchange() ?: 0L
            val coinNum = payViewModel.walletInfo()?.coin?.coinNum ?: 0L
            // The arguments are positional and must stay in this order to match the placeholders
            // of the format key. They are: a hex color and 8 with the exchange amount, then two
            // 60%-white colors each with 8, then coinNum.
            val coinFormat = StringFormatter.format(
                key = "format_coin_amount_duration_full",
                arrayOf(
                    if (coinExChange < 0) {
                        // A negative exchange amount is drawn in the error color; zero or positive
                        // uses full white.
                        colorToHex(
                            ContextCompat.getColor(
                                this.activity,
                                R.color.function_error
                            )
                        )
                    } else {
                        colorToHex(
                            ContextCompat.getColor(
                                this.activity,
                                R.color.white_alpha_100
                            )
                        )
                    },
                    8, coinExChange,
                    colorToHex(ContextCompat.getColor(this.activity, R.color.white_alpha_60)), 8,
                    colorToHex(ContextCompat.getColor(this.activity, R.color.white_alpha_60)), 8,
                    coinNum,
                ))
            // The formatted string is turned into spans, so markup in the format result is
            // rendered rather than shown literally.
            binding.tvCoinDesc.text = coinFormat.toSpanned()
        }
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="动画">
    private fun startConventionalGoodsAnimation(animatorList: List<Animator>) {
        // Posted from updateGoodsContent, so this runs after that method has returned.
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 28)) {
                manager.invocationDispatch("-50940da8", 28, this, animatorList)
                return
            }
        }
        // Cancel existing animator set if it's running
        conventionalGoodsAnimatorSet?.cancel()

        // Create and configure the new animator set
        conventionalGoodsAnimatorSet = AnimatorSet().apply {
            // All animators start together; staggering comes only from each item's startDelay set
            // in createAlphaAnimator and createPositionAnimators.
            playTogether(animatorList)
        }

        // Start the animation
        conventionalGoodsAnimatorSet?.start()
    }

    private fun startActiveGoodsAnimation(animatorList: List<Animator>) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 29)) {
                manager.invocationDispatch("-50940da8", 29, this, animatorList)
                return
            }
        }
        // Cancel existing animator set if it's running
        activeGoodsAnimatorSet?.cancel()

        // Create and configure the new animator set
        activeGoodsAnimatorSet = AnimatorSet().apply {
            playTogether(animatorList)
        }

        // Start the animation
        activeGoodsAnimatorSet?.start()

        // The listener is attached after start() and receives a reference to this view.
        activeGoodsAnimatorSet?.addListener(ActiveGoodsAnimatorListener(this))
    }

    private fun adjustCloseButtonLayout() {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 30)) {
                manager.invocationDispatch("-50940da8", 30, this)
                return
            }
        }
        // 检查关闭按钮的顶部位置是否不大于 0
        if (binding.ivClose.top <= 0) {
            // 获取当前布局参数
            val layoutParams = binding.ivClose.layoutParams as ConstraintLayout.LayoutParams
            // 修改布局参数
            layoutParams.verticalBias = 0f  // 设置为顶部对齐
            // Only when layout placed the button at or above the parent's top edge. Vertical bias
            // 0 with a 10dp top margin pins it to the top. The params must be ConstraintLayout
            // params, otherwise the cast throws.
            layoutParams.topMargin = 10.dpToPx()  // 设置上边距
            layoutParams.bottomMargin = 0
            // 应用新的布局参数
            binding.ivClose.layoutParams = layoutParams
        }
    }

    private fun adjustAllPlatformGuide() {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 31)) {
                manager.invocationDispatch("-50940da8", 31, this)
                return
            }
        }
        // 检查ivAllPlatformGuide是否会与clWalletInfo重叠
        Logger.log("ivAllPlatformGuide.right = ${binding.ivAllPlatformGuide.right}, clWalletInfo.left = ${binding.clWalletInfo.left - 8.dpToPx()}")
        // Overlap test in pixels. With clSelectTabBg.left 20, a guide width of 300 and
        // clWalletInfo.left 330 at 3x density (8dp = 24px), 20 + 300 = 320 exceeds 330 − 24 = 306,
        // so the guide is anchored to the wallet block.
        if ((binding.clSelectTabBg.left + binding.ivAllPlatformGuide.width) > binding.clWalletInfo.left - 8.dpToPx()) {
            // 获取当前布局参数
            val layoutParams = binding.ivAllPlatformGuide.layoutParams as ConstraintLayout.LayoutParams
            // 清除之前的约束
            layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET
            // 设置新的约束
            layoutParams.endToStart = R.id.clWalletInfo
            // Clearing startToStart before setting endToStart leaves only one horizontal anchor,
            // so the guide ends 8dp left of clWalletInfo.
            layoutParams.marginEnd = 8.dpToPx()
            // 应用新的布局参数
            binding.ivAllPlatformGuide.layoutParams = layoutParams
        } else {
            // 获取当前布局参数
            val layoutParams = binding.ivAllPlatformGuide.layoutParams as ConstraintLayout.LayoutParams
            // 设置新的约束
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            // The else branch restores the parent-start anchor and removes the wallet anchor and
            // margin, undoing an earlier overlap adjustment.
            layoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET
            layoutParams.marginEnd = 0
            // 应用新的布局参数
            binding.ivAllPlatformGuide.layoutParams = layoutParams
        }
        // Made visible only after its constraints are set, so it never shows in the old position.
        binding.ivAllPlatformGuide.showView()
    }

    private fun updateGuideLayout(conventionalGoods: Boolean) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 20)) {
                manager.invocationDispatch("-50940da8", 20, this, conventionalGoods)
                return
            }
        }
        // Each branch rewrites the end constraints of both views. If only one were changed, each
        // view could end up constrained to the other's start. With true, the play card sits 6dp
        // left of the coin row at the parent end; with false, the coin row is invisible and
        // anchored left of the play card, which takes the parent end.
        if (conventionalGoods) {
            binding.clMiCloudCoin.showView()

            run {
                val lp = binding.clPlayCard.layoutParams as ConstraintLayout.LayoutParams
                lp.endToStart = R.id.clMiCloudCoin
                lp.endToEnd = ConstraintLayout.LayoutParams.UNSET
                lp.marginEnd = 6.dpToPx()
                binding.clPlayCard.layoutParams = lp
            }
            run {
                val lp = binding.clMiCloudCoin.layoutParams as ConstraintLayout.LayoutParams
                lp.endToStart = ConstraintLayout.LayoutParams.UNSET
                lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                lp.marginEnd = 0.dpToPx()
                binding.clMiCloudCoin.layoutParams = lp
            }
        } else {
            binding.clMiCloudCoin.invisibleView()
            run {
                val lp = binding.clMiCloudCoin.layoutParams as ConstraintLayout.LayoutParams
                lp.endToStart = R.id.clPlayCard
                lp.endToEnd = ConstraintLayout.LayoutParams.UNSET
                lp.marginEnd = 6.dpToPx()
                binding.clMiCloudCoin.layoutParams = lp
            }
            run {
                val lp = binding.clPlayCard.layoutParams as ConstraintLayout.LayoutParams
                lp.endToStart = ConstraintLayout.LayoutParams.UNSET
                lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                lp.marginEnd = 0.dpToPx()
                binding.clPlayCard.layoutParams = lp
            }
        }

        // 检查功能开关，如果开关开启，则渠道全部可用引导效果不显示
        if (CloudConfig.isFunctionEnabled(activity, "cg.key_function_all_platform_available_guide")) {
            // An enabled flag hides the guide; otherwise it is placed and shown after the wallet
            // row has been laid out.
            binding.ivAllPlatformGuide.hideView()
        } else {
            // Posted so clWalletInfo.left and the guide's width hold measured values when
            // adjustAllPlatformGuide compares them.
            binding.clWalletInfo.post {
                adjustAllPlatformGuide()
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="通用操作">
    private fun expandActiveDetailV2HitArea() {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 32)) {
                manager.invocationDispatch("-50940da8", 32, this)
                return
            }
        }
        // getHitRect gives the view's bounds in its parent's coordinates. That matches
        // TouchDelegate only while llActiveDetailV2 is a direct child of clActiveGoodsContent.
        val rect = Rect()
        binding.llActiveDetailV2.getHitRect(rect)
        val additional = 8.dpToPx()
        rect.top -= additional
        rect.bottom += additional
        rect.left -= additional
        rect.right += additional
        // A view holds one TouchDelegate, so this replaces any earlier delegate on
        // clActiveGoodsContent.
        binding.clActiveGoodsContent.touchDelegate = TouchDelegate(rect, binding.llActiveDetailV2)
    }

    private fun expandActiveDetailHitArea() {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 33)) {
                manager.invocationDispatch("-50940da8", 33, this)
                return
            }
        }
        val rect = Rect()
        binding.llActiveDetail.getHitRect(rect)
        // 16dp on each side, so a 100 by 30dp detail row becomes a 132 by 62dp touch target.
        val additional = 16.dpToPx()
        rect.top -= additional
        rect.bottom += additional
        rect.left -= additional
        rect.right += additional
        // The delegate sits on llActiveTips, so the rectangle is only right while llActiveDetail
        // is its direct child.
        binding.llActiveTips.touchDelegate = TouchDelegate(rect, binding.llActiveDetail)
    }

    // Helper methods for Animator updates
    private fun updateTabSelectMargin(
        tabSelectBgLp: ConstraintLayout.LayoutParams,
        animation: ValueAnimator
    ) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 27)) {
                manager.invocationDispatch("-50940da8", 27, this, tabSelectBgLp, animation)
                return
            }
        }
        // The value is a Float because the animator is built with ofFloat. toInt truncates, so
        // 27.9 becomes 27.
        val animatedTopMargin = animation.animatedValue as Float
        tabSelectBgLp.setMargins(
            tabSelectBgLp.leftMargin,
            animatedTopMargin.toInt(),
            tabSelectBgLp.rightMargin,
            tabSelectBgLp.bottomMargin
        )
        // Reassigning the mutated params is what makes the new margin take effect.
        binding.tabSelectBg.layoutParams = tabSelectBgLp
    }

    private fun updateTranslationX(targetView: View, animation: ValueAnimator) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 34)) {
                manager.invocationDispatch("-50940da8", 34, this, targetView, animation)
                return
            }
        }
        // Writes the frame value directly; in createPositionAnimators it moves from the pixel
        // offset toward 0.
        targetView.translationX = animation.animatedValue as Float
    }

    private fun updateTranslationY(targetView: View, animation: ValueAnimator) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 35)) {
                manager.invocationDispatch("-50940da8", 35, this, targetView, animation)
                return
            }
        }
        // Vertical counterpart of updateTranslationX.
        targetView.translationY = animation.animatedValue as Float
    }

    fun createAlphaAnimator(targetView: View, item: PaymentViewAnimationItem): ObjectAnimator {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 23)) {
                return manager.invocationDispatch("-50940da8", 23, this, targetView, item) as ObjectAnimator
            }
        }
        // Alpha is zeroed when the animator is created, not when it starts, so the view stays
        // hidden from creation until the set runs.
        targetView.alpha = 0f
        return ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f).apply {
            // Seconds become milliseconds: 0.4 gives 400 ms. A delay of 0 or less leaves no start
            // delay.
            duration = (item.duration * 1000).toLong()
            if (item.delay > 0) {
                startDelay = (item.delay * 1000).toLong()
            }
        }
    }

    fun createPositionAnimators(targetView: View, item: PaymentViewAnimationItem): List<ValueAnimator> {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 24)) {
                return manager.invocationDispatch("-50940da8", 24, this, targetView, item) as List<ValueAnimator>
            }
        }
        val animators = mutableListOf<ValueAnimator>()
        
        // An offset of 0 yields no animator and leaves translation untouched. An offsetX of -20
        // places the view 20dp left in pixels and slides it back to 0 over the item's duration.
        if (item.offsetX != 0) {
            targetView.translationX = item.offsetX.dpToPx().toFloat()
            animators.add(ValueAnimator.ofFloat(item.offsetX.dpToPx().toFloat(), 0f).apply {
                duration = (item.duration * 1000).toLong()
                addUpdateListener { updateTranslationX(targetView, it) }
                if (item.delay > 0) {
                    startDelay = (item.delay * 1000).toLong()
                }
            })
        }
        
        // The Y animator is independent of the X one; an item with both offsets produces two
        // animators that share duration and delay.
        if (item.offsetY != 0) {
            targetView.translationY = item.offsetY.dpToPx().toFloat()
            animators.add(ValueAnimator.ofFloat(item.offsetY.dpToPx().toFloat(), 0f).apply {
                duration = (item.duration * 1000).toLong()
                addUpdateListener { updateTranslationY(targetView, it) }
                if (item.delay > 0) {
                    startDelay = (item.delay * 1000).toLong()
                }
            })
        }
        
        // The list can be empty when both offsets are 0.
        return animators
    }

    fun createAnimators(
        targetView: View,
        animations: List<PaymentViewAnimationItem>
    ): List<Animator> {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 22)) {
                return manager.invocationDispatch("-50940da8", 22, this, targetView, animations) as List<Animator>
            }
        }
        val animators = mutableListOf<Animator>()

        // Item types other than "alpha" and "position" are ignored, and an empty list yields no
        // animators. Several items may target the same view and all of them are played together.
        for (item in animations) {
            when (item.type) {
                "alpha" -> animators.add(createAlphaAnimator(targetView, item))
                "position" -> animators.addAll(createPositionAnimators(targetView, item))
            }
        }

        return animators
    }

    fun updateTouchDelegates() {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 21)) {
                manager.invocationDispatch("-50940da8", 21, this)
                return
            }
        }
        // 如果新版已经可见则重新布局扩展点击区域
        if (binding.llActiveDetailV2.visibility == View.VISIBLE) {
            // Only visible detail rows get a delegate, and each is posted so its hit rectangle
            // reflects the current layout. Both may be installed at once because they use
            // different holder views.
            binding.llActiveDetailV2.post {
                expandActiveDetailV2HitArea()
            }
        }
        // 如果旧版已经可见则重新布局扩展点击区域
        if (binding.llActiveDetail.visibility == View.VISIBLE) {
            binding.llActiveDetail.post {
                expandActiveDetailHitArea()
            }
        }
    }

    // 扩展关闭按钮的点击区域
    private fun expandCloseHitArea() {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("-50940da8", 26)) {
                manager.invocationDispatch("-50940da8", 26, this)
                return
            }
        }
        val rect = Rect()
        binding.ivClose.getHitRect(rect)
        // 12dp on each side, so a 40dp close icon gets a 64dp square touch area. The rectangle is
        // in ivClose's parent coordinates, which matches only while rootPayView is that parent.
        val additional = 12.dpToPx() // 向四周扩展的像素
        rect.top -= additional
        rect.bottom += additional
        rect.left -= additional
        rect.right += additional

        // 将扩展后的区域设置给容器视图，使点击事件能够被容器捕获，
        // TouchDelegate 会进行基于坐标的内部分发，将事件转发给 binding.ivClose
        binding.rootPayView.touchDelegate = TouchDelegate(rect, binding.ivClose)
    }
    // </editor-fold>
}
