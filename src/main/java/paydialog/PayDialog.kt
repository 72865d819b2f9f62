/*
 * Runs a full-screen goods dialog with two tabs, play cards (tab 0) and coins (tab 1), driven by
 * LiveData in PayViewModel. New goods from goodsData go to updatePayItems, which settles which tab
 * can show and calls applySelectedTab; list changes then reach refreshGoodsList through the
 * filteredData and newsRows observers. A pay tap runs PayClickAction, which may first check adult
 * status and then calls fetchWallet; CoinBalanceConsumer then either calls pay() directly or opens
 * PaySelectDialog with the fetched pay ways. When BuildConfig.isOversea is set, client pay results
 * reach PayResultObserver through clientPayResultData between onCreate and onStop. Three tooltip
 * classes write the dialog's popup fields, and dispatchTouchEvent closes those popups when a
 * finger lifts.
 */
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
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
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
import pay.ui.PayDialogHelper
import pay.R
import pay.adapter.PayItemAdapter
import app.pay.PayResult2
import app.pay.PayViewModel
import app.pay.WalletRepository
import app.popup.PopupManager
import service.registry.ServiceRegistry
import app.track2.TrackUtils
import app.util4.FontUtil
import app.util4.JsonUtils
import app.util4.EventBus
import app.util4.AppUtils.colorToHex
import app.util4.AppUtils.formatDecimal
import app.util4.AppUtils.setGone
import app.util4.AppUtils.setInvisible
import app.util4.AppUtils.showToast
import app.util4.AppUtils.dp2px
import app.util.setSafeClickListener
import app.util4.AppUtils.setThrottledClickListener
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import app.util4.putInt
import app.config3.AppConfig
import app.dialog2.ImageNoticeDialog
import app.h5log.H5LogReporter
import app.page.lifecycle.disposeOnDestroy
import app.util4.AppUtils
import app.util.setOnClick
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.commonlib.manager.AlertSerial
import com.landaren.zennorio.commonlib.manager.PayStep
import com.landaren.zennorio.interfaces.pay.PayResult
import com.landaren.zennorio.interfaces.pay.http.entity.CheckPayWayEntity
import com.landaren.combo.MHYCombo
import com.landaren.gamecloud.torvinor.SdkLoginManager
import pay.selectdialog.PaySelectDialog
import app.pay2.PayCallbackAdapter
import app.pay2.PayResultEvent
import com.landaren.zennorio.interfaces.pay.http.entity.GoodItemType
import tracking.EventTracker
import ui.popup.ArrowTipPopup
import java.util.LinkedHashMap
import app.abtest.ToastHelper
import app.dialog2.MessageRemarkDialog
import network.RetrofitClient
import com.landaren.zennorio.interfaces.pay.http.entity.AdultInfo
import com.landaren.zennorio.track.TrackPlayerRechargeClick
import pay.OrderApi

/**
 * mSelectedTab picks the starting tab: 0 is play cards, 1 is coins, and 2 makes onCreate restore
 * the tab that PayResultObserver saved after the last successful payment. dialogOnTouch receives
 * each touch that reaches dispatchTouchEvent and is also handed to PaySelectDialog.
 * dialogOnDismiss runs from the dismiss listener set in onCreate.
 */
