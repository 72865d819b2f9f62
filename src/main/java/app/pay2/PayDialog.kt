/*
 * Runs the purchase flow and the privilege tooltips of a payment dialog through small handler
 * classes that each hold a PayDialog reference. A pay click checks that an item is selected and
 * the pay button is enabled, and reports the click. For tab 0 with a stored flag set, it then
 * checks adult status. It then calls notifyWalletChanged with a showing LoadingDialog that later
 * handlers must dismiss. CoinBalanceConsumer turns a wallet response into a block, a direct
 * payment or a pay-way picker, and PayResultObserver reacts to client payment results. Each
 * tooltip class toggles an ArrowTipPopup stored on the dialog and marks its anchor row selected
 * only while the popup shows.
 */
package app.pay2

import app.util4.putInt
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.lifecycle.Observer
import app.config3.AppConfig
import app.dialog2.ImageNoticeDialog
import app.dialog2.LoadingDialog
import app.h5log.H5LogReporter
import app.h5log.LoginManager2
import app.language.LocaleManager
import app.log.Logger
import app.page.lifecycle.disposeOnDestroy
import app.pay.PayResult2
import app.util4.AppUtils
import app.view.addOnAppDebouncedClick
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.commonlib.manager.AlertSerial
import com.landaren.zennorio.commonlib.manager.PayStep
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.interfaces.pay.PayResult
import com.landaren.zennorio.interfaces.pay.http.entity.CheckPayWayEntity
import com.landaren.combo.MHYCombo
import com.landaren.gamecloud.torvinor.LoginStatusErrorConsumer
import com.landaren.gamecloud.torvinor.SdkLoginManager
import com.landaren.gamecloud.pay.module.Type
import pay.selectdialog.PaySelectDialog
import pay2.Resources2
import tracking.EventTracker
import ui.popup.ArrowTipPopup
import io.reactivex.functions.Consumer
import java.util.LinkedHashMap
import android.view.View
import android.widget.TextView
import app.abtest.ToastHelper
import app.dialog2.MessageRemarkDialog
import app.track2.TrackUtils
import app.view.setClickAction
import network.RetrofitClient
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.interfaces.pay.http.entity.AdultInfo
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackPlayerRechargeClick
import pay.OrderApi

/**
 * Groups the dialog's private handlers: a payment result observer, a wallet check consumer, a
 * loading dismisser and the tooltip toggles, each reading state back through the PayDialog
 * getters.
 */
