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
import xe.g_2
import java.util.LinkedHashMap

@Suppress("SMB.KT.EXTENSION")
class PayDialog (
    layoutResId: Int,
){

    /**
     * 监听到客户端支付结果
     */
    private class PayResultObserver(private val payDialog: PayDialog) : Observer<PayResult2> {
        override fun onChanged(payResult: PayResult2) {
            Logger.debug("clientPayResultData:${payResult.type},${payDialog}")
            // The loading-hidden step is reported before the result step for every result type,
            // including ignored ones.
            H5LogReporter.getInstance().reportPay(LinkedHashMap(), PayStep.FLOAT_HIDE_PAY_LOADING)
            H5LogReporter.getInstance().reportPay(LinkedHashMap(), PayStep.FLOAT_CLIENT_PAY_RESULT, "type is ${payResult.type.type},orderNo is ${payResult.orderNo}")
            // Result types other than SUCCESS, FAILED and ACCOUNT_ERROR are ignored.
            when(payResult.type) {
                Type.SUCCESS -> {
                    // With no selected item this is false, so event_002 is reported.
                    fun isPlayCard(): Boolean = payDialog.getSelectedItem()?.isPlayCard() == true
                    if (isPlayCard()) {
                        MHYCombo.attributionModule()?.reportAttribution("event_001", emptyMap())
                        EventTracker.track("event_001", null)
                    } else {
                        MHYCombo.attributionModule()?.reportAttribution("event_002", emptyMap())
                        EventTracker.track("event_002", null)
                    }
                    // With no selected item, currency and revenue become the text "null".
                    MHYCombo.attributionModule()?.reportAttribution(
                        "event_003", mapOf(
                            "aid" to LoginManager2.getUserId(),
                            "af_currency" to "${payDialog.getSelectedItem()?.getCurrency()}",
                            "af_revenue" to "${payDialog.getSelectedItem()?.getAmount()}",
                        )
                    )
                    EventTracker.track("event_003", Bundle().apply {
                        putString("currency", "${payDialog.getSelectedItem()?.getCurrency()}")
                        putString("value", "${payDialog.getSelectedItem()?.getAmount()}")
                    })
                    // Tab 0 is stored as 0 and every other tab as 1.
                    SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_PAY).putInt("last_pay_goods_type", if (payDialog.getSelectedTab() == 0) 0 else 1)
                    // The caller gets code 0 before this dialog closes. The success notice is then
                    // opened on the activity returned by getActivity().
                    payDialog.getPayHolder().callback.invoke(PayResult().also { it.code = 0 })
                    payDialog.dismiss()
                    // lateinit lets the onConfirm lambda refer to the dialog that holds it, so
                    // confirming can dismiss it.
                    lateinit var dialog: ImageNoticeDialog
                    dialog = ImageNoticeDialog(
                        payDialog.getActivity(),
                        Resources2.drawables.img_pay_success,
                        LocaleManager.getText("pay_success"),
                        LocaleManager.getText("pay_success_desc"),
                        LocaleManager.getText("continue_game"),
                        false
                    )
                    // paySuccessEvent is posted only after the user confirms the success notice,
                    // not when the result arrives.
                    dialog.onConfirm = {
                        dialog.dismiss()
                        payDialog.getPayViewModel().paySuccessEvent.postValue(true)
                    }
                    dialog.show()
                }
                Type.FAILED -> {
                    H5LogReporter.getInstance().reportAlert(
                        alertCode = AlertSerial.CLOUD_GAME_PAY_ERROR,
                        alertMsg = "云游戏支付失败",
                        level = 2
                    )
                    lateinit var dialog: ImageNoticeDialog
                    dialog = ImageNoticeDialog(
                        payDialog.getPayViewModel().hostActivity,
                        Resources2.drawables.img_pay_fail,
                        LocaleManager.getText("pay_failed"),
                        LocaleManager.getText("pay_failed_desc"),
                        LocaleManager.getText("retry")
                    )
                    // Retry starts the payment again through onPayClicked().
                    dialog.onConfirm = {
                        dialog.dismiss()
                        payDialog.onPayClicked()
                    }
                    dialog.show()
                }
                Type.ACCOUNT_ERROR -> {
                    lateinit var dialog: ImageNoticeDialog
                    // A null message shows an empty description.
                    dialog = ImageNoticeDialog(
                        payDialog.getActivity(),
                        Resources2.drawables.img_pay_fail,
                        LocaleManager.getText("pay_failed"),
                        payResult.message ?: "",
                        LocaleManager.getText("ok"),
                        false
                    )
                    // After an account error, confirming logs the user out without a further
                    // prompt.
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
    ) : g_2<BaseEntity<WalletInfo>> {
        override fun accept(entity: BaseEntity<WalletInfo>) {
            // A missing wallet or coin entry reads as 0 for both values, so 0 >= 0 holds and a
            // coin-tab payment is refused. For example, coinNum 0 and coinLimit 0 block it, while
            // coinNum 50 and coinLimit 100 let it through.
            val coinNum = entity.data?.coin?.coinNum ?: 0L
            val coinLimit = entity.data?.coin?.coinLimit ?: 0L
            // 如果当前账户币持有数已经超过或等于上限，且当前需要支付的是币类商品，则提示当前用户的币已经达上限，无法充值
            if (payDialog.getSelectedTab() == 1
                && coinNum >= coinLimit)
            {
                // The loading dialog is dismissed on every exit: this limit branch, the oversea
                // branch, the pay-way result and the request failure.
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
                payDialog.onPayClicked()
                return
            }
            // 不跳过，需要检查支付列表
            AppUtils.applySchedulers(
                payDialog.getPayViewModel().getPayModel().checkPayWay()
            ).E5(
                g_2<BaseEntity<CheckPayWayEntity>> {
                    loadingDialog.dismiss()
                    val payWays = it.data?.payWays
                    // Only a null list shows the toast. An empty list still opens the selection
                    // dialog.
                    if (payWays != null) {
                        PaySelectDialog(
                            payDialog.getPayViewModel(),
                            payWays,
                            payDialog.getSelectedItem()!!,
                            payDialog.getPayHolder(),
                            payDialog.getDialogOnTouch(),
                            payDialog.getSelectedTab() == 0
                        ).show()
                    } else {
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
         * The error code and message are ignored. Only the loading dialog is closed.
         */
        override fun invoke(p1: Int, p2: String) {
            loadingDialog.dismiss()
        }

    }

    /**
     * 切换"无限时长"特权的提示气泡：已显示则关闭，否则显示
     */
    private class UnlimitedTimeTooltipShower(private val payDialog: PayDialog) : () -> Unit {
        override fun invoke() {
            // A second tap while the bubble is showing only closes it and does not reopen it.
            if(payDialog.getPayTipPopup()?.isShowing == true) {
                payDialog.getPayTipPopup()?.dismiss()
                return
            }
            // The row stays selected while the bubble is shown. The dismiss listener below clears
            // it.
            payDialog.findViewById<LinearLayout>(Resources2.ids.llPayDialogPrivilegeUnlimitedTime).isSelected =
                true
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
            payDialog.getPayTipPopup()?.setOnDismissListener {
                payDialog.findViewById<LinearLayout>(Resources2.ids.llPayDialogPrivilegeUnlimitedTime).isSelected =
                    false
            }
            // Tapping the bubble itself also closes it.
            payDialog.getPayTipPopup()?.contentView?.let { view ->
                view.addOnAppDebouncedClick{
                    if(payDialog.getPayTipPopup()?.isShowing == true) {
                        payDialog.getPayTipPopup()?.dismiss()
                    }
                }
            }
        }
    }

    private class FastChannelTooltip {
        class EnqueueSpeedUpDismissListener(private val payDialog: PayDialog) : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // Clears the row's selected state whenever the speed-up popup closes, however it
                // was closed.
                payDialog.findViewById<LinearLayout>(Resources2.ids.llPayDialogPrivilegeEnqueueSpeedUp).isSelected =
                    false
            }
        }
        class DismissEnqueueTooltipAction(private val payDialog: PayDialog) : () -> Unit {
            override fun invoke() {
                // Does nothing when the popup is absent or already hidden.
                if(payDialog.getPlayCardPopup()?.isShowing == true) {
                    payDialog.getPlayCardPopup()?.dismiss()
                }
            }
        }
    }
}
