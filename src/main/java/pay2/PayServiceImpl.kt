/*
 * Runs the payment flow in steps. It shows a loading dialog, waits for wallet data, loads goods
 * priced with the wallet's coin exchange rate, and then opens PayDialog or reports failure. Each
 * step uses a LiveData observer that removes itself on its first value, so one call reacts only
 * once per step. The PayViewModel is scoped to the activity, so its state is shared by every call
 * made from that activity. The loading dialog is closed when the wallet value is null or when the
 * goods list arrives.
 */
package pay2

import android.content.Context
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.dialog2.LoadingDialog
import app.h5log.H5LogReporter
import app.language.LocaleManager
import app.pay.PayViewModel
import app.pay.WalletRepository
import app.util4.AppUtils
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.commonlib.manager.AlertSerial
import com.landaren.zennorio.commonlib.manager.PayStep
import com.landaren.zennorio.interfaces.pay.PayResult
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.interfaces.pay.http.entity.PayItemBean
import com.landaren.zennorio.track.TrackPlayerRecharge.Source
import io.reactivex.Observable
import service.ImplementedBy

@ImplementedBy(PayService::class)
class PayServiceImpl : PayService {

    override fun pay(context: Context, callback: (PayResult) -> Unit, dialogOnTouch: (MotionEvent) -> Unit, dialogDismiss: () -> Unit, costMethod: Int, source: Source) {
        // Contexts that are not an AppCompatActivity return silently here, while PayDialog throws
        // for them.
        if (context !is AppCompatActivity) {
            return
        }

        val dialog = LoadingDialog(context)
        dialog.show()

        // The cast always holds because AppCompatActivity extends FragmentActivity; the ViewModel
        // is reused across calls from the same activity.
        val payViewModel = ViewModelProviders.of(context as FragmentActivity).get(PayViewModel::class.java)
        payViewModel.setActivity(context)
        //默认支付方式重置
        payViewModel.setLastSelectedPlayCardId("")
        payViewModel.setLastSelectedCoinId("")

        //拿到云币的汇率
        payViewModel.getWalletData().observe(context, object : Observer<WalletInfo> {
            override fun onChanged(result: WalletInfo?) {
                // Removed first so only the first wallet value is handled; otherwise each later
                // update would load goods again and add another goods observer.
                payViewModel.getWalletData().removeObserver(this)
                if (result == null) {
                    dialog.dismiss()
                    return
                }

                // The exchange rate falls back to 10 when coin or its exchange is null, so a
                // wallet with no coin leads to loadPayItems(10).
                showAfterWallet(context, payViewModel, callback, dialogOnTouch, dialogDismiss, costMethod, dialog, source, result.coin?.exchange ?: 10)
                payViewModel.loadQueueNews()
            }
        })
        payViewModel.reloadGoodsDefault()
    }

    private fun showAfterWallet(context: Context, payViewModel: PayViewModel, callback: (PayResult) -> Unit, dialogOnTouch: (MotionEvent) -> Unit, dialogDismiss: () -> Unit, costMethod: Int, dialog: LoadingDialog, source: Source, exchange: Int) {
        // The check is repeated so the context smart-casts to a LifecycleOwner for observe.
        if (context !is AppCompatActivity) {
            return
        }

        // The goods observer is registered before loadPayItems requests items for the given
        // exchange rate.
        payViewModel.getGoodsData().observe(context, PlayCardCheckObserver(payViewModel, dialog, context, callback, dialogOnTouch, dialogDismiss, costMethod, source))
        payViewModel.loadPayItems(exchange)
    }

    override fun getWalletInfo(costMethod: Int): Observable<BaseEntity<WalletInfo>> {
        return WalletRepository().fetchWallet(costMethod)
    }

    class PlayCardCheckObserver(private val payViewModel: PayViewModel, private val dialog: LoadingDialog, private val context: Context, private val callback: (PayResult) -> Unit, private val dialogOnTouch: (MotionEvent) -> Unit, private val dialogDismiss: () -> Unit, private val costMethod: Int, private val source: Source) : Observer<List<PayItemBean>> {

        override fun onChanged(list: List<PayItemBean>?) {
            // One-shot: detaches, then dismisses the loading dialog whatever the outcome.
            payViewModel.getGoodsData().removeObserver(this)
            dialog.dismiss()
            // Fails on a null or empty list, or when the play-card function is shielded and every
            // item is a play card. For example, [playCard, playCard] with shielding fails, while
            // [playCard, coin] opens the dialog.
            if (list.isNullOrEmpty() || (CloudConfig.isFunctionShielded(context, "cg.key_function_play_card") && isAllPlayCard(list))) {
                H5LogReporter.getInstance().reportPay(
                        mutableMapOf(), PayStep.FLOAT_PULL_GOODS_FAILED
                )
                AppUtils.showToast(LocaleManager.getText("get_product_failed"))
                H5LogReporter.getInstance().reportAlert(
                        AlertSerial.CLOUD_GAME_PAY_ERROR, "云游戏支付失败", 1
                )
            } else {
                // A new PayDialog is created for each successful goods load.
                PayDialog().show2(context, payViewModel, callback, dialogOnTouch, dialogDismiss, costMethod, source)
            }
        }

        /**
         * Returns false at the first item that is not a play card. Only non-empty lists reach
         * this, because isNullOrEmpty short-circuits first.
         */
        private fun isAllPlayCard(list: List<PayItemBean>): Boolean {
            list.forEach {
                if (!it.isPlayCard()) {
                    return@isAllPlayCard false
                }
            }
            return true
        }
    }
}