@Suppress("SMB.KT.EXTENSION")
class PayDialog (
    layoutResId: Int,
){

    /**
     * 监听到客户端支付结果
     */
    private class PayResultObserver(private val payDialog: PayDialog) : Observer<PayResult2> {
        /**
         * Logs, reports the hide-loading and client-result steps, then branches on the result
         * type; any type other than success, failure or account error only gets the reports.
         */
        override fun onChanged(payResult: PayResult2) {
            Logger.debug("clientPayResultData:${payResult.type},${payDialog}")
            H5LogReporter.getInstance().reportPay(LinkedHashMap(), PayStep.FLOAT_HIDE_PAY_LOADING)
            H5LogReporter.getInstance().reportPay(LinkedHashMap(), PayStep.FLOAT_CLIENT_PAY_RESULT, "type is ${payResult.type.type},orderNo is ${payResult.orderNo}")
            when(payResult.type) {
                Type.SUCCESS -> {
                    // Reads the current selection at call time; with no selected item the
                    // comparison is false, so the non-card events are sent.
                    fun isPlayCard(): Boolean = payDialog.getSelectedItem()?.isPlayCard() == true
                    if (isPlayCard()) {
                        MHYCombo.attributionModule()?.reportAttribution("event_001", emptyMap())
                        EventTracker.track("event_001", null)
                    } else {
                        MHYCombo.attributionModule()?.reportAttribution("event_002", emptyMap())
                        EventTracker.track("event_002", null)
                    }
                    // The currency and revenue values come from string templates, so with no
                    // selected item they become the text "null" rather than being left out.
                    MHYCombo.attributionModule()?.reportAttribution(
                        "event_003", mapOf(
                            "aid" to LoginManager2.getUserId(),
                            "af_currency" to "${payDialog.getSelectedItem()?.getCurrency()}",
                            "af_revenue" to "${payDialog.getSelectedItem()?.getAmount()}",
                        )
                    )
                    // Sends the same currency and amount to the event tracker as strings in a
                    // Bundle.
                    EventTracker.track("event_003", Bundle().apply {
                        putString("currency", "${payDialog.getSelectedItem()?.getCurrency()}")
                        putString("value", "${payDialog.getSelectedItem()?.getAmount()}")
                    })
                    // Remembers the goods type for a later pay: tab 0 is stored as 0 and any other
                    // tab as 1, so tab 2 would also be saved as 1.
                    SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_PAY).putInt("last_pay_goods_type", if (payDialog.getSelectedTab() == 0) 0 else 1)
                    // Tells the caller about success with code 0 before the dialog closes, so the
                    // caller hears the result even though the pay dialog is gone.
                    payDialog.getPayHolder().callback.invoke(PayResult().also { it.code = 0 })
                    payDialog.dismiss()
                    // Declared before assignment so the confirm lambda can refer to this same
                    // dialog and dismiss it.
                    lateinit var dialog: ImageNoticeDialog
                    dialog = ImageNoticeDialog(
                        payDialog.getActivity(),
                        Resources2.drawables.img_pay_success,
                        LocaleManager.getText("pay_success"),
                        LocaleManager.getText("pay_success_desc"),
                        LocaleManager.getText("continue_game"),
                        false
                    )
                    // Only pressing continue closes the notice and posts true to paySuccessEvent;
                    // LiveData.postValue hands the value to observers on the main thread.
                    dialog.onConfirm = {
                        dialog.dismiss()
                        payDialog.getPayViewModel().paySuccessEvent.postValue(true)
                    }
                    dialog.show()
                }
                // Raises a level 2 alert, then offers a retry whose confirm calls onPayClicked
                // again with the same selection still in place.
                Type.FAILED -> {
                    H5LogReporter.getInstance().reportAlert(
                        alertCode = AlertSerial.CLOUD_GAME_PAY_ERROR,
                        alertMsg = "云游戏支付失败",
                        level = 2
                    )
                    lateinit var dialog: ImageNoticeDialog
                    // Built on the view model's hostActivity rather than getActivity, and without
                    // the trailing false passed in the other two branches.
                    dialog = ImageNoticeDialog(
                        payDialog.getPayViewModel().hostActivity,
                        Resources2.drawables.img_pay_fail,
                        LocaleManager.getText("pay_failed"),
                        LocaleManager.getText("pay_failed_desc"),
                        LocaleManager.getText("retry")
                    )
                    dialog.onConfirm = {
                        dialog.dismiss()
                        payDialog.onPayClicked()
                    }
                    dialog.show()
                }
                // Shows the result message, or empty text when it is null, and logs the user out
                // without a confirmation once they press ok.
                Type.ACCOUNT_ERROR -> {
                    lateinit var dialog: ImageNoticeDialog
                    dialog = ImageNoticeDialog(
                        payDialog.getActivity(),
                        Resources2.drawables.img_pay_fail,
                        LocaleManager.getText("pay_failed"),
                        payResult.message ?: "",
                        LocaleManager.getText("ok"),
                        false
                    )
                    dialog.onConfirm = {
                        dialog.dismiss()
                        SdkLoginManager.getInstance().logoutWithoutConfirm()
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
         * Missing wallet data counts as 0 for both the balance and the limit, so on tab 1 the
         * check 0 >= 0 blocks the purchase; for example, a balance of 500 with a limit of 500
         * shows the limit toast and stops.
         */
        override fun accept(entity: BaseEntity<WalletInfo>) {
            val coinNum = entity.data?.coin?.coinNum ?: 0L
            val coinLimit = entity.data?.coin?.coinLimit ?: 0L
            // 如果当前账户币持有数已经超过或等于上限，且当前需要支付的是币类商品，则提示当前用户的币已经达上限，无法充值
            if (payDialog.getSelectedTab() == 1
                && coinNum >= coinLimit)
            {
                // The loading dialog is closed on every exit from this method so it never stays on
                // screen.
                loadingDialog.dismiss()
                AppUtils.toast(
                    LocaleManager.getText("zennorio_over_coin_limit")
                )
                return
            }
            // 去查支付列表
            if (AppConfig.isOversea) {
                // 海外版跳过查支付通道列表，直接支付
                loadingDialog.dismiss()
                // Overseas builds skip the pay-way lookup and pay at once through onPayClicked.
                payDialog.onPayClicked()
                return
            }
            // 不跳过，需要检查支付列表
            AppUtils.applySchedulers(
                payDialog.getPayViewModel().getPayModel().checkPayWay()
            ).subscribe(
                Consumer<BaseEntity<CheckPayWayEntity>> {
                    // Runs when the pay-way query succeeds; the LoginStatusErrorConsumer below
                    // also dismisses the loading dialog, so it closes on both outcomes, and the
                    // subscription is tied to the activity's destroy.
                    loadingDialog.dismiss()
                    val payWays = it.data?.payWays
                    if (payWays != null) {
                        // The final argument is true only for tab 0, passing the goods type on to
                        // the picker.
                        PaySelectDialog(
                            payDialog.getPayViewModel(),
                            payWays,
                            payDialog.getSelectedItem()!!,
                            payDialog.getPayHolder(),
                            payDialog.getDialogOnTouch(),
                            payDialog.getSelectedTab() == 0
                        ).show()
                    } else {
                        // A null pay-way list ends the flow with a toast and no picker.
                        AppUtils.toast(LocaleManager.getText("pay_no_available_pay_way"))
                    }
                },
                LoginStatusErrorConsumer(onFailure = { _, _ -> loadingDialog.dismiss() })
            ).disposeOnDestroy(payDialog.getActivity())
        }
    }

    /**
     * 关闭loading
     */
    private class OnLoginErrorDismiss(
        private val loadingDialog: LoadingDialog
    ): (code: Int, msg: String) -> Unit {
        /**
         * Ignores the error code and message and only closes the loading dialog.
         */
        override fun invoke(p1: Int, p2: String) {
            loadingDialog.dismiss()
        }

    }

    /**
     * 切换"无限时长"特权的提示气泡：已显示则关闭，否则显示
     */
    private class UnlimitedTimeTooltipShower(private val payDialog: PayDialog) : () -> Unit {
        /**
         * Works as a toggle: if the bubble is already open, a second tap closes it and returns
         * without building a new one.
         */
        override fun invoke() {
            if(payDialog.getPayTipPopup()?.isShowing == true) {
                payDialog.getPayTipPopup()?.dismiss()
                return
            }
            // Highlights the privilege row while its bubble is shown; the dismiss listener below
            // clears this.
            payDialog.findViewById<LinearLayout>(Resources2.ids.llPayDialogPrivilegeUnlimitedTime).isSelected =
                true
            // The popup is stored on the dialog so later taps can find it and close it.
            payDialog.setPayTipPopup(
                ArrowTipPopup.showArrowTip(
                    payDialog.findViewById<LinearLayout>(Resources2.ids.llPayDialogPrivilegeUnlimitedTime),
                    LocaleManager.getText("goods_page_playcard_unlimited_play_time_privilege_tooltip"),
                    gravity = 3,
                    paddingLeft = 12,
                    paddingTop = 12,
                    paddingRight = 12,
                    paddingBottom = 12,
                    maxWidth = 184,
                    cornerRadius = 4.0f,
                    arrowWidth = 17.32f,
                    arrowHeight = 6.0f,
                    arrowOffset = 0.0f,
                    offset = 4.0f,
                    backgroundColor = Resources2.colors.black_alpha_80,
                    borderColor = Resources2.colors.transparent,
                    )
            )
            // Registered after the popup is shown, so the row highlight is reset however the
            // bubble closes.
            payDialog.getPayTipPopup()?.setOnDismissListener {
                payDialog.findViewById<LinearLayout>(Resources2.ids.llPayDialogPrivilegeUnlimitedTime).isSelected =
                    false
            }
            payDialog.getPayTipPopup()?.contentView?.let { view ->
                view.addOnAppDebouncedClick{
                    if(payDialog.getPayTipPopup()?.isShowing == true) {
                        payDialog.getPayTipPopup()?.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Holds the dismiss listener and content-tap action for the enqueue speed-up bubble held in
     * the play card popup.
     */
    private class FastChannelTooltip {
        class EnqueueSpeedUpDismissListener(private val payDialog: PayDialog) : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                payDialog.findViewById<LinearLayout>(Resources2.ids.llPayDialogPrivilegeEnqueueSpeedUp).isSelected =
                    false
            }
        }
        class DismissEnqueueTooltipAction(private val payDialog: PayDialog) : () -> Unit {
            override fun invoke() {
                if(payDialog.getPlayCardPopup()?.isShowing == true) {
                    payDialog.getPlayCardPopup()?.dismiss()
                }
            }
        }
    }
}

// Click Action
internal class PayClickAction(private val payDialog: PayDialog) : () -> Unit {

    /**
     * Checks run in order: an item must be selected, then the pay button must be in its selected
     * state; only then is the click reported and the loading dialog shown.
     */
    override fun invoke() {

        // 商品
        if (payDialog.selectedItem == null) {
            ToastHelper.showToast(payDialog.hostContext, LocaleManager.getText("toast_please_select_goods"))
            return
        }

        // 支付按钮不可用时提示时长超限
        if (payDialog.findViewById<TextView>(pay2.Resources.Ids.tv_pay).isSelected == false) {
            payDialog.viewModel.getCardInfo()?.let {
                AppUtils.showToast(LocaleManager.format("pay_card_time_over_limit_toast", it.playCardLimit))
            }
            return
        }

        // Reads a stored flag that defaults to false, which skips the adult check.
        val isPayTip: Boolean = Box.getBoolean("teenager_pay_tip", false)
        // Tab 0 reports 1 and 4 for the two type fields; any other tab reports 2 and 1, for
        // example tab 1 gives (2, 1).
        TrackUtils.track(ActionType.PLAYER_RECHARGE_CLICK, TrackPlayerRechargeClick(1, if (payDialog.selectedTab == 0) 1 else 2, if (payDialog.selectedTab == 0) 4 else 1, payDialog.selectedItem?.goodsCount, payDialog.selectedItem?.priceTier, payDialog.selectedItem?.productId), false) // 上报支付按钮点击事件
        // The adult check applies only to tab 0 with the flag on; every other case goes straight
        // to the wallet step.
        if (payDialog.selectedTab == 0 && isPayTip) {
            val loading = LoadingDialog(payDialog.context, false)
            loading.show()

            // Errors are routed to LoginErrorHandler, which still continues to
            // notifyWalletChanged, so a failed adult lookup does not stop the payment.
            AppUtils.applySchedulers(RetrofitClient.getService(OrderApi::class.java).getAdultInfo())
                    .subscribe(AdultInfoConsumer<Any>(this, loading), LoginStatusErrorConsumer(false, false, LoginErrorHandler(this, loading)))
            
        } else {
            val loading = LoadingDialog(payDialog.context, false)
            loading.show()
            payDialog.notifyWalletChanged(loading)
        }
    }

    /**
     * Only a data.adult value of exactly false shows the prompt; true or missing data goes
     * straight on with the same loading dialog.
     */
    internal class AdultInfoConsumer<T>(private val action: PayClickAction, private val loading:LoadingDialog) : Consumer<BaseEntity<AdultInfo>> {
        override fun accept(entity: com.landaren.zennorio.commonlib.http.entity.BaseEntity<com.landaren.zennorio.interfaces.pay.http.entity.AdultInfo>) {
            if (entity.data?.adult == false) {
                // The loading dialog is closed while the prompt is shown and shown again by
                // ContinuePayAction.
                loading.dismiss()

                // 显示Dialog
                val messageDialog = MessageRemarkDialog(action.payDialog.hostContext)
                messageDialog.setTitleText(LocaleManager.getText("comm_dialog_title_tip"))
                messageDialog.setMessage(entity?.data?.msg ?: "")
                // The prompt cannot be cancelled by back or an outside tap, so the user must
                // choose back or continue.
                messageDialog.setCancelable(false)
                messageDialog.setCancelVisible(true)
                messageDialog.setCancelText(LocaleManager.getText("common_back"))
                messageDialog.setConfirmText(LocaleManager.getText("pay_continue_pay"))
                // Only continue gets a listener here; the back button has no payment action
                // attached.
                messageDialog.setConfirmListener(ContinuePayAction(this, entity))
                messageDialog.show()
            } else {
                action.payDialog.notifyWalletChanged(loading)
            }

        }

        class ContinuePayAction(private val consumer:AdultInfoConsumer<*>, private val entity: BaseEntity<AdultInfo>) : () -> Unit {

            /**
             * Reuses the same loading dialog that was dismissed before the prompt, so it is shown
             * again before the wallet step.
             */
            override fun invoke() {
                consumer.loading.show()
                consumer.action.payDialog.notifyWalletChanged(consumer.loading)

            }
        }
    }

    class LoginErrorHandler(private val action: PayClickAction, private val loading:LoadingDialog) : (Int, String) -> Unit {

        /**
         * The code and message are ignored; any login status error still proceeds with payment.
         */
        override fun invoke(code: Int, msg: String) {
            action.payDialog.notifyWalletChanged(loading)
        }
    }
}

/**
 * Toggles the enqueue speed-up bubble held in playCardPopup, using the same show, highlight and
 * dismiss pattern as the unlimited time bubble.
 */
internal class FastChannelTooltip(private val payDialog: PayDialog) : () -> Unit {

    override fun invoke() {
        if (payDialog.playCardPopup?.isShowing == true) {
            payDialog.playCardPopup?.dismiss()
            return
        }

        payDialog.findViewById<LinearLayout>(pay2.Resources.Ids.llPayDialogPrivilegeEnqueueSpeedUp).isSelected = true
        // The text depends on the tab: tab 0 uses the play card fast channel text and every other
        // tab uses the coin speed-up text.
        val name = if (payDialog.selectedTab == 0) {
            LocaleManager.getText("goods_page_playcard_fast_channel_privilege_tooltip")
        } else {
            LocaleManager.getText("goods_page_mi_coin_speed_up_privilege_tooltip")
        }
        // Positional arguments with the same gravity, paddings, width, corner, arrow, offset and
        // colour values as the named call in UnlimitedTimeTooltipShower, plus an extra false flag.
        payDialog.playCardPopup = ArrowTipPopup.showArrowTip(payDialog.findViewById<LinearLayout>(pay2.Resources.Ids.llPayDialogPrivilegeEnqueueSpeedUp), name, false, 3, 12, 12, 12, 12, 184, 4F, 17.32F, 6F, 0.toFloat(), 4F, pay2.Resources.Colors.black_alpha_80, pay2.Resources.Colors.transparent)
        payDialog.playCardPopup?.setOnDismissListener(EnqueueSpeedUpDismissListener(this))
        payDialog.playCardPopup?.contentView?.let { it: View ->
            setClickAction(it, DismissEnqueueTooltipAction(this))
        }

    }


    /**
     * Clears the row highlight whenever the speed-up bubble closes.
     */
    private class EnqueueSpeedUpDismissListener(private val tooltip: FastChannelTooltip) : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            tooltip.payDialog.findViewById<LinearLayout>(pay2.Resources.Ids.llPayDialogPrivilegeEnqueueSpeedUp).isSelected = false
        }
    }

    /**
     * Closes the bubble on a tap of its content, but only while it is still showing.
     */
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
     * Same toggle as the other tooltips, but kept in coinPopup and anchored on the first-day-free
     * row.
     */
    override fun invoke() {
        if (payDialog.coinPopup?.isShowing == true) {
            payDialog.coinPopup?.dismiss()
            return
        }

        payDialog.findViewById<LinearLayout>(pay2.Resources.Ids.llPayDialogPrivilegeFirstDayFree).isSelected = true
        payDialog.coinPopup = ArrowTipPopup.showArrowTip(payDialog.findViewById<LinearLayout>(pay2.Resources.Ids.llPayDialogPrivilegeFirstDayFree), LocaleManager.getText("goods_page_playcard_privilege_first_day_free_tooltip"), false, 3, 12, 12, 12, 12, 184, 4F, 17.32F, 6F, 0.toFloat(), 4F, pay2.Resources.Colors.black_alpha_80, pay2.Resources.Colors.transparent)
        payDialog.coinPopup?.setOnDismissListener(DismissListener(this))
        payDialog.coinPopup?.contentView?.let { it: View ->
            setClickAction(it, ContentClickDismiss(this))
        }

    }

    /**
     * Clears the first-day-free row highlight whenever its bubble closes.
     */
    private class DismissListener(private val tooltip: FirstDayFreeTooltip) : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            tooltip.payDialog.findViewById<LinearLayout>(pay2.Resources.Ids.llPayDialogPrivilegeFirstDayFree).isSelected = false
        }
    }

    /**
     * Closes the first-day-free bubble on a tap of its content if it is still showing.
     */
    private class ContentClickDismiss(private val tooltip: FirstDayFreeTooltip) : () -> Unit {
        override fun invoke() {
            if (tooltip.payDialog.coinPopup?.isShowing == true) {
                tooltip.payDialog.coinPopup?.dismiss()
            }
        }
    }
}
