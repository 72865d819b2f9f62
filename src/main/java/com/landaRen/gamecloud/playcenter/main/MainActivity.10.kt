/*
 * Runs the play screen of a cloud game and shows status prompts over it. Lifecycle callbacks keep
 * a finishing flag, refresh global play flags and the view model on resume, and save the input
 * view's tag on pause. updateWalletStatus compares the stored wallet status with each new one to
 * pick a localized change message, and showNotifications builds icon-and-text spans from supported
 * notifications; both end in showTipDialog with their own tipType. showTopTipsPopup builds one
 * PopupWindow on first use and swaps its content by view type. Every method first lets a set
 * runtimeDirector take over the call and skip the body.
 */
package com.landaren.gamecloud.playcenter.main

import databinding.MainBinding
import base.BaseActivity
import log.Logger
import textformat.TextFormatter
import lang.TextResources
import app.config.CloudConstants
import res.R
import util.EventBus
import app.tools.Result
import util.ScreenUtils
import util.TouchUtils
import util.ViewHelper
import game.GameSessionInfo
import game.SessionRefreshEvent
import game.WindowFocusManager
import span.DrawableSpan
import span.SpaceSpan
import service.loader.ServiceLoader
import listener.ToastListener
import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.commonlib.utils.colorToHex
import com.landaren.zennorio.commonlib.utils.dpToPx
import com.landaren.zennorio.commonlib.utils.formatFreeTime
import com.landaren.zennorio.commonlib.utils.getGson
import com.landaren.zennorio.commonlib.view.dialog.ContentCountDownMessageDialog
import com.landaren.zennorio.interfaces.Notification
import com.landaren.zennorio.interfaces.NotificationMsg
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.gamecloud.playcenter.view.FloatViewManager
import com.landaren.gamecloud.playcenter.view.GameInputView
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Acts as a ToastListener by forwarding messages to sdkHolderService, so nothing is shown while
 * that service is null.
 */
class MainActivity : BaseActivity(), ToastListener {

    /**
     * Set up before use; onLiuhaiRectChange reads contentLayout.root from it, and reading it unset
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: MainBinding
    /**
     * Read by onResume and onLiuhaiRectChange, so it must be assigned before either callback runs.
     */
    lateinit var viewModel: MainViewModel
    private var sdkHolderService: SdkHolderService? = null
    private var inputMethodManager: InputMethodManager? = null

    /**
     * Becomes true when state is saved for a reason other than a configuration change, and false
     * again on resume or on a configuration-change pause; onDestroy calls finish() only while it
     * is true.
     */
    private var finishing = false

    private var countDownStartTime = 0L

    // 倒计时消息弹窗
    private var countDownDialog: ContentCountDownMessageDialog? = null

    /**
     * Last wallet status code seen, or null until updateWalletStatus has recorded a non-null
     * status.
     */
    private var dispatchCostMethod: Int? = null

    private var hasPendingCheck: Boolean = false

    private var gameLoaded = false
    /**
     * Only read in updateWalletStatus, where a value of 1 together with new status 6 adds the red
     * privilege line.
     */
    private var retryCount: Int = 0
    /**
     * Built once and reused by showTopTipsPopup; later calls only resize it and swap its content.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Its tag is saved as text in onPause; a null view or tag passes null.
     */
    private var gameInputView: GameInputView? = null
    private var isFirstLaunch = true
    private var currentTab = 1

    /**
     * Hands the call to the director when it redirects; otherwise the activity unregisters from
     * Result after super.onDestroy and calls finish() when the finishing flag is set.
     */
    override fun onDestroy() {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-7f1f0795", 47)) {
            director.invocationDispatch("-7f1f0795", 47, this)
            return
        }

        super.onDestroy()

        Result.unregister(this)

