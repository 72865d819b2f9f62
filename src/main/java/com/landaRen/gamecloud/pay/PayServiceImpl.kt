/*
 * Implements the payment service. pay opens a loading dialog and waits for the wallet from the
 * activity-scoped PayViewModel. It then loads the goods, priced with the wallet's coin exchange
 * rate, and shows the pay dialog only if purchasable goods remain. Each step observes a LiveData
 * and removes its observer on the first value, so control passes from wallet to goods to either
 * the dialog or a failure report. The loading dialog is shared by both steps and is dismissed on a
 * null wallet or when goods arrive. Every method first checks the hot-fix director and, when
 * redirected, hands its arguments to the dispatched call and returns.
 */
package com.landaren.gamecloud.pay

import app.payment.PayRepository
import app.pay.WalletRepository
import app.pay.PayViewModel
import app.log.Logger
import app.language.LocaleManager
import app.page.lifecycle.disposeOnDestroyByContext
import app.h5log.H5LogReporter
import app.dialog2.LoadingDialog
import io.reactivex.Observable
import pay.ui.PayCommonManager
import pay.ui.PayDialogHelper
import android.content.Context
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.commonlib.manager.AlertSerial
import com.landaren.zennorio.commonlib.manager.PayStep
import app.util4.AppUtils.getApplication
import app.util4.AppUtils
import app.util4.AppUtils.showToast
import app.error.ApiException
import com.landaren.zennorio.interfaces.pay.http.entity.PayItemBean
import retrofit2.Response
import service.ImplementedBy
import com.landaren.zennorio.interfaces.pay.PayResult
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.interfaces.pay.http.entity.GoodItemType
import com.landaren.zennorio.interfaces.pay.http.entity.PayGoodsBean
import com.landaren.zennorio.track.TrackPlayerRecharge
import com.landaren.gamecloud.torvinor.LoginStatusErrorConsumer
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Registered as the PayService implementation (META-INF/services), which ServiceRegistry and
 * ServiceLoader.getPayService ("/PayService/pay") look up by type instead of referring to this
 * class directly.
 */
@ImplementedBy(PayService::class)
class PayServiceImpl : PayService {

    companion object {
        // 热修复运行时的重定向入口
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Requires an AppCompatActivity; any other context makes the call a no-op that never invokes
     * callback. The callback and both dialog handlers are passed through to the pay dialog
     * unchanged.
     */
    @Suppress("UNCHECKED_CAST")
    override fun pay(
        context: Context,
        callback: (PayResult) -> Unit,
        dialogOnTouch: (MotionEvent) -> Unit,
        dialogDismiss: (Int) -> Unit,
        source: TrackPlayerRecharge.Source,
    ) {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-7e4510fa", 0)) {
            runtimeDirector.invocationDispatch(
                "-7e4510fa",
                0,
                this,
                context,
                callback,
                dialogOnTouch,
                dialogDismiss,
                source
            )
            return
        }
        // 只能使用 activity 上下文
        if (context !is AppCompatActivity) {
            return
        }
        val showLoadingView =
            LoadingDialog(context)
        showLoadingView.show()
        // A ViewModelProvider scoped to the activity returns the same PayViewModel for repeated
        // pay calls in that activity, so state from earlier purchases carries over unless it is
        // cleared below.
        val viewModel = ViewModelProvider(context).get(PayViewModel::class.java)
        viewModel.activity = context
        // Clear the play card and coin choices a previous purchase may have left in the shared
        // view model.
        viewModel.lastSelectedPlayCardId = ""
        viewModel.lastSelectedCoinId = ""
        // The observer is registered before fetchWalletInfo so the fetched wallet reaches it. It
        // removes itself on the first value, so later wallet updates do not trigger another goods
        // load.
        viewModel.walletData.observe(context, object : Observer<WalletInfo?> {
            override fun onChanged(walletInfo: WalletInfo?) {
                val runtimeDirector: RuntimeDirector? = m__m
                if (runtimeDirector != null && runtimeDirector.isRedirect("40b7b417", 0)) {
                    runtimeDirector.invocationDispatch("40b7b417", 0, this, walletInfo)
                    return
                }
                viewModel.walletData.removeObserver(this)
                // A null wallet ends the flow: the loading dialog closes and callback is never
                // called.
                if (walletInfo == null) {
                    showLoadingView.dismiss()
                    return
                }
                // The exchange rate falls back to 10 when the wallet has no coin or the coin has
                // no exchange; for example, a coin with a null exchange loads items with 10.
                fetchGoods(
                    context,
                    viewModel,
                    callback,
                    dialogOnTouch,
                    dialogDismiss,
                    showLoadingView,
                    source,
                    walletInfo.coin?.exchange ?: 10
                )
            }

        })
        viewModel.fetchWalletInfo()
        Logger.log("fetchStorePage: PayServiceImpl call")
        PayCommonManager.fetchStorePage(viewModel)
    }

