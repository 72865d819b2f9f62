/*
 * A full-screen, immersive payment dialog with two tabs: tab 0 holds coin or wallet items and tab
 * 1 holds play-card goods. It renders what PayViewModel's LiveData delivers and also reacts to bus
 * events such as logout, wallet change and external pay results. A click on an item stores its
 * product in orderItem and runs a FlowBuilder chain of check, order and confirm steps. When that
 * chain succeeds, a fresh wallet query decides whether to stop with a toast, to create the order
 * through the view model, or, in oversea builds, to hand off to the combo pay SDK. Every pay
 * result comes back through payResultData into updateResult, which shows result dialogs and closes
 * the panel on success. onCreate wires the UI, the window, the observers and the events in a fixed
 * order, and onStop cancels the flows and detaches the observers.
 */
package pay.dialog

import app.pay2.PayResultEvent
import analytics.AnalyticsReporter
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.landaren.zennorio.commonlib.bean.StorePage
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.commonlib.manager.AlertSerial
import com.landaren.zennorio.commonlib.manager.PayStep
import com.landaren.zennorio.commonlib.utils.dpToPx
import com.landaren.zennorio.commonlib.utils.formatCps
import com.landaren.zennorio.commonlib.utils.readCps
import com.landaren.zennorio.commonlib.utils.showToast
import com.landaren.zennorio.interfaces.pay.http.entity.CreateOrderItemBean
import com.landaren.zennorio.interfaces.pay.http.entity.GameGoodItem
import com.landaren.zennorio.interfaces.pay.http.entity.GoodItemType
import com.landaren.zennorio.interfaces.pay.http.entity.PayGoodsBean
import com.landaren.zennorio.interfaces.pay.http.entity.PayItemBean
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackPlayerRecharge
import com.landaren.zennorio.track.TrackPlayerRechargeClick
import com.landaren.combo.MHYCombo
import com.landaren.gamecloud.torvinor.LoginStatusErrorConsumer
import com.landaren.gamecloud.pay.module.Type
import common.AccountManager
import common.GameInfo
import common.KickOffEvent
import common.LogoutEvent
import common.TrackReporter
import common.WalletEvent
import config.AppConfig
import flow.FlowBuilder
import game.GameExitEvent
import i18n.TextResolver
import java.util.LinkedHashMap
import kotlin.math.roundToInt
import log.Logger
import pay.CommonCheckStep
import pay.GoodItemCheckStep
import pay.GoodItemConfirmStep
import pay.GoodItemOrderStep
import pay.PayDialogParams
import pay.PayItemCheckStep
import pay.PayItemConfirmStep
import pay.PayItemOrderStep
import pay.ui.PayCommonManager
import pay.ui.PayDialogHelper
import pay.ui.R
import pay.viewmodel.PayResult
import pay.viewmodel.PayViewModel
import pay.viewmodel.WalletModel
import reward.RewardEvent
import richtext.RichText
import rx.DisposableBinder
import service.loader.ServiceLoader
import track.TrackManager
import app.tools.JsonUtils
import utils.RxBus
import utils.SystemUiHelper
import app.dialog2.BaseDialog
import widget.CommonAlertDialog
import widget.DialogAttachedEvent
import app.dialog2.LoadingDialog
import widget.TipDialog

/**
 * dialogOnTouch receives every touch before normal dispatch, and dialogOnDismiss receives the
 * purchase type recorded for the last successful oversea payment; paymentUI owns all views and
 * receives the panel, tab and item callbacks.
 */
