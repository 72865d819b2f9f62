/*
 * Runs after a successful payment to report the result. For game goods, it can first show a
 * blocking notice. When the host is not MainActivity and the good type is in the configured list,
 * a non-cancelable confirm dialog reports success only through PaySuccessConfirmListener;
 * otherwise success is reported at once. Coin and play-card orders then also set the holder's pay
 * type and post paySuccess.
 */
package pay.dialog

import app.config.BaseActivity
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.interfaces.pay.PayResult
import com.landaren.zennorio.interfaces.pay.http.entity.GoodItemType
import paystatus.PayStatus
import app.tools.JsonUtils
import widget.ConfirmDialog
import i18n.StringResource

class PaySuccessHolderBlock(private val paymentDialog: PaymentDialog) : (() -> Unit) {
    override fun invoke() {
        // A host that is not a BaseActivity yields an empty name, which counts as not
        // MainActivity.
        val activityName = (paymentDialog.activity as? BaseActivity)?.activityName ?: ""

        // 判断是否需要显示游戏商品支付完成弹窗
        if ((paymentDialog.orderItem?.isGameGoods == true) && activityName != "MainActivity") {
            // The good types that need the notice are read as a JSON string list from Box under
            // popup_dialog_after_pay_item_type.
            val goodItemTypes = JsonUtils.fromJsonList(
                Box.getString(
                    "popup_dialog_after_pay_item_type",
                    ""
                ),
                String::class.java
            )
            val currentGoodType = paymentDialog.orderItem?.goodType ?: ""
            val shouldShowConfirm = goodItemTypes.contains(currentGoodType)

            if (shouldShowConfirm) {
                val confirmDialog = ConfirmDialog(paymentDialog.activity)
                confirmDialog.setShowTitle(true)
                confirmDialog.setShowClose(false)
                confirmDialog.title = StringResource.getString("goods_game_page_pay_finished_tips_dialog_title")
                confirmDialog.setMessage(paymentDialog.orderItem?.gameGoodsPayFinishTips ?: "")
                confirmDialog.setCancelable(false)
                confirmDialog.setConfirmText(StringResource.getString("common_i_know"))
                // 设置确认按钮监听器，确认后回调支付成功状态
                confirmDialog.setOnConfirmListener(PaySuccessConfirmListener(paymentDialog))
                // It is added to paymentDialog.dialogs before showing, so the payment dialog keeps
                // a reference to it.
                paymentDialog.dialogs.add(confirmDialog)
                confirmDialog.show()
            } else {
                // 标记已支付状态为true
                PayStatus.setPaid(true)
                val payResult = PayResult().apply { code = 0 }
                paymentDialog.payHolder.payResultCallback.invoke(payResult)
            }
        } else {
            // 标记已支付状态为true
            if (paymentDialog.orderItem?.isGameGoods == true) {
                PayStatus.setPaid(true)
            }
            val payResult = PayResult().apply { code = 0 }
            paymentDialog.payHolder.payResultCallback.invoke(payResult)
        }
        // 根据商品类型设置支付类型
        val goodType = paymentDialog.orderItem?.goodType
        // This runs right after show() returns, not from the confirm listener, so the pay type and
        // paySuccess are set while the notice may still be open. For example, a coin order sets
        // pay type 2, and other types set nothing.
        when (goodType) {
            GoodItemType.ITEM_TYPE_PLAY_CARD.name -> paymentDialog.payHolder.setPayType(1)
            GoodItemType.ITEM_TYPE_COIN.name -> paymentDialog.payHolder.setPayType(2)
        }
        if (paymentDialog.orderItem?.goodType in listOf(
                GoodItemType.ITEM_TYPE_COIN.name,
                GoodItemType.ITEM_TYPE_PLAY_CARD.name
            )
        ) {
            paymentDialog.payViewModel.paySuccess.postValue(true)
        }
    }
}
