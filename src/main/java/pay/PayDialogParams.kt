package pay

import androidx.appcompat.app.AppCompatDialog
import com.landaren.zennorio.interfaces.pay.http.entity.GameGoodItem
import com.landaren.zennorio.interfaces.pay.http.entity.PayItemBean
import app.dialog2.LoadingDialog

/**
 *
 * 封装支付窗口的参数:
 * [goodItem]:商品item
 * [payItem]:支付item
 * [loading]:父界面的loading
 * [showDesDialogBlock]:实现显示父页面的商品详情信息
 * [needAddToNoticeDialogBlock]:多窗口需要用到的消息管理转入.
 */
class PayDialogParams constructor(
    var goodItem: GameGoodItem? = null,
    var payItem: PayItemBean? = null,
    val loading: LoadingDialog,
    val showDesDialogBlock: (title: String, desc: CharSequence, price: Int) -> Unit = { _, _, _ -> },
    val needAddToNoticeDialogBlock: (dialog: AppCompatDialog) -> Unit
)