class PayDialog(
    internal val activity: AppCompatActivity,
    internal val payViewModel: PayViewModel,
    private val payHolder: PayDialogHelper,
    private val dialogOnTouch: (MotionEvent) -> Unit,
    private val dialogOnDismiss: () -> Unit,
    internal var mSelectedTab: Int = 1,
    private val mSource: TrackPlayerRecharge.Source
) : BlurBackgroundDialog(activity) {

    /**
     * Each PayDialog method, and each listener object created in onCreate and applySelectedTab,
     * first asks m__m about its own id and index; when isRedirect returns true, the arguments go
     * to invocationDispatch and the body below is skipped.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * A single instance is kept so that removeObserver in onStop detaches exactly the observer
     * that onCreate attached.
     */
    private val payStateObserver = PayResultObserver(this)
    /**
     * Set by the payGoodsData observer. It stays null until an item is chosen; PayClickAction
     * refuses to continue while it is null, and pay() turns null into a FAILED result.
     */
    internal var selectedItem: CreateOrderItemBean? = null
    /**
     * Makes sure updatePayItems sends the recharge tracking event at most once per dialog
     * instance, even though goods updates can arrive many times.
     */
    private var hasTrackedSource = false
    /**
     * Written by UnlimitedTimeTooltipShower; playCardPopup belongs to FastChannelTooltip and
     * coinPopup to FirstDayFreeTooltip. All three close on ACTION_UP in dispatchTouchEvent.
     */
    private var payTipPopup: PopupWindow? = null
    internal var playCardPopup: PopupWindow? = null
    internal var coinPopup: PopupWindow? = null
    /**
     * Holds the latest description TipDialog so that the event-bus handlers in onCreate can close
     * it together with this dialog.
     */
    private var alertDialog: TipDialog? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (m__m?.isRedirect("2a085bf3", 0) == true) {
            return m__m?.invocationDispatch("2a085bf3", 0, this, ev) as Boolean
        } else {
            // Lifting a finger anywhere closes any open tooltip popup before the touch is passed on.
            if (ev.action == MotionEvent.ACTION_UP) {
                if (payTipPopup != null && payTipPopup!!.isShowing) payTipPopup!!.dismiss()
                if (playCardPopup != null && playCardPopup!!.isShowing) playCardPopup!!.dismiss()
                if (coinPopup != null && coinPopup!!.isShowing) coinPopup!!.dismiss()
            }

            // dialogOnTouch returns Unit, so it can only observe the event and cannot consume it;
            // dispatch always continues to super.
            dialogOnTouch(ev)
            return super.dispatchTouchEvent(ev)
        }
    }

    /**
     * From here the loading dialog belongs to CoinBalanceConsumer, which dismisses it on each of
     * its exits. A failed wallet request dismisses it through the LoginStatusErrorConsumer block.
     * The subscription is handed to disposeOnDestroyByContext with this dialog's context.
     */
    fun fetchWallet(loadingDialog: LoadingDialog) {
        if (m__m?.isRedirect("2a085bf3", 4) == true) {
            m__m?.invocationDispatch("2a085bf3", 4, this, loadingDialog)
        } else {
            val disposable = WalletRepository().fetchWallet().subscribe(CoinBalanceConsumer(this, loadingDialog), LoginStatusErrorConsumer { _, _ -> loadingDialog.dismiss() })
            disposable.disposeOnDestroyByContext(this.context)
        }
    }

    /**
     * With an item selected, pay() passes the order to the first registered ComboCompact together
     * with a PayCallbackAdapter. Without an item, it posts a FAILED PayResult2 straight into
     * clientPayResultData, so PayResultObserver shows the failure dialog.
     */
    fun pay() {
        if (m__m?.isRedirect("2a085bf3", 5) == true) {
            m__m?.invocationDispatch("2a085bf3", 5, this, *EmptyArgs.EMPTY)
        } else {
            val item = selectedItem
            if (item != null) {
                // The note carries the app id and WalletDataCenter.returnUrl and is sent as a JSON
                // string next to the order fields.
                val note = hashMapOf(
                    "ai" to LoginManager2.getAppId(),
                    "gi" to WalletDataCenter.returnUrl
                )
                // If no ComboCompact is registered, the call does nothing and no result is posted
                // anywhere.
                val compact = ServiceRegistry.loadFirst(ComboCompact::class.java)
                if (compact != null) {
                    compact.pay(
                        Math.round(item.amount * 100),
                        item.productId,
                        item.productName,
                        item.productDesc,
                        JsonUtils.toJson(note),
                        item.currency,
                        PayCallbackAdapter()
                    )
                }
            } else {
                payViewModel.clientPayResultData.postValue(PayResult2(Type.FAILED, "", ""))
            }
        }
    }

    /**
     * Rebuilds the adapter's mixed list. News rows that match the current tab come first, then the
     * filtered goods: tab 0 keeps PRODUCT_PLAY_CARD rows and any other tab keeps PRODUCT_COIN
     * rows. Each call replaces the whole list and rebinds every row.
     */
    fun refreshGoodsList() {
        if (m__m?.isRedirect("2a085bf3", 2) == true) {
            m__m?.invocationDispatch("2a085bf3", 2, this, *EmptyArgs.EMPTY)
        } else {
            val list = mutableListOf<Any>()
            payViewModel.newsRows.value?.takeIf { it.isNotEmpty() }?.let {
                list.addAll(it.filter {
                    if (mSelectedTab == 0) it.news_type == QueueNewsType.PRODUCT_PLAY_CARD.name else it.news_type == QueueNewsType.PRODUCT_COIN.name
                })
            }
            payViewModel.filteredData.value?.takeIf { it.isNotEmpty() }?.let {
                list.addAll(it)
            }
            (findViewById<RecyclerView>(R.id.ps_select)?.adapter as? PayItemAdapter)?.let {
                it.tabType = mSelectedTab
                it.datas = list
                it.notifyDataSetChanged()
            }
        }
    }

    /**
     * Decides which tabs can be shown for the incoming goods and then applies the result. Example:
     * three coin items and no play cards while tab 0 is open gives size 0, so the off-shelf toast
     * appears, the play-card tab is hidden and tab 1 is selected. Two cards and no coins instead
     * hide the coin tab and force tab 0. When both kinds exist, the current tab is kept.
     */
    fun updatePayItems(list: List<PayItemBean>) {
        if (m__m?.isRedirect("2a085bf3", 6) == true) {
            m__m?.invocationDispatch("2a085bf3", 6, this, list)
        } else {
            // A shielded play-card function overrides the item counts and always forces the coin
            // tab.
            if (CloudConfig.isFunctionShielded(context, "cg.key_function_play_card")) {
                mSelectedTab = 1
                setGone(findViewById<RadioButton>(R.id.mTabPlayCard)!!)
                // Once onCreate has registered the tab listener, a check() that changes the
                // selection also runs applySelectedTab through that listener.
                findViewById<RadioGroup>(R.id.mGoodsTabGroup)!!
                    .check(R.id.mTabCloudCoint)
            } else {
                val size = list.count { it.isPlayCard }
                val coinCount = list.size - size
                if (size == 0) {
                    if (mSelectedTab == 0) {
                        showToast(LocaleManager.getText("key_tip_play_card_off_shelf", LocaleManager.getText("default_tip_play_card_off_shelf")))
                    }
                    setGone(findViewById<RadioButton>(R.id.mTabPlayCard)!!)
                    mSelectedTab = 1
                    findViewById<RadioGroup>(R.id.mGoodsTabGroup)!!
                        .check(R.id.mTabCloudCoint)
                } else if (coinCount == 0) {
                    setGone(findViewById<RadioButton>(R.id.mTabCloudCoint)!!)
                    mSelectedTab = 0
                    findViewById<RadioGroup>(R.id.mGoodsTabGroup)!!
                        .check(R.id.mTabPlayCard)
                }
            }

            payViewModel.filterGoods(mSelectedTab)
            applySelectedTab(mSelectedTab)

            // rechargeType is 1 when the play-card tab ends up selected and 2 otherwise; the
            // source is sent as its enum ordinal.
            if (!hasTrackedSource) {
                var rechargeType: Int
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

    /**
     * Shows the mask while more items lie beyond the right edge. Example: offset 0 + extent 1000 <
     * range 1400 shows it; after scrolling to offset 400, 1400 is no longer less than 1400, so the
     * mask is hidden.
     */
    fun updateScrollMaskView(view: RecyclerView) {
        if (m__m?.isRedirect("2a085bf3", 8) == true) {
            m__m?.invocationDispatch("2a085bf3", 8, this, view)
        } else {
            val canScroll = view.computeHorizontalScrollOffset() + view.computeHorizontalScrollExtent() < view.computeHorizontalScrollRange()
            Logger.debug("canScroll : $canScroll ")

            if (canScroll) {
                AppUtils.show(findViewById<View>(R.id.maskGoodsList)!!)
            } else {
                setInvisible(findViewById<View>(R.id.maskGoodsList)!!)
            }
        }
    }

    /**
     * Stores the tab, refilters the goods and rebuilds the privilege rows, the notice text and the
     * description button for that tab; any value other than 0 is treated as coins. It also sets
     * tv_pay's selected state, which PayClickAction reads as permission to pay.
     */
    fun applySelectedTab(tab: Int) {
        if (m__m?.isRedirect("2a085bf3", 7) == true) {
            m__m?.invocationDispatch("2a085bf3", 7, this, tab)
        } else {
            mSelectedTab = tab
            payViewModel.filterGoods(tab)

            if (tab == 0) {
                // When the Box flag is absent, both play-card privilege rows default to shown.
                if (Box.getBoolean("enable_unlimited_play_time_icon", true)) {
                    AppUtils.show(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeUnlimitedTime)!!)
                    findViewById<TextView>(R.id.tvPayDialogPrivilegeUnlimitedTime)!!.text =
                        LocaleManager.getText("unlimited_play_time_title", LocaleManager.getText("default_unlimited_play_time"))
                } else {
                    setGone(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeUnlimitedTime)!!)
                }

                if (Box.getBoolean("enable_fast_channel_icon", true)) {
                    AppUtils.show(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeEnqueueSpeedUp)!!)
                    findViewById<TextView>(R.id.tvPayDialogPrivilegeEnqueueSpeedUp)!!.text =
                        LocaleManager.getText("fast_channel_title", LocaleManager.getText("default_fast_channel"))
                } else {
                    setGone(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeEnqueueSpeedUp)!!)
                }

                // true while an active play card is shown; hides the first-day-free privilege
                var isCardActive: Boolean
                val cardInfo = payViewModel.playCard
                val notice: CharSequence = if (cardInfo != null) {
                    // expire is multiplied by 1000 to compare with milliseconds. Example: with a
                    // 30-day limit and 40 days left, 40 ≥ 30 deselects tv_pay, so a pay tap shows
                    // the over-limit toast; with 10 days left the button stays selected and
                    // payment can go on.
                    if (cardInfo.expire * 1000L - System.currentTimeMillis() >= TimeUnit.DAYS.toMillis(cardInfo.playCardLimit.toLong())) {
                        findViewById<TextView>(R.id.tv_pay)!!.isSelected = false
                    } else {
                        findViewById<TextView>(R.id.tv_pay)!!.isSelected = true
                    }

                    // There are three notice cases. A positive expire already in the past shows
                    // msg alone. A future expire shows the active text plus msg in brackets, in
                    // function_error colour when cardAlmostDisable() is true. An expire of zero or
                    // less shows msg in gray04. Only the future case counts as an active card.
                    if (cardInfo.expire > 0L && cardInfo.expire * 1000L < System.currentTimeMillis()) {
                        isCardActive = false
                        cardInfo.msg ?: ""
                    } else {
                        val builder = SpannableStringBuilder()
                        if (cardInfo.expire > 0L) {
                            // The gray02 colour goes into the localized format as a hex string, so
                            // the HTML it produces can carry that colour.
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
                findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_myb_notice)!!.setText(notice)

                // The first-day-free row appears only when no card is active and the Box flag is
                // on; the flag defaults to true.
                if (isCardActive || !Box.getBoolean("enable_first_day_free", true)) {
                    setGone(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeFirstDayFree)!!)
                } else {
                    AppUtils.show(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeFirstDayFree)!!)
                    findViewById<TextView>(R.id.tvPayDialogPrivilegeFirstDayFree)!!.text =
                        LocaleManager.getText("label_first_day_free", LocaleManager.getText("default_first_day_free"))
                }

                this.findViewById<ImageView>(R.id.iv_pay_desc)!!.setSafeClickListener {
                    if (m__m?.isRedirect("-1505cb23", 0) == true) {
                        m__m?.invocationDispatch("-1505cb23", 0, this, *EmptyArgs.EMPTY)
                    } else {
                        val title = LocaleManager.getText("title_play_card_description_dialog")
                        // Overseas builds read a separate content key. If either the title or the
                        // content is blank, the tap does nothing.
                        val contentKey = if (BuildConfig.isOversea) "content_play_card_description_dialog_oversea" else "content_play_card_description_dialog"
                        val content = LocaleManager.getText(contentKey)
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
                setGone(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeUnlimitedTime)!!)
                // On the coin tab, the speed-up row depends on a cloud-config shield instead of
                // the Box flag used for tab 0.
                if (!CloudConfig.isFunctionShielded(context, "cg.key_function_mi_coins_queue_speed_up")) {
                    AppUtils.show(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeEnqueueSpeedUp)!!)
                    findViewById<TextView>(R.id.tvPayDialogPrivilegeEnqueueSpeedUp)!!.text =
                        LocaleManager.getText("label_coin_enqueue_speed_up", LocaleManager.getText("default_fast_channel"))
                } else {
                    setGone(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeEnqueueSpeedUp)!!)
                }
                setGone(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeFirstDayFree)!!)

                // The coin tab never blocks payment at this step; the coin-limit check happens
                // later, in CoinBalanceConsumer.
                findViewById<TextView>(R.id.tv_pay)!!.isSelected = true

                // Missing wallet data shows as 0, and a negative value is drawn in function_error.
                // Example: a coinNumExchange() of -5 appears in function_error, while a coinNum of
                // 20 stays gray04.
                val coinNumValue = payViewModel.walletData.value?.coin?.coinNumExchange() ?: 0L
                val deductValue = payViewModel.walletData.value?.coin?.coinNum ?: 0L

                val tip = StringBuilder()
                    .append(LocaleManager.getText("home_wallet_coin_duration"))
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

                findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_myb_notice)!!.text =
                    HtmlStyleConverter.fromHtmlWithBody(tip)

                findViewById<ImageView>(R.id.iv_pay_desc)!!.setSafeClickListener {
                    if (m__m?.isRedirect("-1505cb22", 0) == true) {
                        m__m?.invocationDispatch("-1505cb22", 0, this, *EmptyArgs.EMPTY)
                    } else {
                        val title = LocaleManager.getText("title_wallet_coin_description_dialog")
                        val contentKey = if (BuildConfig.isOversea) "content_wallet_coin_description_dialog_oversea" else "content_wallet_coin_description_dialog"
                        val content = LocaleManager.getText(contentKey)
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

            // The scroll mask is measured after a 100 ms delay rather than at once, so the check
            // runs after the goods list has had time to rebind to the new tab.
            findViewById<RecyclerView>(R.id.ps_select)!!.postDelayed({
                if (m__m?.isRedirect("-1505cb21", 0) == true) {
                    m__m?.invocationDispatch("-1505cb21", 0, this, *EmptyArgs.EMPTY)
                } else {
                    this.updateScrollMaskView(this.findViewById<RecyclerView>(R.id.ps_select)!!)
                }
            }, 100L)
        }
    }

    /**
     * Pairs with onDetachedFromWindow: postSwitch(false) is sent while the dialog is attached and
     * postSwitch(true) after it detaches. It also applies the custom font to the whole window tree
     * and posts an EmptyListener event.
     */
    override fun onAttachedToWindow() {
        if (m__m?.isRedirect("2a085bf3", 9) == true) {
            m__m?.invocationDispatch("2a085bf3", 9, this, *EmptyArgs.EMPTY)
        } else {
            super.onAttachedToWindow()
            PopupManager.postSwitch(false)
            window?.decorView?.let(FontUtil::applyCustomFont)
            EventBus.post(EmptyListener())
        }
    }

    /**
     * The tab radio is checked before its change listener exists, so that first check does not run
     * applySelectedTab itself. The first tab is applied by updatePayItems instead, either from
     * cached goods or from the goodsData observer.
     */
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

            // The window fills the screen with the black_alpha_60 background in place of the
            // cleared dim, has no animation, and keeps the soft keyboard hidden.
            window?.apply {
                setBackgroundDrawableResource(R.color.black_alpha_60)
                setWindowAnimations(R.style.NoAnimationDialog)
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setGravity(Gravity.CENTER)

                // From Android P on, content may extend into the short-edge display cutout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val attrs = attributes
                    attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    attributes = attrs
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    statusBarColor = 0
                    navigationBarColor = 0
                } else {
                    addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }

                // The immersive flags hide the status and navigation bars while the layout still
                // extends beneath them.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
            }

            // Requests the goods; the results come back through goodsData and the observers
            // registered below.
            payViewModel.loadPayItemsByExchange()
            setCanceledOnTouchOutside(false)
            // Each chosen item replaces selectedItem and relabels the pay button as the pay_now
            // text followed by the symbol and formatted amount, for example "… $6.99".
            payViewModel.payGoodsData.observe(activity, object : Observer<CreateOrderItemBean> {
                override fun onChanged(bean: CreateOrderItemBean) {
                    if (m__m?.isRedirect("36255adb", 0) == true) {
                        m__m?.invocationDispatch("36255adb", 0, this, bean)
                    } else {
                        selectedItem = bean
                        findViewById<TextView>(R.id.tv_pay)!!.text = "${LocaleManager.getText("pay_now")} ${bean.symbol}${formatDecimal(bean.amount)}"
                    }
                }
            })

            // Registered only for overseas builds and removed in onStop, so the observer lives
            // only while the dialog is between create and stop.
            if (BuildConfig.isOversea) {
                payViewModel.clientPayResultData.observe(payViewModel.activity, payStateObserver)
            }

            // Reads the value that PayResultObserver writes after a successful payment; 0, the
            // play-card tab, is used when nothing was saved.
            if (mSelectedTab == 2) {
                mSelectedTab = SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_PAY).getInt("last_pay_goods_type", 0)
            }

            findViewById<RadioGroup>(R.id.mGoodsTabGroup)!!.check(if (mSelectedTab == 0) R.id.mTabPlayCard else R.id.mTabCloudCoint)
            findViewById<ImageView>(R.id.iv_close)!!.setSafeClickListener { if (m__m?.isRedirect("36255adc", 0) == true) m__m?.invocationDispatch("36255adc", 0, this, *EmptyArgs.EMPTY) else dismiss() }

            findViewById<RecyclerView>(R.id.ps_select)!!.apply {
                // The adapter starts empty and is filled by refreshGoodsList when the filteredData
                // or newsRows observers fire.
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

            // The pay click checks the goods, the card limit and (when asked) the adult state, then
            // the coin limit; overseas it pays through pay(), otherwise it opens the pay-way choice.
            findViewById<TextView>(R.id.tv_pay)!!.setSafeClickListener { if (m__m?.isRedirect("36255add", 0) == true) m__m?.invocationDispatch("36255add", 0, this, *EmptyArgs.EMPTY) else PayClickAction(this).invoke() }

            // Goods that are already cached are applied at once; later changes arrive through the
            // goodsData observer.
            payViewModel.goods?.let { updatePayItems(it) }
            payViewModel.goodsData.observe(activity, object : Observer<List<PayItemBean>> {
                override fun onChanged(list: List<PayItemBean>?) { if (m__m?.isRedirect("36255ae1", 0) == true) m__m?.invocationDispatch("36255ae1", 0, this, list) else list?.let(::updatePayItems) }
            })

            findViewById<RadioGroup>(R.id.mGoodsTabGroup)!!.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                // Any checked id other than the play-card tab selects tab 1.
                override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) { if (m__m?.isRedirect("-7179ff89", 0) == true) m__m?.invocationDispatch("-7179ff89", 0, this, radioGroup, checkedId) else if (checkedId == R.id.mTabPlayCard) applySelectedTab(0) else applySelectedTab(1) }
            })

            // Each privilege row toggles its own tooltip, and taps are throttled with an 800 ms
            // window.
            setThrottledClickListener(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeUnlimitedTime)!!, 800L, UnlimitedTimeTooltipShower(this))
            setThrottledClickListener(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeEnqueueSpeedUp)!!, 800L, FastChannelTooltip(this))
            setThrottledClickListener(findViewById<LinearLayout>(R.id.llPayDialogPrivilegeFirstDayFree)!!, 800L, FirstDayFreeTooltip(this))

            // A non-null filtered list triggers a rebuild even when it is empty, which clears the
            // shown goods. Empty newsRows updates are ignored.
            payViewModel.filteredData.observe(activity, object : Observer<List<PayItemBean>> { override fun onChanged(list: List<PayItemBean>?) { if (m__m?.isRedirect("-7179ff85", 0) == true) m__m?.invocationDispatch("-7179ff85", 0, this, list) else list?.let { refreshGoodsList() } } })
            payViewModel.newsRows.observe(activity, object : Observer<List<QueueNewsRow>> { override fun onChanged(list: List<QueueNewsRow>?) { if (m__m?.isRedirect("-7179ff84", 0) == true) m__m?.invocationDispatch("-7179ff84", 0, this, list) else if ((list != null) && list.isNotEmpty()) refreshGoodsList() } })
            payViewModel.dismissData.observe(activity, object : Observer<Boolean?> { override fun onChanged(shouldDismiss: Boolean?) { if (m__m?.isRedirect("-7179ff83", 0) == true) m__m?.invocationDispatch("-7179ff83", 0, this, shouldDismiss) else if (shouldDismiss == true) dismiss() } })

            // The EmptyReportHookE and LoginCallbackStub handlers close this dialog and any open
            // description dialog. Exceptions from dismissing are swallowed, so an event that
            // arrives late cannot crash the app.
            EventBus.observeType(EmptyReportHookE::class.java).subscribe(object : Consumer<EmptyReportHookE> {
                override fun accept(event: EmptyReportHookE) { if (m__m?.isRedirect("-7179ff82", 0) == true) m__m?.invocationDispatch("-7179ff82", 0, this, event) else {
                    try {
                        if (isShowing) dismiss()
                        alertDialog?.let { if (it.isShowing) it.dismiss() }
                    } catch (e: Exception) {}
                }}
            }).disposeOnDestroyByContext(context)

            EventBus.observeType(LoginCallbackStub::class.java).subscribe(object : Consumer<LoginCallbackStub> {
                override fun accept(event: LoginCallbackStub) { if (m__m?.isRedirect("-7179ff81", 0) == true) m__m?.invocationDispatch("-7179ff81", 0, this, event) else {
                    try {
                        if (isShowing) dismiss()
                        alertDialog?.let { if (it.isShowing) it.dismiss() }
                    } catch (e: Exception) {}
                }}
            }).disposeOnDestroyByContext(context)

            // Unlike the two handlers above, this one closes alertDialog only when this dialog
            // itself was showing.
            EventBus.observeType(EmptyBridge::class.java).subscribe(object : Consumer<EmptyBridge> {
                override fun accept(event: EmptyBridge) { if (m__m?.isRedirect("-7179ff80", 0) == true) m__m?.invocationDispatch("-7179ff80", 0, this, event) else {
                    try {
                        if (isShowing) {
                            dismiss()
                            alertDialog?.let { if (it.isShowing) it.dismiss() }
                        }
                    } catch (e: Exception) {}
                }}
            }).disposeOnDestroyByContext(context)

            // Forwards each result into clientPayResultData, where PayResultObserver handles it
            // while registered.
            EventBus.observeType(PayResultEvent::class.java).subscribe(object : Consumer<PayResultEvent> {
                override fun accept(event: PayResultEvent) { if (m__m?.isRedirect("-7179ff6a", 0) == true) m__m?.invocationDispatch("-7179ff6a", 0, this, event) else payViewModel.clientPayResultData.postValue(event.result) }
            }).disposeOnDestroyByContext(context)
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
            if (BuildConfig.isOversea) {
                // Undoes the overseas-only registration made in onCreate.
                payViewModel.clientPayResultData.removeObserver(payStateObserver)
            }
        }
    }

    /**
     * 监听到客户端支付结果
     */
    private class PayResultObserver(private val payDialog: PayDialog) : Observer<PayResult2> {
        /**
         * Logs both pay steps, then acts on the result type. SUCCESS reports attribution, saves
         * the tab, informs payHolder, closes this dialog and shows the success notice. FAILED
         * shows a retry notice. ACCOUNT_ERROR shows the server message and then logs out. Any
         * other type is ignored.
         */
        override fun onChanged(payResult: PayResult2) {
            Logger.debug("clientPayResultData:${payResult.type},${payDialog}")
            H5LogReporter.getInstance().reportPay(LinkedHashMap(), PayStep.FLOAT_HIDE_PAY_LOADING)
            H5LogReporter.getInstance().reportPay(LinkedHashMap(), PayStep.FLOAT_CLIENT_PAY_RESULT, "type is ${payResult.type.type},orderNo is ${payResult.orderNo}")
            when(payResult.type) {
                Type.SUCCESS -> {
                    // The goods type of the selected item decides which attribution event is sent;
                    // both paths then send event_003 with the item's currency and amount.
                    fun isPlayCard(): Boolean = payDialog.selectedItem?.goodType == GoodItemType.ITEM_TYPE_PLAY_CARD.name
                    if (isPlayCard()) {
                        MHYCombo.attributionModule()?.reportAttribution("event_001", emptyMap())
                        EventTracker.track("event_001", null)
                    } else {
                        MHYCombo.attributionModule()?.reportAttribution("event_002", emptyMap())
                        EventTracker.track("event_002", null)
                    }
                    MHYCombo.attributionModule()?.reportAttribution(
                        "event_003", mapOf(
                            "aid" to LoginManager2.getUserId(),
                            "af_currency" to "${payDialog.selectedItem?.currency}",
                            "af_revenue" to "${payDialog.selectedItem?.amount}",
                        )
                    )
                    EventTracker.track("event_003", Bundle().apply {
                        putString("currency", "${payDialog.selectedItem?.currency}")
                        putString("value", "${payDialog.selectedItem?.amount}")
                    })
                    // Only 0 or 1 is saved, so a later mSelectedTab of 2 always restores one of
                    // the two real tabs.
                    SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_PAY).putInt("last_pay_goods_type", if (payDialog.mSelectedTab == 0) 0 else 1)
                    // payHolder learns of success with code 0 before this dialog is dismissed.
                    payDialog.payHolder.onPayResult.invoke(PayResult().also { it.code = 0 })
                    payDialog.dismiss()
                    // lateinit lets the confirm lambda refer to the dialog it belongs to, which is
                    // assigned on the next line.
                    lateinit var dialog: ImageNoticeDialog
                    dialog = ImageNoticeDialog(
                        payDialog.activity,
                        R.drawable.img_pay_success,
                        LocaleManager.getText("pay_success"),
                        LocaleManager.getText("pay_success_desc"),
                        LocaleManager.getText("continue_game"),
                        false
                    )
                    // payFinishedData is posted only after the user confirms the success notice,
                    // not at the moment the payment succeeds.
                    dialog.onConfirm = {
                        dialog.dismiss()
                        payDialog.payViewModel.payFinishedData.postValue(true)
                    }
                    dialog.show()
                }
                Type.FAILED -> {
                    H5LogReporter.getInstance().reportAlert(
                        serial = AlertSerial.CLOUD_GAME_PAY_ERROR,
                        message = "云游戏支付失败",
                        alertType = 2
                    )
                    lateinit var dialog: ImageNoticeDialog
                    dialog = ImageNoticeDialog(
                        payDialog.payViewModel.activity,
                        R.drawable.img_pay_fail,
                        LocaleManager.getText("pay_failed"),
                        LocaleManager.getText("pay_failed_desc"),
                        LocaleManager.getText("retry")
                    )
                    // Retry calls pay() again with the same selectedItem.
                    dialog.onConfirm = {
                        dialog.dismiss()
                        payDialog.pay()
                    }
                    dialog.show()
                }
                Type.ACCOUNT_ERROR -> {
                    lateinit var dialog: ImageNoticeDialog
                    dialog = ImageNoticeDialog(
                        payDialog.activity,
                        R.drawable.img_pay_fail,
                        LocaleManager.getText("pay_failed"),
                        payResult.message ?: "",
                        LocaleManager.getText("ok"),
                        false
                    )
                    // Confirming logs out without a further prompt.
                    dialog.onConfirm = {
                        dialog.dismiss()
                        SdkLoginManager.instance.logoutWithoutConfirm()
                    }
                    dialog.show()
                }
                else -> {
                }
            }
        }
    }



    /**
     * 网络拉起商品之前先检测用户的币余额，如果用户的币持有数余额大于等于当前用户币所能持有的上限，则提示当前用户的币已经达上限，无法充值
     *
     */
    private class CoinBalanceConsumer(
        private val payDialog: PayDialog,
        private val loadingDialog: LoadingDialog
    ) : Consumer<BaseEntity<WalletInfo>> {
        /**
         * When data is missing, both values become 0. On the coin tab, 0 ≥ 0 then blocks the
         * purchase with the limit toast; on the play-card tab the limit is never checked.
         */
        override fun accept(entity: BaseEntity<WalletInfo>) {
            val coinNum = entity.data?.coin?.coinNum ?: 0L
            val coinLimit = entity.data?.coin?.coinLimit ?: 0L
            // 如果当前账户币持有数已经超过或等于上限，且当前需要支付的是币类商品，则提示当前用户的币已经达上限，无法充值
            if (payDialog.mSelectedTab == 1
                && coinNum >= coinLimit)
            {
                loadingDialog.dismiss()
                AppUtils.showToast(
                    LocaleManager.getText("zennorio_over_coin_limit")
                )
                return
            }
            // 去查支付列表
            if (AppConfig.isOversea) {
                // 海外版跳过查支付通道列表，直接支付
                loadingDialog.dismiss()
                payDialog.pay()
                return
            }
            // 不跳过，需要检查支付列表
            AppUtils.applySchedulers(
                payDialog.payViewModel.getPayModel().getPayWays()
            ).subscribe(
                Consumer<BaseEntity<CheckPayWayEntity>> {
                    loadingDialog.dismiss()
                    val payWays = it.data?.payWays
                    // Only a null pay-way list shows the no-pay-way toast; an empty list still
                    // opens PaySelectDialog.
                    if (payWays != null) {
                        // selectedItem!! depends on PayClickAction having checked selectedItem
                        // before this chain started. The last argument tells PaySelectDialog
                        // whether the play-card tab is active.
                        PaySelectDialog(
                            payDialog.payViewModel,
                            payWays,
                            payDialog.selectedItem!!,
                            payDialog.payHolder,
                            payDialog.dialogOnTouch,
                            payDialog.mSelectedTab == 0
                        ).show()
                    } else {
                        AppUtils.showToast(LocaleManager.getText("pay_no_available_pay_way"))
                    }
                },
                LoginStatusErrorConsumer(mBlock = { _, _ -> loadingDialog.dismiss() })
            ).disposeOnDestroy(payDialog.activity)
        }
    }

    /**
     * 关闭loading
     */
    private class OnLoginErrorDismiss(
        private val loadingDialog: LoadingDialog
    ): (Int, String) -> Unit {
        override fun invoke(code: Int, msg: String) {
            loadingDialog.dismiss()
        }

    }

    /**
     * 切换"无限时长"特权的提示气泡：已显示则关闭，否则显示
     */
    private class UnlimitedTimeTooltipShower(private val payDialog: PayDialog) : () -> Unit {
        /**
         * Tapping again while the popup shows just closes it. Otherwise it marks the row selected,
         * shows the tip above the row and stores the popup in payTipPopup.
         */
        override fun invoke() {
            if(payDialog.payTipPopup?.isShowing == true) {
                payDialog.payTipPopup?.dismiss()
                return
            }
            payDialog.findViewById<LinearLayout>(R.id.llPayDialogPrivilegeUnlimitedTime)!!.isSelected =
                true
            payDialog.payTipPopup =
                ArrowTipPopup.showArrowTip(
                    payDialog.findViewById<LinearLayout>(R.id.llPayDialogPrivilegeUnlimitedTime)!!,
                    LocaleManager.getText("goods_page_playcard_unlimited_play_time_privilege_tooltip"),
                    arrowDirection = 3,
                    paddingLeft = 12,
                    paddingTop = 12,
                    paddingRight = 12,
                    paddingBottom = 12,
                    maxWidth = 184,
                    radiusPx = 4.0f,
                    arrowWidthPx = 17.32f,
                    arrowHeightPx = 6.0f,
                    strokeWidthPx = 0.0f,
                    marginOfTipPx = 4.0f,
                    solidColor = R.color.black_alpha_80,
                    strokeColor = R.color.transparent,
                    )
            // The dismiss listener clears the row's selected state, so the highlight follows the
            // popup however it closes.
            payDialog.payTipPopup?.setOnDismissListener {
                payDialog.findViewById<LinearLayout>(R.id.llPayDialogPrivilegeUnlimitedTime)!!.isSelected =
                    false
            }
            // Tapping the tip itself closes it.
            payDialog.payTipPopup?.contentView?.let { view ->
                view.setOnClick {
                    if(payDialog.payTipPopup?.isShowing == true) {
                        payDialog.payTipPopup?.dismiss()
                    }
                }
            }
        }
    }
}

