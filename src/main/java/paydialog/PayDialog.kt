package paydialog

import app.h5log.EmptyReportHookE
import app.h5log.LoginCallbackStub
import app.h5log.LoginManager2
import app.h5log.WalletDataCenter
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landaren.hotfix.runtime.patch.EmptyArgs
import zennorio.bridge.EmptyBridge
import app.build.BuildConfig
import com.landaren.zennorio.commonlib.bean.QueueNewsRow
import com.landaren.zennorio.commonlib.bean.QueueNewsType
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.interfaces.ComboCompact
import com.landaren.zennorio.interfaces.pay.http.entity.CreateOrderItemBean
import com.landaren.zennorio.interfaces.pay.http.entity.PayItemBean
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackPlayerRecharge
import com.landaren.gamecloud.torvinor.LoginStatusErrorConsumer
import com.landaren.gamecloud.pay.module.Type
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import decoration.SpaceItemDecoration
import app.dialog2.BlurBackgroundDialog
import app.dialog2.EmptyListener
import app.dialog2.LoadingDialog
import app.dialog2.TipDialog
import app.text.HtmlStyleConverter
import app.page.lifecycle.disposeOnDestroyByContext
import app.language.LocaleManager
import app.log.Logger
import pay.PayHolder
import pay.R
import pay.adapter.PayItemAdapter
import app.pay.PayResult2
import app.pay.PayViewModel
import app.pay.WalletRepository
import app.popup.PopupManager
import service.registry.ServiceRegistry
import app.track2.TrackUtils
import app.util4.FontUtil
import utils.GsonUtils
import utils.RxBus
import utils.colorToHex
import utils.formatDecimal
import utils.setGone
import utils.setInvisible
import utils.show
import utils.showToast
import viewext.dp2px
import viewext.setOnClickAction
import viewext.setThrottledClickListener
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * Purchase dialog with two goods tabs: 0 is the play-card tab and 1 is the coin tab. An initial
 * mSelectedTab of 2 means the last stored choice is read in onCreate. Every overridden or public
 * method first asks m__m whether to redirect; when it does, the redirected call replaces the whole
 * local body.
 */