    /**
     * Waits for the goods list from loadPayItems, then either opens the pay dialog or reports and
     * toasts the failure. In both cases it dismisses the loading dialog handed over from pay.
     */
    private fun fetchGoods(
        context: Context,
        viewModel: PayViewModel,
        callback: (PayResult) -> Unit,
        dialogOnTouch: (MotionEvent) -> Unit,
        dialogDismiss: (Int) -> Unit,
        showLoadingView: LoadingDialog,
        source: TrackPlayerRecharge.Source,
        exchange: Int
    ) {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-7e4510fa", 2)) {
            runtimeDirector.invocationDispatch(
                "-7e4510fa",
                2,
                this,
                context,
                viewModel,
                callback,
                dialogOnTouch,
                dialogDismiss,
                showLoadingView,
                source,
                exchange
            )
            return
        }
        // The observer needs a lifecycle owner; pay already passes an activity, so the cast
        // succeeds on that path.
        val owner = context as? AppCompatActivity ?: return
        viewModel.goodsData.observe(owner, object : Observer<List<PayItemBean>?> {
            override fun onChanged(goods: List<PayItemBean>?) {
                // The view model posts the goods as one list: it is the pay item list of the bean.
                val payGoodsBean = goods?.let { PayGoodsBean().apply { payItemBeanList = it } }
                val runtimeDirector: RuntimeDirector? = m__m
                if (runtimeDirector != null && runtimeDirector.isRedirect("-4d460d9", 0)) {
                    runtimeDirector.invocationDispatch("-4d460d9", 0, this, goods)
                    return
                }
                // Removing the observer first limits this handler to a single run, even if the
                // view model posts the goods again.
                viewModel.goodsData.removeObserver(this)
                showLoadingView.dismiss()
                // Decides whether purchasable goods exist. It returns false when there is no bean
                // or both lists are empty. When there are no game goods and the play card function
                // is shielded, it returns true only if some pay item is not a play card. Example:
                // two play cards with the shield on give false, so the failure branch runs.
                val findGoods =
                    fun(): Boolean {
                        // 有可购买的商品时才开始支付流程
                        if (payGoodsBean == null) {
                            return false
                        }
                        if (payGoodsBean.payItemBeanList.isNullOrEmpty() && payGoodsBean.gameGoodsItemList.isNullOrEmpty()) {
                            return false
                        }
                        if (payGoodsBean.gameGoodsItemList.isNullOrEmpty() &&
                            CloudConfig.isFunctionShielded(context, "cg.key_function_play_card")
                        ) {
                            val payItemBeanList = payGoodsBean.payItemBeanList ?: return true
                            if (payItemBeanList.isEmpty()) {
                                return false
                            }
                            // 全部都是畅玩卡时不开始支付流程
                            for (item in payItemBeanList) {
                                if (item.goodType != GoodItemType.ITEM_TYPE_PLAY_CARD.name) {
                                    return true
                                }
                            }
                            return false
                        }
                        return true
                    }()
                if (findGoods) {
                    PayDialogHelper().showPayDialog(
                        context,
                        viewModel,
                        callback,
                        dialogOnTouch,
                        dialogDismiss,
                        source
                    )
                } else {
                    // The failure path reports the pull-goods step and an alert and shows a
                    // localized toast; callback is not invoked.
                    H5LogReporter.getInstance().reportPay(
                        mutableMapOf(),
                        PayStep.FLOAT_PULL_GOODS_FAILED)
                    showToast(
                        LocaleManager.getText("get_product_failed")
                    )
                    H5LogReporter.getInstance().reportAlert(
                        AlertSerial.CLOUD_GAME_PAY_ERROR,
                        "云游戏支付失败", 1)
                }
            }
        })
        // Loading starts only after the observer above is registered, using the exchange rate
        // chosen in pay.
        viewModel.loadPayItems(exchange)
    }

    /**
     * Runs only the interface's default init unless redirected.
     */
    override fun init(context: Context?) {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-7e4510fa", 5)) {
            runtimeDirector.invocationDispatch("-7e4510fa", 5, this, context)
            return
        }
        super.init(context)
    }

    /**
     * Fetches the store page without a view model, unlike the call inside pay.
     */
    override fun fetchStorePage() {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-7e4510fa", 4)) {
            runtimeDirector.invocationDispatch("-7e4510fa", 4, this)
            return
        }
        PayCommonManager.fetchStorePage()
    }

    /**
     * Returns the repository's wallet observable without subscribing; a redirected result is cast
     * to the same type.
     */
    override fun getWalletInfo(
        page: Int,
        size: Int
    ): Observable<BaseEntity<WalletInfo>> {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-7e4510fa", 1)) {
            return runtimeDirector.invocationDispatch(
                "-7e4510fa",
                1,
                this,
                page,
                size
            ) as Observable<BaseEntity<WalletInfo>>
        }
        // A new repository is created on every call. The wallet is fetched for the cost method
        // passed as page.
        val payRepository = WalletRepository()
        return payRepository.fetchWallet(page)
    }

    /**
     * Sends a create-order request with fixed literal arguments and logs results through
     * CreateOrderLogger and failures through PayErrorLogger. A non-activity context returns before
     * any request is made.
     */
    override fun payDebugCreateOrder(context: Context) {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-7e4510fa", 3)) {
            runtimeDirector.invocationDispatch("-7e4510fa", 3, this, context)
            return
        }
        // 只能使用 activity 上下文
        if (context !is AppCompatActivity) {
            return
        }
        val viewModel = ViewModelProvider(context).get(PayViewModel::class.java)
        viewModel.activity = context
        // Each created order is wrapped in Response.success so it matches the Response type that
        // CreateOrderLogger takes.
        var observable = PayRepository().createOrder(
            getApplication(),
            -1,
            "",
            false,
            100,
            "123",
            "123",
            "123",
            "",
            "",
            "CNY",
            ""
        ).map { Response.success(it) }
        observable = AppUtils.applySchedulers(observable)
        // Errors go through LoginStatusErrorConsumer, which hands a code and message to the
        // lambda; these are rewrapped as an ApiException for PayErrorLogger.
        val disposable = observable.subscribe(
            { CreateOrderLogger(it) }, LoginStatusErrorConsumer(false) { code, msg ->
                PayErrorLogger(code, msg, ApiException(code, msg))
            }
        )
        // Disposal of the subscription is tied to the application context rather than to the
        // activity.
        disposable.disposeOnDestroyByContext(getApplication())
    }

}