// Click Action
internal class PayClickAction(private val payDialog: PayDialog) : () -> Unit {

    /**
     * Checks run in order and each can stop the flow: no selected goods, a deselected tv_pay,
     * then, only on the play-card tab with teenager_pay_tip on, an adult-status request. Every
     * path that goes on shows a loading dialog and ends in fetchWallet.
     */
    override fun invoke() {

        // 商品
        if (payDialog.selectedItem == null) {
            ToastHelper.showToast(payDialog.context, LocaleManager.getText("toast_please_select_goods"))
            return
        }

        // 支付按钮不可用时提示时长超限
        if (payDialog.findViewById<TextView>(R.id.tv_pay)!!.isSelected == false) {
            payDialog.payViewModel.playCard?.let {
                AppUtils.showToast(LocaleManager.format("pay_card_time_over_limit_toast", it.playCardLimit))
            }
            return
        }

        // The flag defaults to false, so the adult check runs only when Box enables it.
        val isPayTip: Boolean = Box.getBoolean("teenager_pay_tip", false)
        TrackUtils.track(ActionType.PLAYER_RECHARGE_CLICK, TrackPlayerRechargeClick(1, if (payDialog.mSelectedTab == 0) 1 else 2, if (payDialog.mSelectedTab == 0) 4 else 1, payDialog.selectedItem?.goodsCount, payDialog.selectedItem?.priceTier, payDialog.selectedItem?.productId), false) // 上报支付按钮点击事件
        if (payDialog.mSelectedTab == 0 && isPayTip) {
            val loading = LoadingDialog(payDialog.context, false)
            loading.show()

            // Success goes to AdultInfoConsumer. Errors go to LoginErrorHandler, which still
            // continues to the wallet check with the same loading dialog.
            AppUtils.applySchedulers(RetrofitClient.getService(OrderApi::class.java).getAdultInfo())
                    .subscribe(AdultInfoConsumer<Any>(this, loading), LoginStatusErrorConsumer(false, false, LoginErrorHandler(this, loading)))
            
        } else {
            val loading = LoadingDialog(payDialog.context, false)
            loading.show()
            payDialog.fetchWallet(loading)
        }
    }