class PayDialog(
    private val activity: AppCompatActivity,
    private val payViewModel: PayViewModel,
    private val payHolder: PayHolder,
    private val dialogOnTouch: (MotionEvent) -> Unit,
    private val dialogOnDismiss: () -> Unit,
    private var mSelectedTab: Int = 1,
    private val mSource: TrackPlayerRecharge.Source
) : BlurBackgroundDialog(activity) {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Registered in onCreate and removed in onStop, and only when BuildConfig.isOversea is set, so
     * both sides must keep the same condition.
     */
    private val payStateObserver = PayResultObserver(this)
    private var selectedItem: CreateOrderItemBean? = null
    /**
     * Keeps the recharge tracking event to one per dialog instance, even though updatePayItems
     * runs again on every goods update.
     */
    private var hasTrackedSource = false
    private var payTipPopup: PopupWindow? = null
    private var playCardPopup: PopupWindow? = null
    private var coinPopup: PopupWindow? = null
    private var alertDialog: TipDialog? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (m__m?.isRedirect("2a085bf3", 0) == true) {
            return m__m?.invocationDispatch("2a085bf3", 0, this, ev) as Boolean
        } else {
            // Action 1 is ACTION_UP. Lifting a finger anywhere closes any open tooltip popup
            // before the touch is passed on.
            if (ev.action == 1) {
                if (payTipPopup != null && payTipPopup!!.isShowing) payTipPopup!!.dismiss()
                if (playCardPopup != null && playCardPopup!!.isShowing) playCardPopup!!.dismiss()
                if (coinPopup != null && coinPopup!!.isShowing) coinPopup!!.dismiss()
            }

            // The caller's touch callback sees every event, including ACTION_UP, before the
            // default dispatch.
            dialogOnTouch(ev)
            return super.dispatchTouchEvent(ev)
        }
    }

    fun fetchWallet(loadingDialog: LoadingDialog) {
        if (m__m?.isRedirect("2a085bf3", 4) == true) {
            m__m?.invocationDispatch("2a085bf3", 4, this, loadingDialog)
        } else {
            // On error only the loading dialog is closed. On success, CoinBalanceConsumer receives
            // the same dialog to close. The subscription is disposed when the context is
            // destroyed.
            val disposable = WalletRepository().fetchWallet().subscribe(CoinBalanceConsumer(this, loadingDialog), LoginStatusErrorConsumer { loadingDialog.dismiss() })
            disposeOnDestroyByContext(disposable, this.context)
        }
    }

    fun pay() {
        if (m__m?.isRedirect("2a085bf3", 5) == true) {
            m__m?.invocationDispatch("2a085bf3", 5, this, *EmptyArgs.EMPTY)
        } else {
            val item = selectedItem
            if (item != null) {
                // Sent to the payment call as a JSON string built from the app id and return URL.
                val note = hashMapOf(
                    "ai" to LoginManager2.appId,
                    "gi" to WalletDataCenter.returnUrl
                )
                // If no ComboCompact is registered, nothing is paid and no result is posted.
                val compact = ServiceRegistry.loadFirst(ComboCompact::class.java)
                if (compact != null) {
                    // The amount goes out in hundredths as an Int, so 30.0 becomes 3000.
                    compact.pay(
                        (item.amount * 100).toInt(),
                        item.productId,
                        item.productName,
                        item.productDesc,
                        GsonUtils.toString(note),
                        item.currency,
                        PayCallbackAdapter()
                    )
                }
            } else {
                // With no item selected, a FAILED result with empty fields goes to the same
                // LiveData as real results, so observers handle both alike.
                payViewModel.clientPayResultData.postValue(PayResult2(Type.FAILED, "", ""))
            }
        }
    }

    fun refreshGoodsList() {
        if (m__m?.isRedirect("2a085bf3", 2) == true) {
            m__m?.invocationDispatch("2a085bf3", 2, this, *EmptyArgs.EMPTY)
        } else {
            // News rows for the current tab come first, followed by the filtered goods. Null or
            // empty sources are skipped, so the list may end up empty.
            val list = mutableListOf<Any>()
            payViewModel.newsRows.value?.takeIf { it.isNotEmpty() }?.let {
                list.addAll(it.filter {
                    val row = it as QueueNewsRow
                    // Tab 0 keeps play-card news. Any other tab value keeps coin news.
                    if (mSelectedTab == 0) row.news_type == QueueNewsType.PRODUCT_PLAY_CARD.name else row.news_type == QueueNewsType.PRODUCT_COIN.name
                })
            }
            payViewModel.filteredData.value?.takeIf { it.isNotEmpty() }?.let {
                list.addAll(it)
            }
            (findViewById<RecyclerView>(R.id.ps_select)?.adapter as? PayItemAdapter)?.let {
                // tabType must be set before setDatas so the adapter binds rows for the right tab.
                it.tabType = mSelectedTab
                it.setDatas(list)
                it.notifyDataSetChanged()
            }
        }
    }

    fun updatePayItems(list: List<PayItemBean>) {
        if (m__m?.isRedirect("2a085bf3", 6) == true) {
            m__m?.invocationDispatch("2a085bf3", 6, this, list)
        } else {
            // When the play-card function is shielded, the coin tab is forced without looking at
            // the list.
            if (CloudConfig.isFunctionShielded(context, "cg.key_function_play_card")) {
                mSelectedTab = 1
                setGone(findViewById<RadioButton>(R.id.mTabPlayCard))
            } else {
                val size = list.count { it.isPlayCard }
                val coinCount = list.size - size
                // If there are no play cards, the coin tab wins, even when the list also has no
                // coins. The toast is shown only when the user was on the play-card tab.
                if (size == 0) {
                    if (mSelectedTab == 0) {
                        showToast(LocaleManager.getText("key_tip_play_card_off_shelf", LocaleManager.getString("default_tip_play_card_off_shelf")))
                    }
                    setGone(findViewById<RadioButton>(R.id.mTabPlayCard))
                    mSelectedTab = 1
                    findViewById<RadioGroup>(R.id.mGoodsTabGroup)
                        .check(R.id.mTabCloudCoint)
                } else if (coinCount == 0) {
                    setGone(findViewById<RadioButton>(R.id.mTabCloudCoint))
                    mSelectedTab = 0
                    findViewById<RadioGroup>(R.id.mGoodsTabGroup)
                        .check(R.id.mTabPlayCard)
                }
            }

            payViewModel.filterGoods(mSelectedTab)
            applySelectedTab(mSelectedTab)

            if (!hasTrackedSource) {
                var rechargeType: Int
                // The recharge type reported is 1 for play cards and 2 for coins, alongside the
                // ordinal of the opening source.
                if (mSelectedTab == 0) {
                    rechargeType = 1
                } else {
                    rechargeType = 2
                }
                TrackUtils.track(ActionType.PLAYER_RECHARGE, TrackPlayerRecharge(rechargeType, mSource.ordinal))
                hasTrackedSource = true
            }
        }
    }

    fun updateScrollMaskView(view: RecyclerView) {
        if (m__m?.isRedirect("2a085bf3", 8) == true) {
            m__m?.invocationDispatch("2a085bf3", 8, this, view)
        } else {
            // True while content remains to the right. For example, offset 0 plus extent 300 is
            // less than range 500, so the mask is shown.
            val canScroll = view.computeHorizontalScrollOffset() + view.computeHorizontalScrollExtent() < view.computeHorizontalScrollRange()
            Logger.debug("canScroll : $canScroll ")

            if (canScroll) {
                show(findViewById<View>(R.id.maskGoodsList))
            } else {
                setInvisible(findViewById<View>(R.id.maskGoodsList))
            }
        }
    }

    /**
     * Sets the tab, refilters the goods, and rebuilds the privilege rows, the notice text and the
     * info button for that tab.
     */
    fun applySelectedTab(tab: Int) {
        if (m__m?.isRedirect("2a085bf3", 7) == true) {
            m__m?.invocationDispatch("2a085bf3", 7, this, tab)
        } else {
            mSelectedTab = tab
            payViewModel.filterGoods(tab)

            if (tab == 0) {
                if (Box.getBoolean("enable_unlimited_play_time_icon", true)) {
                    show(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeUnlimitedTime))
                    findViewById<TextView>(R.id.tvPayDialogPrivilegeUnlimitedTime).text =
                        LocaleManager.getText("unlimited_play_time_title", LocaleManager.getString("default_unlimited_play_time"))
                } else {
                    setGone(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeUnlimitedTime))
                }

                if (Box.getBoolean("enable_fast_channel_icon", true)) {
                    show(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeEnqueueSpeedUp))
                    findViewById<TextView>(R.id.tvPayDialogPrivilegeEnqueueSpeedUp).text =
                        LocaleManager.getText("fast_channel_title", LocaleManager.getString("default_fast_channel"))
                } else {
                    setGone(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeEnqueueSpeedUp))
                }

                // true while an active play card is shown; hides the first-day-free privilege
                var isCardActive: Boolean
                val cardInfo = payViewModel.playCard
                val notice: CharSequence = if (cardInfo != null) {
                    // expire is in seconds. tv_pay is deselected while the remaining time is at
                    // least playCardLimit days. For example, 10 days left with a limit of 7 gives
                    // false.
                    if (cardInfo.expire * 1000L - System.currentTimeMillis() >= TimeUnit.DAYS.toMillis(cardInfo.playCardLimit.toLong())) {
                        findViewById<TextView>(R.id.tv_pay).isSelected = false
                    } else {
                        findViewById<TextView>(R.id.tv_pay).isSelected = true
                    }

                    // A card past its expiry shows only its plain message, or an empty string when
                    // the message is null, and counts as inactive.
                    if (cardInfo.expire > 0L && cardInfo.expire * 1000L < System.currentTimeMillis()) {
                        isCardActive = false
                        cardInfo.msg ?: ""
                    } else {
                        val builder = SpannableStringBuilder()
                        // A positive expiry not yet reached counts as active. The message is shown
                        // in parentheses, in the error color when the card is almost disabled.
                        if (cardInfo.expire > 0L) {
                            val html = LocaleManager.format("format_play_card_is_active", colorToHex(ContextCompat.getColor(getContext(), R.color.gray_gray02))
                            )
                            builder.append(
                                HtmlStyleConverter.fromHtmlWithBody(html)
                            )
                            if (cardInfo.cardAlmostDisable()) {
                                val span = ForegroundColorSpan(
                                    ContextCompat.getColor(
                                        activity,
                                        R.color.function_error
                                    )
                                )
                                builder.append(
                                    "（${cardInfo.msg}）",
                                    span,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                )
                            } else {
                                builder.append(
                                    "（${cardInfo.msg}）",
                                    ForegroundColorSpan(
                                        ContextCompat.getColor(
                                            activity,
                                            R.color.gray_gray04
                                        )
                                    ),
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                )
                            }
                            isCardActive = true
                        } else {
                            builder.append(
                                cardInfo.msg,
                                ForegroundColorSpan(ContextCompat.getColor(activity, R.color.gray_gray04)),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            isCardActive = false
                        }
                        builder
                    }
                } else {
                    isCardActive = false
                    ""
                }
                findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_myb_notice).setText(notice)

                if (isCardActive || !Box.getBoolean("enable_first_day_free", true)) {
                    setGone(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeFirstDayFree))
                } else {
                    show(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeFirstDayFree))
                    findViewById<TextView>(R.id.tvPayDialogPrivilegeFirstDayFree).text =
                        LocaleManager.getText("label_first_day_free", LocaleManager.getString("default_first_day_free"))
                }

                // The info listener is replaced on each tab switch, so it always explains the tab
                // currently shown.
                this.findViewById<ImageView>(R.id.iv_pay_desc).setOnClickAction {
                    if (m__m?.isRedirect("-1505cb23", 0) == true) {
                        m__m?.invocationDispatch("-1505cb23", 0, this, *EmptyArgs.EMPTY)
                    } else {
                        val title = LocaleManager.getString("title_play_card_description_dialog")
                        val contentKey = if (BuildConfig.isOversea) "content_play_card_description_dialog_oversea" else "content_play_card_description_dialog"
                        val content = LocaleManager.getString(contentKey)
                        // No dialog is shown if either localized string is missing or blank.
                        if (!title.isNullOrBlank() && !content.isNullOrBlank()) {
                            alertDialog = TipDialog(payViewModel.activity)
                            alertDialog?.apply {
                                setTitle(title)
                                setMessage(HtmlStyleConverter.toStyledText(content))
                                setCancelable(false)
                            }
                            alertDialog?.show()
                        }
                    }
                }

            } else {
                setGone(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeUnlimitedTime))
                if (!CloudConfig.isFunctionShielded(context, "cg.key_function_mi_coins_queue_speed_up")) {
                    show(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeEnqueueSpeedUp))
                    findViewById<TextView>(R.id.tvPayDialogPrivilegeEnqueueSpeedUp).text =
                        LocaleManager.getText("label_coin_enqueue_speed_up", LocaleManager.getString("default_fast_channel"))
                } else {
                    setGone(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeEnqueueSpeedUp))
                }
                // The first-day-free row is never shown on the coin tab.
                setGone(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeFirstDayFree))

                findViewById<TextView>(R.id.tv_pay).isSelected = true

                // Missing wallet data counts as 0. A negative value is drawn in the error color.
                val coinNumValue = payViewModel.walletData.value?.coin?.coinNumExchange() ?: 0L
                val deductValue = payViewModel.walletData.value?.coin?.coinNum ?: 0L

                val tip = StringBuilder()
                    .append(LocaleManager.getString("home_wallet_coin_duration"))
                    .append(
                        LocaleManager.format(
                            "format_coin_amount_duration_full",
                            colorToHex(ContextCompat.getColor(context, if (coinNumValue < 0L) R.color.function_error else R.color.gray_gray02)),
                            12, coinNumValue,
                            colorToHex(ContextCompat.getColor(context, R.color.gray_gray02)),
                            12,
                            colorToHex(ContextCompat.getColor(context, if (deductValue < 0L) R.color.function_error else R.color.gray_gray04)),
                            12, deductValue
                        )
                    ).toString()

                findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_myb_notice).text =
                    HtmlStyleConverter.fromHtmlWithBody(tip)

                findViewById<ImageView>(R.id.iv_pay_desc).setOnClickAction {
                    if (m__m?.isRedirect("-1505cb22", 0) == true) {
                        m__m?.invocationDispatch("-1505cb22", 0, this, *EmptyArgs.EMPTY)
                    } else {
                        val title = LocaleManager.getString("title_wallet_coin_description_dialog")
                        val contentKey = if (BuildConfig.isOversea) "content_wallet_coin_description_dialog_oversea" else "content_wallet_coin_description_dialog"
                        val content = LocaleManager.getString(contentKey)
                        if (!title.isNullOrBlank() && !content.isNullOrBlank()) {
                            alertDialog = TipDialog(payViewModel.activity)
                            alertDialog?.apply {
                                setTitle(title)
                                setMessage(HtmlStyleConverter.toStyledText(content))
                                setCancelable(false)
                            }
                            alertDialog?.show()
                        }
                    }
                }
            }

            // The scroll mask is checked after a 100 ms delay rather than immediately, so the list
            // has time to take the newly filtered items.
            findViewById<RecyclerView>(R.id.ps_select).postDelayed({
                if (m__m?.isRedirect("-1505cb21", 0) == true) {
                    m__m?.invocationDispatch("-1505cb21", 0, this, *EmptyArgs.EMPTY)
                } else {
                    this.updateScrollMaskView(this.findViewById<RecyclerView>(R.id.ps_select))
                }
            }, 100L)
        }
    }

    override fun onAttachedToWindow() {
        if (m__m?.isRedirect("2a085bf3", 9) == true) {
            m__m?.invocationDispatch("2a085bf3", 9, this, *EmptyArgs.EMPTY)
        } else {
            super.onAttachedToWindow()
            // Paired with postSwitch(true) in onDetachedFromWindow for as long as the dialog is
            // attached.
            PopupManager.postSwitch(false)
            window?.decorView?.let(FontUtil::applyCustomFont)
            RxBus.post(EmptyListener())
        }
    }

    override fun onCreate(bundle: Bundle?) {
        if (m__m?.isRedirect("2a085bf3", 1) == true) {
            m__m?.invocationDispatch("2a085bf3", 1, this, bundle)
        } else {
            super.onCreate(bundle)
            setContentView(R.layout.pay_dialog_layout)

            setOnDismissListener {
                if (m__m?.isRedirect("36255ad9", 0) == true) {
                    m__m?.invocationDispatch("36255ad9", 0, this, it)
                } else {
                    dialogOnDismiss()
                }
            }

            window?.apply {
                // The dimming comes from this translucent background, since FLAG_DIM_BEHIND is
                // cleared.
                setBackgroundDrawableResource(R.color.black_alpha_60)
                setWindowAnimations(R.style.NoAnimationDialog)
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                // -1 is MATCH_PARENT in both directions, and gravity 17 is CENTER.
                setLayout(-1, -1)
                setGravity(17)

                // On API 28 and above, the window may draw into short-edge display cutouts.
                if (Build.VERSION.SDK_INT >= 28) {
                    val attrs = attributes
                    attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    attributes = attrs
                }

                // On API 21 and above, the status and navigation bars are drawn transparent by the
                // window. Older versions fall back to a translucent status bar.
                if (Build.VERSION.SDK_INT >= 21) {
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    statusBarColor = 0
                    navigationBarColor = 0
                } else {
                    addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }

                // Immersive full screen: the navigation and status bars are hidden, and the layout
                // stays stable beneath them.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
            }

            payViewModel.reloadGoods()
            setCanceledOnTouchOutside(false)
            // The last selected goods item is the one pay() charges, and its price is shown on the
            // pay button.
            payViewModel.payGoodsData.observe(activity, object : Observer<CreateOrderItemBean> {
                override fun onChanged(bean: CreateOrderItemBean) {
                    if (m__m?.isRedirect("36255adb", 0) == true) {
                        m__m?.invocationDispatch("36255adb", 0, this, bean)
                    } else {
                        selectedItem = bean
                        findViewById<TextView>(R.id.tv_pay).text = "${LocaleManager.getString("pay_now")} ${bean.symbol}${formatDecimal(bean.amount)}"
                    }
                }
            })

            if (BuildConfig.isOversea) {
                payViewModel.clientPayResultData.observe(payViewModel.activity, payStateObserver)
            }

            // The stored choice defaults to 0, the play-card tab. It must be resolved before the
            // tab check and the adapter creation below.
            if (mSelectedTab == 2) {
                mSelectedTab = SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_PAY).getInt("last_pay_goods_type", 0)
            }

            findViewById<RadioGroup>(R.id.mGoodsTabGroup).check(if (mSelectedTab == 0) R.id.mTabPlayCard else R.id.mTabCloudCoint)
            findViewById<ImageView>(R.id.iv_close).setOnClickAction { if (m__m?.isRedirect("36255adc", 0) == true) m__m?.invocationDispatch("36255adc", 0, this, *EmptyArgs.EMPTY) else dismiss() }

            // The adapter must exist before updatePayItems runs, because refreshGoodsList finds it
            // through this RecyclerView.
            findViewById<RecyclerView>(R.id.ps_select).apply {
                this.adapter = PayItemAdapter(payViewModel, emptyList(), mSelectedTab)
                this.layoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
                addItemDecoration(SpaceItemDecoration(dp2px(4)))
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        if (m__m?.isRedirect("36255ade", 0) == true) m__m?.invocationDispatch("36255ade", 0, this, recyclerView, dx, dy)
                        else {
                            super.onScrolled(recyclerView, dx, dy)
                            updateScrollMaskView(recyclerView)
                        }
                    }
                })
            }

            findViewById<TextView>(R.id.tv_pay).setOnClickAction { if (m__m?.isRedirect("36255add", 0) == true) m__m?.invocationDispatch("36255add", 0, this, *EmptyArgs.EMPTY) else pay() }

            // Goods already loaded are applied at once. The observer below handles later loads.
            payViewModel.goods?.let { updatePayItems(it) }
            payViewModel.goodsData.observe(activity, object : Observer<List<PayItemBean>> {
                override fun onChanged(list: List<PayItemBean>?) { if (m__m?.isRedirect("36255ae1", 0) == true) m__m?.invocationDispatch("36255ae1", 0, this, list) else list?.let(::updatePayItems) }
            })

            // This listener is attached after the initial check() calls, so those calls do not
            // trigger applySelectedTab. Calls to check() made later from updatePayItems do trigger
            // it.
            findViewById<RadioGroup>(R.id.mGoodsTabGroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) { if (m__m?.isRedirect("-7179ff89", 0) == true) m__m?.invocationDispatch("-7179ff89", 0, this, radioGroup, checkedId) else if (checkedId == R.id.mTabPlayCard) applySelectedTab(0) else applySelectedTab(1) }
            })

            // Taps on the privilege rows are throttled to one per 800 ms.
            findViewById<LinearLayout>(R.id.llPayDialogPrivilegeUnlimitedTime).setThrottledClickListener(800L, UnlimitedTimeTooltipShower(this))
            findViewById<LinearLayout>(R.id.llPayDialogPrivilegeEnqueueSpeedUp).setThrottledClickListener(800L, FastChannelTooltip(this))
            findViewById<LinearLayout>(R.id.llPayDialogPrivilegeFirstDayFree).setThrottledClickListener(800L, FirstDayFreeTooltip(this))

            payViewModel.filteredData.observe(activity, object : Observer<List<PayItemBean>> { override fun onChanged(list: List<PayItemBean>?) { if (m__m?.isRedirect("-7179ff85", 0) == true) m__m?.invocationDispatch("-7179ff85", 0, this, list) else list?.let { refreshGoodsList() } } })
            // A null or empty news list does not trigger a refresh.
            payViewModel.newsRows.observe(activity, object : Observer<List<QueueNewsRow>> { override fun onChanged(list: List<QueueNewsRow>?) { if (m__m?.isRedirect("-7179ff84", 0) == true) m__m?.invocationDispatch("-7179ff84", 0, this, list) else if ((list != null) && list.isNotEmpty()) refreshGoodsList() } })
            payViewModel.dismissData.observe(activity, object : Observer<Boolean> { override fun onChanged(shouldDismiss: Boolean) { if (m__m?.isRedirect("-7179ff83", 0) == true) m__m?.invocationDispatch("-7179ff83", 0, this, shouldDismiss) else if (shouldDismiss) dismiss() } })

            // This event closes the dialog and any open tip dialog. Exceptions raised while
            // dismissing are ignored.
            disposeOnDestroyByContext(RxBus.toObservable(EmptyReportHookE::class.java).subscribe(object : Consumer<EmptyReportHookE> {
                override fun accept(event: EmptyReportHookE) { if (m__m?.isRedirect("-7179ff82", 0) == true) m__m?.invocationDispatch("-7179ff82", 0, this, event) else {
                    try {
                        if (isShowing) dismiss()
                        alertDialog?.let { if (it.isShowing) it.dismiss() }
                    } catch (e: Exception) {}
                }}
            }), context)

            disposeOnDestroyByContext(RxBus.toObservable(LoginCallbackStub::class.java).subscribe(object : Consumer<LoginCallbackStub> {
                override fun accept(event: LoginCallbackStub) { if (m__m?.isRedirect("-7179ff81", 0) == true) m__m?.invocationDispatch("-7179ff81", 0, this, event) else {
                    try {
                        if (isShowing) dismiss()
                        alertDialog?.let { if (it.isShowing) it.dismiss() }
                    } catch (e: Exception) {}
                }}
            }), context)

            disposeOnDestroyByContext(RxBus.toObservable(EmptyBridge::class.java).subscribe(object : Consumer<EmptyBridge> {
                // Here the tip dialog is closed only when this dialog is still showing.
                override fun accept(event: EmptyBridge) { if (m__m?.isRedirect("-7179ff80", 0) == true) m__m?.invocationDispatch("-7179ff80", 0, this, event) else {
                    try {
                        if (isShowing) {
                            dismiss()
                            alertDialog?.let { if (it.isShowing) it.dismiss() }
                        }
                    } catch (e: Exception) {}
                }}
            }), context)

            disposeOnDestroyByContext(RxBus.toObservable(PayEvent::class.java).subscribe(object : Consumer<PayEvent> {
                // Results arriving over RxBus are forwarded to the same LiveData that pay() uses
                // on failure.
                override fun accept(event: PayEvent) { if (m__m?.isRedirect("-7179ff6a", 0) == true) m__m?.invocationDispatch("-7179ff6a", 0, this, event) else payViewModel.clientPayResultData.postValue(event.result) }
            }), context)
        }
    }

    override fun onDetachedFromWindow() {
        if (m__m?.isRedirect("2a085bf3", 10) == true) {
            m__m?.invocationDispatch("2a085bf3", 10, this, *EmptyArgs.EMPTY)
        } else {
            super.onDetachedFromWindow()
            PopupManager.postSwitch(true)
        }
    }

    override fun onStop() {
        if (m__m?.isRedirect("2a085bf3", 3) == true) {
            m__m?.invocationDispatch("2a085bf3", 3, this, *EmptyArgs.EMPTY)
        } else {
            super.onStop()
            // This removal mirrors the oversea-only registration in onCreate.
            if (BuildConfig.isOversea) {
                payViewModel.clientPayResultData.removeObserver(payStateObserver)
            }
        }
    }
}
