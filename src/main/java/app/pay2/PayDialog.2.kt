/*
 * Handles clicks in a pay dialog: one handler validates a purchase and starts payment, and two
 * others toggle arrow tooltips over privilege rows. PayClickAction checks for a selected item and
 * the pay button's selected state, sends a tracking event, and then either calls
 * notifyWalletChanged directly or first fetches adult info and may ask the user to confirm. Every
 * path that goes on to payment shows a LoadingDialog and hands it to notifyWalletChanged. The
 * tooltip classes share state through PayDialog's playCardPopup and coinPopup fields: a second tap
 * closes an open popup, and a dismiss listener clears the row's selected state that was set on
 * show.
 */
package app.pay2

import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import app.abtest.ToastHelper
import app.dialog2.LoadingDialog
import app.dialog2.MessageRemarkDialog
import app.language.LocaleManager
import app.track2.TrackUtils
import app.util4.AppUtils
import app.view.setClickAction
import zennorio.bridge.ServiceLocator
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.interfaces.pay.http.entity.AdultInfo
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackPlayerRechargeClick
import com.landaren.gamecloud.torvinor.LoginStatusErrorConsumer
import pay.OrderApi
import ui.popup.ArrowTipPopup
import xe.g_2

// Click Action
internal class PayClickAction(private val payDialog: PayDialog) : () -> Unit {

    override fun invoke() {

        // 商品
        if (payDialog.selectedItem == null) {
            ToastHelper.showToast(payDialog.hostContext, LocaleManager.getText("toast_please_select_goods"))
            return
        }

        // 支付按钮不可用时提示时长超限
        if (payDialog.findViewById<TextView>(pay2.Resources.Ids.tv_pay).isSelected == false) {
            // When getCardInfo returns null, no toast is shown, but the click still stops here.
            payDialog.viewModel.getCardInfo()?.let {
                AppUtils.showToast(LocaleManager.format("pay_card_time_over_limit_toast", it.playCardLimit))
            }
            return
        }

        val isPayTip: Boolean = Box.getBoolean("teenager_pay_tip", false)
        // Tab 0 sends the values 1 and 4 and any other tab sends 2 and 1; the goods count, price
        // tier and product id come from the selected item.
        TrackUtils.track(ActionType.PLAYER_RECHARGE_CLICK, TrackPlayerRechargeClick(1, if (payDialog.selectedTab == 0) 1 else 2, if (payDialog.selectedTab == 0) 4 else 1, payDialog.selectedItem?.goodsCount, payDialog.selectedItem?.priceTier, payDialog.selectedItem?.productId), false) // 上报支付按钮点击事件
        // Adult info is fetched only on tab 0 when the stored flag is true; the flag defaults to
        // false, so without it the direct branch runs.
        if (payDialog.selectedTab == 0 && isPayTip) {
            val loading = LoadingDialog(payDialog.context, false)
            loading.show()

            // The same loading dialog goes to both the success consumer and the error handler, so
            // whichever runs either dismisses it or hands it on to notifyWalletChanged.
            AppUtils.applySchedulers(ServiceLocator.getService(OrderApi::class.java).getAdultInfo())
                    .E5(AdultInfoConsumer<Any>(this, loading), LoginStatusErrorConsumer(false, false, LoginErrorHandler(this, loading)))
            
        } else {
            val loading = LoadingDialog(payDialog.context, false)
            loading.show()
            payDialog.notifyWalletChanged(loading)
        }
    }

    /**
     * Only an explicit adult == false stops for confirmation; null data or a null adult field
     * falls through to payment with the loading dialog still showing.
     */
    internal class AdultInfoConsumer<T>(private val action: PayClickAction, private val loading:LoadingDialog) : g_2<BaseEntity<AdultInfo>> {
        override fun accept(entity: com.landaren.zennorio.commonlib.http.entity.BaseEntity<com.landaren.zennorio.interfaces.pay.http.entity.AdultInfo>) {
            if (entity.data?.adult == false) {
                // The loading dialog is hidden while the prompt is up; ContinuePayAction shows the
                // same instance again before it resumes.
                loading.dismiss()

                // 显示Dialog
                val messageDialog = MessageRemarkDialog(action.payDialog.hostContext)
                messageDialog.setTitleText(LocaleManager.getText("comm_dialog_title_tip"))
                // A missing message gives an empty body.
                messageDialog.setMessage(entity?.data?.msg ?: "")
                // Because the dialog is not cancelable, the user leaves it only through the back
                // or continue button.
                messageDialog.setCancelable(false)
                messageDialog.setCancelVisible(true)
                messageDialog.setCancelText(LocaleManager.getText("common_back"))
                messageDialog.setConfirmText(LocaleManager.getText("pay_continue_pay"))
                messageDialog.setConfirmListener(ContinuePayAction(this, entity))
                messageDialog.show()
            } else {
                action.payDialog.notifyWalletChanged(loading)
            }

        }