    /**
     * Only adult == false stops for confirmation; true or missing data goes straight to
     * fetchWallet. The loading dialog is dismissed before the prompt, and cancelling simply leaves
     * both dialogs closed.
     */
    internal class AdultInfoConsumer<T>(private val action: PayClickAction, private val loading:LoadingDialog) : Consumer<BaseEntity<AdultInfo>> {
        override fun accept(entity: com.landaren.zennorio.commonlib.http.entity.BaseEntity<com.landaren.zennorio.interfaces.pay.http.entity.AdultInfo>) {
            if (entity.data?.adult == false) {
                loading.dismiss()

                // 显示Dialog
                val messageDialog = MessageRemarkDialog(action.payDialog.activity)
                messageDialog.title = LocaleManager.getText("comm_dialog_title_tip")
                messageDialog.message = entity?.data?.msg ?: ""
                messageDialog.setCancelable(false)
                messageDialog.cancelVisible = true
                messageDialog.cancelText = LocaleManager.getText("common_back")
                messageDialog.confirmText = LocaleManager.getText("pay_continue_pay")
                messageDialog.onConfirm = ContinuePayAction(this, entity)
                messageDialog.show()
            } else {
                action.payDialog.fetchWallet(loading)
            }

        }

        /**
         * Continuing shows the same loading dialog again, because fetchWallet's consumers are the
         * ones that dismiss it.
         */
        class ContinuePayAction(private val consumer:AdultInfoConsumer<*>, private val entity: BaseEntity<AdultInfo>) : () -> Unit {