class PayDialog(
    val activity: AppCompatActivity,
    val payViewModel: PayViewModel,
    private val payHolder: PayDialogHelper,
    private val dialogOnTouch: (MotionEvent) -> Unit,
    private val dialogOnDismiss: (Int) -> Unit,
    private val mSource: TrackPlayerRecharge.Source,
    private val paymentUI: PaymentView
) : BaseDialog(activity, true) {

    /**
     * Index 1 is the play-card tab and 0 the coin tab, matching the mapping in setupPanels; setTab
     * must run before onCreate for a different start tab to reach initTab.
     */
    private var selectedTab = 1

    // Running payment flows
    private var m: FlowBuilder<PayDialogParams>? = null
    /**
     * n holds the flow started from a good-item click and m the one from a pay-item click; each
     * new click replaces the stored reference, and onStop cancels both.
     */
    private var n: FlowBuilder<PayDialogParams>? = null

    /**
     * The product of the last clicked item, read later by checkCoinBalance, submitOrder,
     * startThirdPartyPay and the success analytics; when it is null, the order paths post a FAILED
     * result instead.
     */
    private var orderItem: CreateOrderItemBean? = null
    /**
     * Makes the PLAYER_RECHARGE report fire once per dialog even though loadGoods reruns on every
     * goods refresh.
     */
    private var rechargeTracked = false
    /**
     * Only the most recent tip dialog is kept here, and that is the one dismissAllDialogs closes.
     */
    private var tipDialog: TipDialog? = null
    /**
     * Result alerts are added here, and flow steps can add their own through dialogs::add, so that
     * dismissAllDialogs can close them together.
     */
    private val dialogs = mutableListOf<Dialog>()

    // Observers
    private val resultObserver = Observer<PayResult> { updateResult(it) }
    /**
     * A LiveData observer can receive null, so a null list is ignored instead of clearing the
     * items.
     */
    private val itemsObserver = Observer<List<PayItemBean>> { list ->
        if (list != null) paymentUI.setPayItems(list)
    }
    /**
     * Only a true value closes the dialog; false is ignored.
     */
    private val loadingObserver = Observer<Boolean> { onDismissRequested(it) }
    private val walletObserver = Observer<WalletInfo> { onWalletChanged(it) }
    private val goodsObserver = Observer<PayGoodsBean> { onGoodsRefreshed(it) }
    private val storePageObserver = Observer<StorePage> { onStorePageChanged(it) }

    // ============================================================
    // update result
    // ============================================================
    private fun updateResult(result: PayResult) {
        // Logged before the activity check, so results that arrive while the activity is finishing
        // still leave a trace.
        Logger.log("clientPayPlatformResultObserver:${result.type},$this")
        // Showing result dialogs on a finishing or destroyed activity would fail, so the whole
        // result is dropped in that case.
        if (!activity.isDestroyed && !activity.isFinishing) {
            if (AppConfig.isOversea) {
                TrackReporter.getInstance().traceStep(LinkedHashMap(), PayStep.FLOAT_HIDE_PAY_LOADING)
            }
            TrackReporter.getInstance().logStep(
                LinkedHashMap(),
                PayStep.FLOAT_CLIENT_PAY_RESULT,
                "type is ${result.type.type}" +
                        ",orderNo is ${result.orderNo}"
            )
            // Goods are refreshed for every result type, so goodsObserver reruns loadGoods and the
            // tabs reflect the new purchase state.
            payViewModel.refreshGoods()
            when (result.type) {
                Type.SUCCESS -> {
                    // Oversea builds run this only after the user confirms the success dialog;
                    // other builds close the panel immediately.
                    val dismissAction = { dismissOnSuccess() }
                    if (AppConfig.isOversea) {
                        // A play card records purchase type 1 and anything else records 2;
                        // onDialogDismissed hands this value to dialogOnDismiss.
                        if (orderItem?.goodType == GoodItemType.ITEM_TYPE_PLAY_CARD.name) {
                            MHYCombo.attributionModule()
                                ?.reportAttribution("event_001", mapOf())
                            AnalyticsReporter.logEvent("event_001", null)
                            payHolder.setPurchaseType(1)
                        } else {
                            MHYCombo.attributionModule()
                                ?.reportAttribution("event_002", mapOf())
                            AnalyticsReporter.logEvent("event_002", null)
                            payHolder.setPurchaseType(2)
                        }

                        // The currency and amount are sent as text, so a null orderItem sends the
                        // string "null" for both.
                        MHYCombo.attributionModule()?.reportAttribution(
                            "event_003",
                            mapOf(
                                "aid" to AccountManager.accountId(),
                                "af_currency" to orderItem?.currency.toString(),
                                "af_revenue" to orderItem?.amount.toString()
                            )
                        )
                        AnalyticsReporter.logEvent("event_003", Bundle().apply {
                            putString("currency", orderItem?.currency.toString())
                            putString("value", orderItem?.amount.toString())
                        })

                        // The last argument and setCancelable(false) leave confirm as the only way
                        // out, and confirm closes both this alert and the pay dialog.
                        val successDialog = CommonAlertDialog(
                            activity, paymentUI.successIcon(),
                            TextResolver.getString("pay_success"),
                            TextResolver.getString("pay_success_desc"),
                            TextResolver.getString("continue_game"), false
                        )
                        successDialog.setCancelable(false)
                        successDialog.setImmersive(true)
                        // Registered so that a logout or game exit can close it together with the
                        // panel.
                        dialogs.add(successDialog)
                        successDialog.setOnConfirmListener {
                            successDialog.dismiss()
                            dismissAction()
                        }
                        successDialog.show()
                    } else {
                        dismissAction()
                    }
                }
                Type.FAILED -> {
                    // The alert is raised for every failure, including the null-product case
                    // posted by submitOrder and startThirdPartyPay.
                    TrackReporter.getInstance().alert(
                        AlertSerial.CLOUD_GAME_PAY_ERROR,
                        "云游戏支付失败（${result.message}, orderNo is ${result.orderNo}）",
                        2
                    )

                    if (AppConfig.isOversea) {
                        // Only oversea builds show a retry dialog; retry calls startThirdPartyPay
                        // with the same orderItem and does not repeat the flow steps or the wallet
                        // check.
                        val failDialog = CommonAlertDialog(
                            payViewModel.dialogContext(), paymentUI.failedIcon(),
                            TextResolver.getString("pay_failed"),
                            TextResolver.getString("pay_failed_desc"),
                            TextResolver.getString("retry")
                        )
                        failDialog.setImmersive(true)
                        dialogs.add(failDialog)
                        failDialog.setOnConfirmListener {
                            failDialog.dismiss()
                            startThirdPartyPay()
                        }
                        failDialog.show()
                    }
                }
                Type.ACCOUNT_ERROR -> {
                    // The server message is shown when present; confirm closes only this alert and
                    // leaves the pay panel open.
                    val failDialog = CommonAlertDialog(
                        activity, paymentUI.failedIcon(),
                        TextResolver.getString("pay_failed"),
                        result.message ?: TextResolver.getString("pay_failed_desc"),
                        TextResolver.getString("ok"), false
                    )
                    failDialog.setImmersive(true)
                    dialogs.add(failDialog)
                    failDialog.setOnConfirmListener {
                        failDialog.dismiss()
                    }
                    failDialog.show()
                }
                else -> {
                }
            }
        }
    }

    private fun dismissOnSuccess() {
        // Goes through the overridden dismiss, so the view model is notified and the UI is
        // released.
        dismiss()
    }


    // ============================================================
    // 支付请求
    // ============================================================
    private fun submitOrder(loadingView: LoadingDialog) {
        // The loading view is closed before the order call because the outcome arrives later
        // through payResultData.
        loadingView.dismiss()
        val product = orderItem

        if (product == null) {
            // postValue delivers on the main thread later, so updateResult handles this failure
            // like any other.
            payViewModel.payResultData().postValue(
                PayResult(
                    Type.FAILED,
                    "", "product is null"
                )
            )
            return
        }

        payViewModel.createOrder(product)
    }

    // ============================================================
    // 第三方支付
    // ============================================================
    private fun startThirdPartyPay() {
        // The product is read again here because retry from the failure dialog calls this method
        // directly.
        val product = orderItem

        if (product == null) {
            payViewModel.payResultData().postValue(
                PayResult(
                    Type.FAILED,
                    "", "product is null"
                )
            )
            return
        }
        //ai, gi, cps
        val map = hashMapOf(
            "ai" to AccountManager.appId(),
            "gi" to GameInfo.gameId(),
            "cps" to formatCps(readCps())
        )
        // The amount becomes minor units, for example 4.99 × 100 = 499; if comboCompact() returns
        // null, no pay call is made and no result is posted.
        ServiceLoader.comboCompact()?.pay(
            (product.amount * 100).roundToInt(),
            product.productId, product.productName, product.productDesc,
            JsonUtils.toJson(map), product.currency, OverseaPayCallback()
        )
    }

    /**
     * Refresh the panel of the current tab
     */
    fun refreshTab() {
        // Redraws the wallet section for whichever tab is currently selected.
        paymentUI.updateWallet(payViewModel, tab)
    }

    /**
     * load goods
     */
    fun loadGoods(isPlayCard: Boolean = false) {
        // The source reported is 3 on the coin tab and 4 otherwise, read at the moment the report
        // fires, which is after any tab switch below.
        val submit = {
            if (!rechargeTracked) {
                TrackManager.report(
                    ActionType.PLAYER_RECHARGE, TrackPlayerRecharge(
                        if (tab == 0) 3 else 4, mSource.ordinal
                    )
                )
                rechargeTracked = true
            }
        }
        val coinItems = payViewModel.payItems()
        // The goods list is pushed to the UI before the emptiness check, so an empty list also
        // clears the play-card panel.
        paymentUI.setGameGoods(payViewModel.goodsBean()?.gameGoodsItemList ?: emptyList())
        val coinEmpty = coinItems.isNullOrEmpty()
        val playCardEmpty = payViewModel.goodsBean()?.gameGoodsItemList.isNullOrEmpty()
        when {
            // With nothing to sell, every dialog closes, and no tab switch or recharge report
            // happens.
            coinEmpty && playCardEmpty -> {
                showToast(TextResolver.getString("get_product_failed"))
                dismissAllDialogs()
                return
            }
            // Two tabs are shown only when both lists have entries; when exactly one is empty, a
            // single tab is shown.
            coinEmpty.not() && playCardEmpty.not() -> paymentUI.showAllTabs()
            else -> paymentUI.showSingleTab()
        }

        // When one category is unavailable, switch to the remaining one.
        if (playCardEmpty && tab == 1) {
            // tab is 1 here, so selectTabIndex(0) really switches; for example, empty play cards
            // with tab 1 open the coin panel with showPlayCard set to true.
            selectTabIndex(0)
            submit()
            return
        }
        if (coinEmpty && tab == 0) {
            // This is the mirror case: an empty coin list on tab 0 moves to the play-card tab.
            selectTabIndex(1)
            submit()
            return
        }

        // With both lists present, the current tab is redrawn; onCreate passes true for
        // isPlayCard, and goods refreshes use the default false.
        switchTab(tab, isPlayCard)
        submit()
    }

    fun setTab(tab: Int) {
        // Only stores the index; the UI changes later through initTab or the next loadGoods,
        // unlike switchTab.
        selectedTab = tab
    }

    val tab: Int get() = selectedTab

    private fun setupPanels() {
        // Both event-detail actions show the same title and content at 480dp, while the
        // description actions use showMessage's 280dp default and pick an oversea content key when
        // AppConfig.isOversea is set.
        paymentUI.setPanelActions(
            onCloseClick = { dismiss() },
            onPlayCardTabSelected = { onTabSelected(1) },
            onWalletTabSelected = { onTabSelected(0) },
            onShowWalletEventDetail = { showTipDialog(
                    TextResolver.getString("goods_game_page_event_detail_dialog_title"),
                    TextResolver.getString("goods_game_page_event_detail_dialog_content"),
                    dpToPx(480)
                )
            },
            onShowPlayCardEventDetail = {
                showTipDialog(
                    TextResolver.getString("goods_game_page_event_detail_dialog_title"),
                    TextResolver.getString("goods_game_page_event_detail_dialog_content"),
                    dpToPx(480)
                )
            },
            onShowPlayCardDescription = {
                showMessage(
                    TextResolver.getString("title_play_card_description_dialog"),
                    RichText.format(
                        TextResolver.getString(
                            if (AppConfig.isOversea) "content_play_card_description_dialog_oversea"
                            else "content_play_card_description_dialog"
                        )
                    )
                )
            },
            onShowWalletDescription = {
                showMessage(
                    TextResolver.getString("title_wallet_coin_description_dialog"),
                    RichText.format(
                        TextResolver.getString(
                            if (AppConfig.isOversea) "content_wallet_coin_description_dialog_oversea"
                            else "content_wallet_coin_description_dialog"
                        )
                    )
                )
            },
        )
    }

    private fun onTabSelected(position: Int) {
        // Tapping the tab that is already selected does nothing, because selectTabIndex ignores an
        // unchanged index.
        selectTabIndex(position)
    }

    private fun observeData() {
        payViewModel.apply {
            // The dialog itself is the LifecycleOwner here; onStop removes each of these observers
            // explicitly.
            payResultData().observe(this@PayDialog, resultObserver)
            payItemsData().observe(this@PayDialog, itemsObserver)
            dismissData().observe(this@PayDialog, loadingObserver)
            walletData().observe(this@PayDialog, walletObserver)
            goodsData().observe(this@PayDialog, goodsObserver)
            storePageData().observe(this@PayDialog, storePageObserver)
        }
    }

    private fun onDismissRequested(shouldDismiss: Boolean) {
        if (shouldDismiss) dismiss()
    }

    private fun onWalletChanged(walletInfo: WalletInfo?) {
        // The payload is unused; refreshTab reads the wallet through payViewModel instead.
        refreshTab()
    }

    private fun onGoodsRefreshed(goods: PayGoodsBean?) {
        // A null payload is ignored; otherwise the tabs are rebuilt, and the store page fetch
        // answers through storePageData.
        goods?.let {
            loadGoods()
            Logger.log("fetchStorePage: goodsData refresh call")
            PayCommonManager.fetchStorePage(payViewModel)
        }
    }

    private fun onStorePageChanged(page: StorePage) {
        Logger.log("payViewModel.storePageData.observe")
        showStorePage(page)
    }

    private fun onDialogDismissed(dialog: DialogInterface?) {
        // Runs on every dismissal path, including dismissAllDialogs and success, and passes the
        // last purchase type recorded by payHolder.
        dialogOnDismiss.invoke(payHolder.purchaseType())
    }

    private fun bindEvents() {
        // Flow steps and item views use the same showTipDialog path, so their tips also land in
        // tipDialog.
        paymentUI.setItemActions(
            onPayItemClick = { onPayItemClicked(it) },
            onGoodItemClick = { onGoodItemClicked(it) },
            onShowTipDialog = { title, message, width -> showTipDialog(title, message, width) },
        )
    }


    private fun registerEvents() {
        // Close the dialog and its popups; failures are ignored
        subscribeEvent(LogoutEvent::class.java) {
            // Logout, kick-off and game exit all close the panel and its popups, and any exception
            // during closing is swallowed.
            try {
                dismissAllDialogs()
            } catch (e: Exception) {
            }
        }
        subscribeEvent(KickOffEvent::class.java) {
            try {
                dismissAllDialogs()
            } catch (e: Exception) {
            }
        }
        subscribeEvent(GameExitEvent::class.java) {
            try {
                dismissAllDialogs()
            } catch (e: Exception) {
            }
        }
        //支付结果
        subscribeEvent(PayResultEvent::class.java) { event ->
            val result = event.result()
            // Results that arrive from outside are fed into the same LiveData as order results, so
            // updateResult handles both.
            payViewModel.payResultData().postValue(result)
        }
        //playCard reward
        subscribeEvent(RewardEvent::class.java) { event ->
            if (isShowing && event.reward().type == 4 && !event.reward().isRefund) {
                Logger.log("playCard reward, refreshGoods")
                payViewModel.refreshGoods()
            }
        }

        subscribeEvent(WalletEvent::class.java) { event ->
            Logger.log("PayDialog WalletEvent")
            // The comparison uses WalletInfo equality, so an identical wallet causes no post; a
            // new wallet is stored first and then posted, which reaches refreshTab through
            // walletObserver.
            if (event.walletInfo() != payViewModel.currentWallet()) {
                Logger.log("PayDialog WalletEvent: new walletInfo, need refresh")
                payViewModel.setCurrentWallet(event.walletInfo())
                payViewModel.walletData().postValue(event.walletInfo())
            }
        }
    }
    /**
     * Show store page
     */
    private fun showStorePage(page: StorePage?) {
        // A null page is passed straight to the UI.
        paymentUI.showStorePage(page)
    }


    private fun configureWindow() {
        // Returns early when the dialog has no window yet, and every setting below is then
        // skipped.
        val window = window ?: return

        // Set background
        window.setBackgroundDrawableResource(R.color.black_alpha_60)
        window.setWindowAnimations(R.style.NoAnimationDialog)

        // Configure dialog
        window.apply {
            // The 60% black background already darkens the screen, so the system dim is turned
            // off.
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.CENTER)

            // Cutout mode
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The attributes are assigned back to the window so the short-edge cutout mode
                // takes effect; this needs API 28 or higher.
                attributes = attributes.also {
                    it.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
            }

            // Statusbar style
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Transparent system bars need the bar-background flag added and the
            // translucent-status flag cleared, as done here.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.TRANSPARENT

            // Set system ui
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        // IMMERSIVE keeps the bars hidden until the user swipes;
                        // onAttachedToWindow hides them again through SystemUiHelper.
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    /**
     * Every caller that omits a width gets 280dp.
     */
    private fun showMessage(title: String?, message: CharSequence?, width: Int = dpToPx(280)) {
        showAlert(title, message, width)
    }

    fun showAlert(title: String?, message: CharSequence?, width: Int) {
        // A null or blank title or message shows nothing at all.
        if (title.isNullOrBlank() || message.isNullOrBlank()) return

        // Each call creates a new TipDialog and replaces the stored reference; because it is not
        // cancelable, only its own controls close it.
        tipDialog = TipDialog(payViewModel.dialogContext()).apply {
            setImmersive(true)
            setTitleText(title)
            setMessage(message)
            setDialogWidth(width)
            setCancelable(false)
            show()
        }
    }

    /**
     * Rule and description popup
     */
    private fun showTipDialog(title: String?, message: CharSequence?, width: Int) {
        showMessage(title, message, width)
    }

    fun dismissAllDialogs() {
        // Does nothing unless the pay dialog is showing, so popups left open after it closes stay
        // open.
        if (isShowing) {
            // Closes the panel first through the overridden dismiss, then the popups, and the list
            // is cleared so the same dialogs are not dismissed twice.
            dismiss()
            if (tipDialog?.isShowing == true) tipDialog?.dismiss()
            dialogs.forEach {
                if (it.isShowing) it.dismiss()
            }
            dialogs.clear()
        }
    }

    fun switchTab(value: Int, showPlayCard: Boolean = false) {
        // Unlike selectTabIndex, this always applies the change: it sets state, moves the UI tab,
        // refreshes the wallet and then opens the matching panel.
        selectedTab = value
        paymentUI.switchTab(value, showPlayCard)
        refreshTab()
        if (value == 0) {
            showCoinPanel(showPlayCard)
        } else {
            showPlayCardPanel(showPlayCard)
        }
    }

    /**
     * show play card
     */
    public fun showPlayCardPanel(showPlayCard: Boolean) {
        // Public so that callers can reopen the play-card panel with or without its play-card
        // view.
        paymentUI.showPlayCardPanel(showPlayCard, payViewModel)
    }

    /**
     * show Coin page
     */
    private fun showCoinPanel(showPlayCard: Boolean) {
        paymentUI.showCoinPanel(showPlayCard, payViewModel)
    }

    override fun dismiss() {
        // The view model is notified and the UI is released before super.dismiss, which then
        // triggers onDialogDismissed.
        payViewModel.onDialogDismiss()
        paymentUI.release()
        super.dismiss()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The callback sees every event, and the dispatch result is left unchanged.
        dialogOnTouch.invoke(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        paymentUI.onAttachedToWindow()
        // The system bars are hidden again on attach because configureWindow ran before the decor
        // view was shown.
        window?.decorView?.let { SystemUiHelper.hideSystemUi(it) }
        RxBus.post(DialogAttachedEvent())
    }


    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The order matters: the UI is bound before its view is created, the window is configured
        // after content is set, and observers exist before goods are loaded.
        super.onCreate(savedInstanceState)
        paymentUI.bind(this)
        setContentView(paymentUI.createContentView())

        setOnDismissListener(::onDialogDismissed)
        configureWindow()

        // Items are requested before the observers attach; LiveData delivers its latest value to a
        // new active observer, so an early answer still reaches itemsObserver.
        payViewModel.requestPayItems()
        setCanceledOnTouchOutside(false)
        paymentUI.initTab(tab)

        setupPanels()
        bindEvents()
        observeData()
        registerEvents()
        // Cached goods render right away with isPlayCard set to true; otherwise they arrive later
        // through goodsObserver with false.
        payViewModel.goodsBean()?.let { loadGoods(true) }

        // A store page that is already cached is shown without waiting for storePageData.
        PayCommonManager.getStorePage()?.let {
            Logger.log("have StorePage")
            showStorePage(it)
        }
        // Called last, after all wiring is done.
        payViewModel.onDialogShow()
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Cancels running payment flows and removes the observers.
     */
    override fun onStop() {
        super.onStop()
        // The running flows are cancelled so none of their steps or callbacks act on a stopped
        // dialog.
        m?.cancel()
        m = null
        n?.cancel()
        n = null
        payViewModel.payResultData().removeObserver(resultObserver)
        payViewModel.payItemsData().removeObserver(itemsObserver)
        payViewModel.dismissData().removeObserver(loadingObserver)
        payViewModel.walletData().removeObserver(walletObserver)
        payViewModel.goodsData().removeObserver(goodsObserver)
        payViewModel.storePageData().removeObserver(storePageObserver)
    }

    private fun onGoodItemClicked(item: GameGoodItem) {
        // Unlike a pay-item click, this has no null check; a null product fails later at
        // submitOrder or startThirdPartyPay with a FAILED result.
        orderItem = item.productData
        TrackManager.report(
            ActionType.PLAYER_RECHARGE_CLICK,
            TrackPlayerRechargeClick(
                1,
                if (tab == 0) 3 else 4,
                orderItem?.trackCoinId,
                orderItem?.goodsCount,
                orderItem?.priceTier,
                orderItem?.productId
            )
        )
        val loadingView = LoadingDialog(context, false)
        // The good item takes the first slot and the pay-item slot is null, which is the reverse
        // of onPayItemClicked.
        val pre = PayDialogParams(
            item,
            null,
            loadingView,
            this::showTipDialog,
            dialogs::add
        )
        // Success leads to the wallet check, which owns the loading view from then on; failure or
        // cancel only closes the loading view.
        val builder = FlowBuilder(
            activity, pre, "Payment",
            onSuccess = { checkCoinBalance(loadingView) },
            onFailure = { loadingView.dismiss() },
            onCancel = { loadingView.dismiss() }
        )
        n = builder
        builder
            .addStep(GoodItemCheckStep())
            .addStep(GoodItemOrderStep(payViewModel))
            .addStep(CommonCheckStep())
            .addStep(GoodItemConfirmStep())
            .start()
    }

    private fun onPayItemClicked(bean: PayItemBean) {
        // orderItem is overwritten before the check, so a null product also clears the previous
        // selection.
        orderItem = bean.productData
        if (orderItem == null) {
            showToast(TextResolver.getString("toast_please_select_goods"))
            return
        }
        TrackManager.report(
            ActionType.PLAYER_RECHARGE_CLICK,
            TrackPlayerRechargeClick(
                1,
                if (tab == 0) 3 else 4,
                orderItem?.trackCoinId,
                orderItem?.goodsCount,
                orderItem?.priceTier,
                orderItem?.productId
            )
        )
        val loadingView = LoadingDialog(context, false)
        val pre = PayDialogParams(
            null,
            bean,
            loadingView,
            this::showTipDialog,
            dialogs::add
        )
        // The callbacks match the good-item flow; only the step classes and the params slot
        // differ.
        val builder = FlowBuilder(
            activity,
            pre,
            "Payment",
            onSuccess = { checkCoinBalance(loadingView) },
            onFailure = { loadingView.dismiss() },
            onCancel = { loadingView.dismiss() }
        )
        m = builder
        builder
            .addStep(PayItemCheckStep(payViewModel))
            .addStep(PayItemOrderStep(payViewModel))
            .addStep(CommonCheckStep())
            .addStep(PayItemConfirmStep())
            .start()
    }

    private fun selectTabIndex(index: Int) {
        // The UI tab is highlighted first, and switchTab then runs with showPlayCard set to true.
        if (index != selectedTab) {
            if (index == 1) {
                paymentUI.selectPlayCardTab()
                switchTab(1, true)
            } else {
                paymentUI.selectCoinTab()
                switchTab(0, true)
            }
        }
    }

    private fun confirmOrder(loadingView: LoadingDialog) {
        // Forwards to submitOrder, which closes the loading view and creates the order.
        submitOrder(loadingView)
    }

    private fun checkCoinBalance(loadingView: LoadingDialog) {
        // A fresh wallet query decides each purchase. A play card is refused when the coin balance
        // is below 0. Coins are refused when the balance is at or above the limit; for example,
        // 500 with a limit of 500 shows the limit toast. Missing data makes both values 0, which
        // lets a play card through and stops a coin order.
        val disposable = WalletModel().queryWallet().subscribe(
            { entity: BaseEntity<WalletInfo> ->
                val coinNum = entity.data?.coin?.coinNum ?: 0L
                val coinLimit = entity.data?.coin?.coinLimit ?: 0L

                when {
                    orderItem?.goodType == GoodItemType.ITEM_TYPE_PLAY_CARD.name && coinNum < 0L -> {
                        loadingView.dismiss()
                        showToast(TextResolver.getString("purchase_negative_coin_toast"))
                    }
                    orderItem?.goodType == GoodItemType.ITEM_TYPE_COIN.name && coinNum >= coinLimit -> {
                        loadingView.dismiss()
                        showToast(TextResolver.getString("zennorio_over_coin_limit"))
                    }
                    else -> {
                        // Oversea builds close the loading view and pay through the SDK; other
                        // builds keep it until submitOrder closes it.
                        if (AppConfig.isOversea) {
                            loadingView.dismiss()
                            startThirdPartyPay()
                        } else {
                            confirmOrder(loadingView)
                        }
                    }
                }
            },
            LoginStatusErrorConsumer { loadingView.dismiss() }
        )
        // Ties the subscription to the dialog's context.
        DisposableBinder.bind(disposable, context)
    }

}