        /**
         * Runs when the user confirms; it resumes payment with the consumer's loading dialog.
         */
        class ContinuePayAction(private val consumer:AdultInfoConsumer<*>, private val entity: BaseEntity<AdultInfo>) : () -> Unit {

            override fun invoke() {
                consumer.loading.show()
                consumer.action.payDialog.notifyWalletChanged(consumer.loading)

            }
        }
    }

    /**
     * Any error code and message still lead to payment, so a failed adult-info lookup does not
     * block the purchase.
     */
    class LoginErrorHandler(private val action: PayClickAction, private val loading:LoadingDialog) : (Int, String) -> Unit {

        override fun invoke(code: Int, msg: String) {
            action.payDialog.notifyWalletChanged(loading)
        }
    }
}

internal class FastChannelTooltip(private val payDialog: PayDialog) : () -> Unit {

    override fun invoke() {
        // A tap while the popup is showing only closes it, so the row works as a toggle.
        if (payDialog.playCardPopup?.isShowing == true) {
            payDialog.playCardPopup?.dismiss()
            return
        }

        // The row stays selected while the tooltip is open; EnqueueSpeedUpDismissListener clears
        // the selection.
        payDialog.findViewById<LinearLayout>(pay2.Resources.Ids.llPayDialogPrivilegeEnqueueSpeedUp).isSelected = true
        // Tab 0 uses the play card fast channel text key, and any other tab uses the coin speed-up
        // key.
        val name = if (payDialog.selectedTab == 0) {
            LocaleManager.getText("goods_page_playcard_fast_channel_privilege_tooltip")
        } else {
            LocaleManager.getText("goods_page_mi_coin_speed_up_privilege_tooltip")
        }
        // The popup is stored on PayDialog so that the next row tap and a tap on the tooltip body
        // can find it and dismiss it.
        payDialog.playCardPopup = ArrowTipPopup.showArrowTip(payDialog.findViewById<LinearLayout>(pay2.Resources.Ids.llPayDialogPrivilegeEnqueueSpeedUp), name, false, 3, 12, 12, 12, 12, 184, 4F, 17.32F, 6F, 0.toFloat(), 4F, pay2.Resources.Colors.black_alpha_80, pay2.Resources.Colors.transparent)
        payDialog.playCardPopup?.setOnDismissListener(EnqueueSpeedUpDismissListener(this))
        // A tap on the tooltip body also closes it, and that close goes through the dismiss
        // listener.
        payDialog.playCardPopup?.contentView?.let { it: View ->
            setClickAction(it, DismissEnqueueTooltipAction(this))
        }

    }


    private class EnqueueSpeedUpDismissListener(private val tooltip: FastChannelTooltip) : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            tooltip.payDialog.findViewById<LinearLayout>(pay2.Resources.Ids.llPayDialogPrivilegeEnqueueSpeedUp).isSelected = false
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
     * This follows the same toggle pattern as FastChannelTooltip but uses coinPopup and the
     * first-day-free row with fixed text.
     */
    override fun invoke() {
        if (payDialog.coinPopup?.isShowing == true) {
            payDialog.coinPopup?.dismiss()
            return
        }

        // The row stays selected until DismissListener resets it.
        payDialog.findViewById<LinearLayout>(pay2.Resources.Ids.llPayDialogPrivilegeFirstDayFree).isSelected = true
        // Storing the popup in coinPopup lets the guard above close it on the next tap.
        payDialog.coinPopup = ArrowTipPopup.showArrowTip(payDialog.findViewById<LinearLayout>(pay2.Resources.Ids.llPayDialogPrivilegeFirstDayFree), LocaleManager.getText("goods_page_playcard_privilege_first_day_free_tooltip"), false, 3, 12, 12, 12, 12, 184, 4F, 17.32F, 6F, 0.toFloat(), 4F, pay2.Resources.Colors.black_alpha_80, pay2.Resources.Colors.transparent)
        payDialog.coinPopup?.setOnDismissListener(DismissListener(this))
        payDialog.coinPopup?.contentView?.let { it: View ->
            setClickAction(it, ContentClickDismiss(this))
        }

    }

    /**
     * Resets the row for every kind of dismissal, whether from the row, the body or outside the
     * popup.
     */
    private class DismissListener(private val tooltip: FirstDayFreeTooltip) : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            tooltip.payDialog.findViewById<LinearLayout>(pay2.Resources.Ids.llPayDialogPrivilegeFirstDayFree).isSelected = false
        }
    }

    private class ContentClickDismiss(private val tooltip: FirstDayFreeTooltip) : () -> Unit {
        override fun invoke() {
            // The isShowing check skips dismiss when the popup is already closed.
            if (tooltip.payDialog.coinPopup?.isShowing == true) {
                tooltip.payDialog.coinPopup?.dismiss()
            }
        }
    }
}