            override fun invoke() {
                consumer.loading.show()
                consumer.action.payDialog.fetchWallet(consumer.loading)

            }
        }
    }

    class LoginErrorHandler(private val action: PayClickAction, private val loading:LoadingDialog) : (Int, String) -> Unit {

        /**
         * A failed adult-status request does not block payment; the flow continues to the wallet
         * check.
         */
        override fun invoke(code: Int, msg: String) {
            action.payDialog.fetchWallet(loading)
        }
    }
}

internal class FastChannelTooltip(private val payDialog: PayDialog) : () -> Unit {

    /**
     * Toggles the speed-up tip. The text depends on the tab: play-card wording for tab 0, coin
     * wording otherwise. The popup is stored in playCardPopup so that dispatchTouchEvent can close
     * it.
     */
    override fun invoke() {
        if (payDialog.playCardPopup?.isShowing == true) {
            payDialog.playCardPopup?.dismiss()
            return
        }

        payDialog.findViewById<LinearLayout>(R.id.llPayDialogPrivilegeEnqueueSpeedUp)!!.isSelected = true
        val name = if (payDialog.mSelectedTab == 0) {
            LocaleManager.getText("goods_page_playcard_fast_channel_privilege_tooltip")
        } else {
            LocaleManager.getText("goods_page_mi_coin_speed_up_privilege_tooltip")
        }
        // Uses the same style values as the named call in UnlimitedTimeTooltipShower, passed by
        // position with an extra false before them.
        payDialog.playCardPopup = ArrowTipPopup.showArrowTip(payDialog.findViewById<LinearLayout>(R.id.llPayDialogPrivilegeEnqueueSpeedUp)!!, name, false, 3, 12, 12, 12, 12, 184, 4F, 17.32F, 6F, 0.toFloat(), 4F, R.color.black_alpha_80, R.color.transparent)
        payDialog.playCardPopup?.setOnDismissListener(EnqueueSpeedUpDismissListener(this))
        payDialog.playCardPopup?.contentView?.let { it: View ->
            it.setOnClick(DismissEnqueueTooltipAction(this))
        }

    }