        if (finishing) {
            finish()
        }
    }

    /**
     * Preset ToastConfig with tipType 1 and every other argument null.
     */
    private inner class ActionTips : ToastConfig(null, null, null, dismissListener = null, tipType = 1)
    private inner class CountDownTips : ToastConfig(null, null, null, dismissListener = null, tipType = 15)

    private val pendingTips: ArrayList<ToastConfig> = ArrayList()
    /**
     * Records what the popup is showing. It starts as Normal, which matches the layout inflated
     * when the popup is created, so a first Normal request does not inflate it again.
     */
    private var topTipsViewType: TopTipsViewType = TopTipsViewType.Normal
    private var startTime: Long = 0

    @SuppressLint("CheckResult")
    private fun updateWalletStatus(walletInfo: WalletInfo) {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-7f1f0795", 25)) {
            director.invocationDispatch("-7f1f0795", 25, this, walletInfo)
            return
        }
        // The first call only records the status and shows nothing. A missing status stores null
        // here, so the next call again just records.
        if (dispatchCostMethod == null) {
            dispatchCostMethod = walletInfo.status?.status
            return
        }
        // A missing status counts as 0 from the second call onward.
        val statusCode = walletInfo.status?.status ?: 0
        // Nothing happens when the status is unchanged. Example: stored 2 and new 3 build the key
        // msg_status_change_2_3.
        if (dispatchCostMethod == null || dispatchCostMethod != statusCode) {
            val msg = TextResources.getText("msg_status_change_${dispatchCostMethod}_$statusCode")
            // Missing or empty text suppresses the dialog, but the new status is still stored
            // below.
            if (!msg.isNullOrEmpty()) {
                // 是否显示充值按鈕
                val isRecharge = !CloudConfig.isEnabled(this, "cg.key_function_charge") &&
                        ((dispatchCostMethod == 0 && statusCode == 1) ||
                                (dispatchCostMethod == 2 && statusCode == 3) ||
                                (dispatchCostMethod == 2 && statusCode == 6))

                val isShowMsgTips = statusCode == 6 && retryCount == 1
                val confirmBtn = if (isRecharge) {
                    TextResources.getText("common_charge")
                } else {
                    TextResources.getText("common_i_know")
                }
                // Without recharge the confirm button has no listener, and canClose below is
                // false.
                val confirmListener = if (isRecharge) ({ showRechargeDialog(this) }) else null

                showTipDialog(
                    msg,
                    confirmBtn,
                    confirmBtnListener = confirmListener,
                    canClose = isRecharge,
                    privilege = if (isShowMsgTips) {
                        TextResources.getText("wallet_status_toast_tip_coins_privilege")
                    } else {
                        ""
                    },
                    privilegeColorId = if (isShowMsgTips) {
                        R.color.text_toast_red
                    } else {
                        R.color.text_btn_style2
                    },
                    tipType = 2
                )
            }
            // Stored whether or not a dialog was shown, so each change of status is reported at
            // most once.
            dispatchCostMethod = statusCode
        }
    }

    private fun showTopTipsPopup(showViewType: TopTipsViewType): PopupWindow? {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-7f1f0795", 40)) {
            return director.invocationDispatch("-7f1f0795", 40, this, showViewType) as PopupWindow?
        }
        // The popup is 76% of the screen width by 120dp. Example: a 1080px-wide screen gives 1080
        // × 0.76 = 820.8, which truncates to 820px.
        if (popupWindow == null) {
            val view = LayoutInflater.from(this).inflate(
                R.layout.view_net_change_wifi,
                null
            )
            ViewHelper.attach(view)
            popupWindow = PopupWindow(
                view,
                (ScreenUtils.getScreenWidth(this) * 0.76).toInt(),
                120.dpToPx()
            )
            popupWindow?.isOutsideTouchable = false
            popupWindow?.setBackgroundDrawable(null)
            popupWindow?.animationStyle = R.style.topNoticePopWindowAnimStyle
            popupWindow?.isClippingEnabled = false
            // Each dismissal passes this activity to handleTopTip.
            popupWindow?.setOnDismissListener { handleTopTip(this) }
        } else {
            // The width is recomputed on reuse so that it follows the current screen width.
            popupWindow?.width = (ScreenUtils.getScreenWidth(this) * 0.76).toInt()
        }
        // 关闭与确认按钮的触摸交给弹窗处理，其余触摸换算到屏幕坐标后转发给悬浮窗
        popupWindow?.setTouchInterceptor { view, event ->
            val touchView = TouchUtils.findTouchedView(view, event)
            if (touchView != null && (touchView.id == R.id.btnClose || touchView.id == R.id.mWifiStatusConfirm)) {
                popupWindow?.contentView?.dispatchTouchEvent(event)
                return@setTouchInterceptor true
            }
            // All other touches reach the popup content first. The same event is then shifted by
            // the content's screen position, turning popup-local coordinates into screen
            // coordinates for FloatViewManager.
            popupWindow?.contentView?.dispatchTouchEvent(event)
            val array = IntArray(2)
            popupWindow?.contentView?.getLocationOnScreen(array)
            event?.offsetLocation(array[0].toFloat(), array[1].toFloat())
            FloatViewManager.getInstance().dispatchTouch(event)
            // Returning true on every path keeps PopupWindow's own touch handling from running.
            true
        }
        // New content is inflated only when the requested type differs. Types other than the two
        // listed keep the current content, but the type is still recorded below.
        if (topTipsViewType != showViewType) {
            when(showViewType) {

                TopTipsViewType.PlayCardFastLaunch -> {
                    val view = LayoutInflater.from(this)
                        .inflate(
                            R.layout.view_play_card_fast_launch_top_notice,
                            null
                        )
                    ViewHelper.attach(view)
                    popupWindow?.contentView = view
                }
                TopTipsViewType.Normal -> {
                    val view = LayoutInflater.from(this).inflate(
                        R.layout.view_net_change_wifi,
                        null
                    )
                    ViewHelper.attach(view)
                    popupWindow?.contentView = view
                }
                else -> {}
            }
        }
        topTipsViewType = showViewType
        return popupWindow
    }

    /**
     * Each notification's msg JSON is parsed into a NotificationMsg. Entries that fail to parse,
     * are not supported, or are refunds are skipped, and each remaining one opens its own tip
     * dialog.
     */
    private fun showNotifications(notifications: List<Notification>) {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-7f1f0795", 29)) {
            director.invocationDispatch("-7f1f0795", 29, this, notifications)
            return
        }
        for (notification in notifications) {
            val msg = getGson().fromJson(notification.msg, NotificationMsg::class.java)?.takeIf {
                it.isSupport
            } ?: continue
            if (msg.isRefund) continue

            // Declared with var because playcard types may replace the text and color when
            // converted. overNum is checked before overGifted, and with neither the privilege text
            // is empty.
            var (msgText, msgColorId) = when {
                msg.overNum > 0L -> msg.overMsg(this, 12).toString() to R.color.text_home_notice_present

                msg.overGifted > 0L -> msg.overGiftedMsg().toString() to R.color.text_home_notice_present

                else -> "" to R.color.text_home_notice_present
            }

            val spannableString = SpannableStringBuilder()
            // Totals every amount shown. Example: num 300, overNum 0 and overGifted 60 give 360.
            val msgNum = msg.num + msg.overNum + msg.overGifted
            val iconSize = 14.dpToPx()
            val spaceSize = 4.dpToPx()
            // A leading 4dp gap goes before the icon. Each later icon is a 14dp square drawable
            // span and is left out when the drawable is missing.
            spannableString.append(" ", SpaceSpan(spaceSize), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            when (msg.type) {
                2 -> {
                    ContextCompat.getDrawable(this, R.drawable.icon_notice_freetime)
                        ?.apply { setBounds(0, 0, iconSize, iconSize) }?.let {
                            spannableString.append(
                                " ",
                                DrawableSpan(it),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    // The value of spaceSize is not used; the gap after the free-time icon is 2dp,
                    // while the other types use 6dp.
                    spaceSize.let {
                        spannableString.append(
                            " ",
                            SpaceSpan(2.dpToPx()),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    // Free time is shown as "× " followed by the formatted time for msgNum.
                    spannableString.append("× ")
                    spannableString.append(TextFormatter.format(formatFreeTime(msgNum, this, 12)))
                }

                1 -> {
                    ContextCompat.getDrawable(this, R.drawable.icon_notice_coin)
                        ?.apply { setBounds(0, 0, iconSize, iconSize) }?.let {
                            spannableString.append(
                                " ",
                                DrawableSpan(it),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    spaceSize.let {
                        spannableString.append(
                            " ", SpaceSpan(6.dpToPx()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    // The coin amount is msgNum divided by the session coin rate. Example: with a
                    // rate of 60, msgNum 600 shows 10.
                    val coinNum = msgNum / GameSessionInfo.coinRate()
                    spannableString.append(
                        "× ",
                    )
                    // The format string gets the coin count and msgNum, each with its own hex
                    // color and size 12.
                    spannableString.append(
                        TextFormatter.format(
                            TextResources.getFormattedText(
                                "format_coin_amount_duration_full",
                                colorToHex(ContextCompat.getColor(this, R.color.text_home_notice_present)),
                                12,
                                coinNum,
                                colorToHex(ContextCompat.getColor(this, R.color.text_home_notice_present)),
                                12,
                                colorToHex(ContextCompat.getColor(this, R.color.white_alpha_80)),
                                12,
                                msgNum
                            )
                        )
                    )
                }

                4 -> {
                    ContextCompat.getDrawable(this, R.drawable.icon_common_playcard_enable)
                        ?.apply { setBounds(0, 0, iconSize, iconSize) }?.let {
                            spannableString.append(
                                " ",
                                DrawableSpan(it),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    spaceSize.let {
                        spannableString.append(
                            " ", SpaceSpan(6.dpToPx()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    spannableString.append(
                        TextResources.getFormattedText("top_notice_playcard", msgNum),
                    )
                    if (msg.isConverted) {
                        msgColorId = R.color.text_home_notice_present
                        msgText = msg.trialPlayCardDesMsg
                    }
                }

                // Types 5 and 6 share the trial-pass icon but use the same playcard text as type
                // 4.
                5,
                6 -> {
                    ContextCompat.getDrawable(this, R.drawable.icon_general_trialpass)
                        ?.apply { setBounds(0, 0, iconSize, iconSize) }?.let {
                            spannableString.append(
                                " ",
                                DrawableSpan(it),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    spaceSize.let {
                        spannableString.append(
                            " ", SpaceSpan(6.dpToPx()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    spannableString.append(
                        TextResources.getFormattedText("top_notice_playcard", msgNum),
                    )
                    if (msg.isConverted) {
                        msgColorId = R.color.text_home_notice_present
                        msgText = msg.trialPlayCardDesMsg
                    }
                }

                else -> {}
            }
            // Dismissing the dialog marks this notification read. The tip id is the notification
            // id, and the built span is passed as the custom view.
            showTipDialog(
                msg.funcMsg(),
                TextResources.getText("common_i_know"),
                null,
                dismissListener = {
                    markNotificationRead(msg, notification)
                },
                privilege = msgText,
                privilegeColorId = msgColorId,
                customView = spannableString,
                tipId = notification.id,
                tipType = 3
            )
        }
    }


    /**
     * Padding is applied in a post to the content root, so it runs from that view's message queue
     * rather than inside this callback.
     */
    override fun onLiuhaiRectChange(rect: Rect?) {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-7f1f0795", 62)) {
            director.invocationDispatch("-7f1f0795", 62, this, rect)
            return
        }

        val inset = ScreenUtils.getLiuhaiPadding(viewModel.liuhaiInset)
        val target = binding.contentLayout.root
        target.post { applyLiuhaiPadding(rect, inset, this, target) }
    }

    /**
     * The float view is paused and the input tag saved before super.onPause. A pause caused by a
     * configuration change clears finishing.
     */
    override fun onPause() {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-7f1f0795", 45)) {
            director.invocationDispatch("-7f1f0795", 45, this)
            return
        }

        FloatViewManager.getInstance().onActivityPause()
        saveInputTag(gameInputView?.tag?.toString())
        super.onPause()
        if (isChangingConfigurations) {
            finishing = false
        }
    }

    /**
     * Resuming clears finishing and sets the global play flags. isInGamePlay is true before
     * SessionRefreshEvent is posted, and the view model and game session are refreshed last.
     */
    override fun onResume() {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-7f1f0795", 10)) {
            director.invocationDispatch("-7f1f0795", 10, this)
            return
        }

        super.onResume()
        ServiceLoader.getComboCompact()?.updateActivity(this)
        finishing = false
        CloudConstants.apply {
            isInGamePlay = true
            EventBus.post(SessionRefreshEvent())
            isGameFloatMenuShowing = false
            isIptToolsShowing = true
            isIptPowerBtnShowing = false
        }

        Logger.log("onResume")
        viewModel.refreshState()
        refreshGameSession()
    }

    /**
     * A save that is not part of a configuration change marks the activity as finishing, which
     * onDestroy acts on.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-7f1f0795", 48)) {
            director.invocationDispatch("-7f1f0795", 48, this, outState)
            return
        }

        super.onSaveInstanceState(outState)
        if (!isChangingConfigurations) {
            finishing = true
        }
    }

    /**
     * Every time the window gains focus, WindowFocusManager focus is turned off; losing focus
     * changes nothing here.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-7f1f0795", 59)) {
            director.invocationDispatch("-7f1f0795", 59, this, hasFocus)
            return
        }

        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            WindowFocusManager.setFocusEnabled(false)
        }
    }

    override fun showToast(message: String) {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-7f1f0795", 26)) {
            director.invocationDispatch("-7f1f0795", 26, this, message)
            return
        }
        sdkHolderService?.showMessage(message)
    }

    /**
     * Shared by all instances. While it is null, or while it does not redirect a method's key,
     * each method runs its own body.
     */
    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

}