    /**
     * Clears the row highlight set in invoke, whichever way the popup closes.
     */
    private class EnqueueSpeedUpDismissListener(private val tooltip: FastChannelTooltip) : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            tooltip.payDialog.findViewById<LinearLayout>(R.id.llPayDialogPrivilegeEnqueueSpeedUp)!!.isSelected = false
        }
    }

    private class DismissEnqueueTooltipAction(private val tooltip: FastChannelTooltip) : () -> Unit {
        override fun invoke() {
            if (tooltip.payDialog.playCardPopup?.isShowing == true) {
                tooltip.payDialog.playCardPopup?.dismiss()
            }
        }
    }
}

// Tooltip
internal class FirstDayFreeTooltip(private val payDialog: PayDialog) : () -> Unit {

    /**
     * Toggles the first-day-free tip, stored in coinPopup. The row is highlighted while the tip
     * shows, and tapping the tip closes it.
     */
    override fun invoke() {
        if (payDialog.coinPopup?.isShowing == true) {
            payDialog.coinPopup?.dismiss()
            return
        }

        payDialog.findViewById<LinearLayout>(R.id.llPayDialogPrivilegeFirstDayFree)!!.isSelected = true
        payDialog.coinPopup = ArrowTipPopup.showArrowTip(payDialog.findViewById<LinearLayout>(R.id.llPayDialogPrivilegeFirstDayFree)!!, LocaleManager.getText("goods_page_playcard_privilege_first_day_free_tooltip"), false, 3, 12, 12, 12, 12, 184, 4F, 17.32F, 6F, 0.toFloat(), 4F, R.color.black_alpha_80, R.color.transparent)
        payDialog.coinPopup?.setOnDismissListener(DismissListener(this))
        payDialog.coinPopup?.contentView?.let { it: View ->
            it.setOnClick(ContentClickDismiss(this))
        }

    }

    /**
     * Clears the highlight set in invoke.
     */
    private class DismissListener(private val tooltip: FirstDayFreeTooltip) : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            tooltip.payDialog.findViewById<LinearLayout>(R.id.llPayDialogPrivilegeFirstDayFree)!!.isSelected = false
        }
    }

    private class ContentClickDismiss(private val tooltip: FirstDayFreeTooltip) : () -> Unit {
        override fun invoke() {
            if (tooltip.payDialog.coinPopup?.isShowing == true) {
                tooltip.payDialog.coinPopup?.dismiss()
            }
        }
    }
}
