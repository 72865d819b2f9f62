/*
 * Drives a payment screen: it loads queue news, the wallet and the sellable goods from the server,
 * filters the goods by tab, creates orders and then polls their status. Each request runs through
 * AppUtils.applySchedulers, and its disposable is handed to disposeOnDestroy with the activity;
 * results reach the screen only as StickyLiveData posts. The activity field must be set before any
 * load, order or polling method runs, since every subscription and dialog uses it. Goods go from
 * loadPayItems into the cached goods list, which filterGoods then splits and sorts. A created
 * order passes through OrderCallback to the platform payment, and startOrderCheck re-posts
 * checkOrderRunnable on the main handler until the order succeeds or the 30-second window ends.
 */
package app.pay

import app.h5log.LoginManager2
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import net.garrobex.QueueNewsApi
import com.landaren.zennorio.commonlib.bean.QueueNewsReqBody
import com.landaren.zennorio.commonlib.bean.QueueNewsRow
import com.landaren.zennorio.commonlib.bean.StorePage
import com.landaren.zennorio.commonlib.bean.QueueNewsType
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.commonlib.http.entity.CardInfo
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.interfaces.CloudProductListCallback
import com.landaren.zennorio.interfaces.ComboCompact
import com.landaren.zennorio.interfaces.SdkPayCallback
import com.landaren.zennorio.interfaces.pay.http.entity.CheckPayWayEntity
import com.landaren.zennorio.interfaces.pay.http.entity.CreateOrderEntity
import com.landaren.zennorio.interfaces.pay.http.entity.CreateOrderItemBean
import com.landaren.zennorio.interfaces.pay.http.entity.GoodItemList
import com.landaren.zennorio.interfaces.pay.http.entity.PayItemBean
import com.landaren.zennorio.interfaces.pay.http.entity.TierEntity
import com.landaren.combo.MHYCombo
import com.landaren.gamecloud.torvinor.LoginStatusErrorConsumer
import com.landaren.gamecloud.pay.module.Type
import app.build.BuildConfig
import app.language.LocaleManager
import app.page.lifecycle.disposeOnDestroy
import maintenance.MaintenanceDialog
import network.RetrofitClient
import app.pay2.PayNoticeDialog
import app.payment.PayRepository
import service.registry.ServiceRegistry
import app.util4.AppUtils
import app.util4.StickyLiveData
import app.util4.AppUtils.mainHandler
import io.reactivex.functions.Consumer
import java.io.Serializable

/**
 * View model of the pay page: goods, wallet, queue news, order creation and order polling.
 */
class PayViewModel : ViewModel(), Serializable {

    companion object {
        /**
         * Delay in milliseconds between two order status checks while polling.
         */
        const val pollInterval = 1000L
        /**
         * Polling window in milliseconds, measured from startTime by isWithinOrderTimeout.
         */
        const val orderTimeout = 30 * 1000L
    }

    // --- Dependencies & State ---
    lateinit var activity: AppCompatActivity

    /**
     * Set by a successful fetchWalletInfo; playCard and loadPayItemsByExchange read it, so both
     * see null until the wallet has loaded.
     */
    var walletInfo: WalletInfo? = null
    /**
     * Only the domestic path sets this, and it must be stored before reloadGoods runs, since
     * reloadGoods passes this field to toItemBean.
     */
    var tiers: TierEntity? = null
    /**
     * The order that checkOrderRunnable polls; only startOrderCheck sets it.
     */
    private var orderNo: String? = null
    /**
     * Time in milliseconds when polling began; it is reset to 0 on timeout.
     */
    private var startTime: Long = 0

    // Cached data
    var goods: List<PayItemBean>? = null
    var payWays: List<CheckPayWayEntity.PayWay>? = null

    // --- Observables ---
    val payGoodsData = StickyLiveData<CreateOrderItemBean>()
    val payMybData = StickyLiveData<Long>()
    val goodsData = StickyLiveData<List<PayItemBean>>()
    val newsRows = StickyLiveData<List<QueueNewsRow>>()
    val filteredData = StickyLiveData<List<PayItemBean>>()
    val walletData = StickyLiveData<WalletInfo?>()
    val clientPayResultData = StickyLiveData<PayResult2>()
    val checkPayResultData = StickyLiveData<PayResult2?>()
    val dismissData = StickyLiveData<Boolean?>()
    // The store page PayCommonManager fetched for this dialog
    val storePageData = StickyLiveData<StorePage?>()
    // Posted once the user confirms the pay success notice
    val payFinishedData = StickyLiveData<Boolean>()

    // --- Models ---
    private val payModel = PayRepository()
    val walletModel = WalletRepository()

    // --- Selection ---
    var lastSelectedPlayCardId: String = ""
    var lastSelectedCoinId: String = ""

    // --- Poller ---
    val checkOrderRunnable = Runnable {
        // Reads orderNo when it runs rather than when it is built, so it always polls the order
        // that startOrderCheck set last, and it does nothing while orderNo is null.
        orderNo?.let { checkOrder(it) }
    }

    val playCard: CardInfo?
        get() {
            // Derived on every read, so it follows whatever walletInfo was last cached.
            return walletInfo?.playCard
        }

    /**
     * Loads the queue news rows for play card and coin products.
     */
    fun loadQueueNews() {
        // Asks for both product kinds by their enum ordinal. Rows are posted only when the list is
        // non-empty, so on empty or missing data observers keep the previous rows, and errors go
        // to a handler that does nothing.
        val disposable = AppUtils.applySchedulers(
            RetrofitClient.getOrCreate(QueueNewsApi::class.java).getQueueNewsList(
                QueueNewsReqBody(listOf(
                    QueueNewsType.PRODUCT_PLAY_CARD.ordinal,
                    QueueNewsType.PRODUCT_COIN.ordinal))
            )
        ).subscribe(
            { baseEntity ->
                baseEntity.data?.rows?.let { rows ->
                    rows.takeIf { it.isNotEmpty() }?.let {
                        newsRows.postValue(it)
                    }
                }
            },
            LoginStatusErrorConsumer { _, _ -> }
        )

        disposable.disposeOnDestroy(activity)
    }

    /**
     * Fetches the user's wallet info from the server.
     */
    fun fetchWalletInfo(highlight: Int = 0) {
        // The result is cached in walletInfo before it is posted, so code that reads the field
        // after observing walletData sees the same value.
        val disposable = walletModel.fetchWallet(highlight).subscribe(
            { result ->
                walletInfo = result.data
                walletData.postValue(result.data)
            },
            LoginStatusErrorConsumer(false) { code, message ->
                walletData.postValue(null)

                // Every failure first posts null; code -104999 then shows the maintenance dialog
                // and, from its callback, finishes the activity and exits the process on the main
                // handler, while any other code only shows the server message.
                if (code == -104999) {
                    MaintenanceDialog.checkAndShow(activity) {
                        mainHandler.post {
                            AppUtils.finishAndExitProcess(activity)
                        }
                    }
                } else {
                    AppUtils.showToast(message)
                }
            }
        )

        disposable.disposeOnDestroy(activity)
    }

    /**
     * Entry point for loading goods. Handles oversea/domestic price tier logic.
     */
    fun loadPayItems(highlight: Int) {
        // Oversea builds fetch all goods and let ProductListLoader resolve them, with highlight
        // passed as its exchange value. Other builds fetch the price tiers first and only then
        // load goods through reloadGoods; the return keeps the two paths apart.
        if (BuildConfig.isOversea) {
            val disposable = AppUtils.applySchedulers(payModel.getAllGoodItems())
                .subscribe(
                    ProductListLoader(highlight),
                    LoginStatusErrorConsumer { _, message ->
                        goodsData.postValue(null)
                    }
                )

            disposable.disposeOnDestroy(activity)
            return
        }
        val disposable = AppUtils.applySchedulers(payModel.getPriceTiers())
        .subscribe(
            { result ->
            tiers = result
            // Runs only after tiers has been assigned, which reloadGoods depends on.
            reloadGoods(highlight)
        }, LoginStatusErrorConsumer { _, message ->
            goodsData.postValue(null)
        })
        disposable.disposeOnDestroy(activity)
    }

    /**
     * Checks if the current order polling session is still within the timeout window.
     */
    private fun isWithinOrderTimeout(): Boolean {
        // Example: with startTime 1 000 and the clock at 30 999, 29 999 < 30 000 gives true; at 31
        // 000 it gives false. Once startTime is reset to 0, the elapsed value is the full epoch
        // time, so the check stays false until startOrderCheck sets a new start.
        return System.currentTimeMillis() - startTime < orderTimeout
    }

    /**
     * Reloads the goods with the wallet's coin exchange value, defaulting to 10.
     */
    fun loadPayItemsByExchange() {
        // A missing wallet or coin falls back to 10, which loadPayItems then receives as its
        // highlight value.
        val coinId = walletInfo?.coin?.exchange ?: 10
        loadPayItems(coinId)
    }

    /**
     * Stops the order status polling loop.
     */
    fun cancelOrderCheck() {
        // This only removes a check that is waiting on the handler; a request already in flight
        // can still post the runnable again when its result arrives.
        mainHandler.removeCallbacks(checkOrderRunnable)
    }

    /**
     * Checks the status of a specific order at the server side.
     */
    private fun checkOrder(orderId: String) {
        // A successful order posts SUCCESS and refreshes the wallet, which ends polling. An
        // unfinished order inside the window schedules another check after pollInterval, and one
        // past the window posts TIME_OUT. A network error is treated exactly like an unfinished
        // order.
        val disposable = AppUtils.applySchedulers(
            payModel.checkOrder(
                LoginManager2.getUserId(),
                LoginManager2.getChannelToken(),
                orderId,
                "clgm_cn"
            )
        ).subscribe(
            { result ->
                if (result.data != null) {
                    if (result.data!!.isSuccessful) {
                        checkPayResultData.postValue(PayResult2(Type.SUCCESS, orderId))
                        fetchWalletInfo()
                    } else if (isWithinOrderTimeout()) {
                        // Removing before posting keeps at most one pending check on the handler.
                        mainHandler.removeCallbacks(checkOrderRunnable)
                        mainHandler.postDelayed(checkOrderRunnable, pollInterval)
                    } else {
                        checkPayResultData.postValue(PayResult2(Type.TIME_OUT, orderId))
                        startTime = 0
                    }
                }
            },
            {
                // Failed requests keep polling within the window, so a brief network error does
                // not end the session.
                if (isWithinOrderTimeout()) {
                    mainHandler.removeCallbacks(checkOrderRunnable)
                    mainHandler.postDelayed(checkOrderRunnable, pollInterval)
                } else {
                    checkPayResultData.postValue(PayResult2(Type.TIME_OUT, orderId))
                    startTime = 0
                }
            }
        )
        disposable.disposeOnDestroy(activity)
    }

    /**
     * Starts polling for order status.
     */
    fun startOrderCheck(orderNo: String) {
        // orderNo must be set before the runnable is posted because the runnable reads it.
        // Resetting startTime gives each order its own 30-second window, and post runs the first
        // check without waiting for pollInterval.
        this.orderNo = orderNo
        startTime = System.currentTimeMillis()
        mainHandler.removeCallbacks(checkOrderRunnable)
        mainHandler.post(checkOrderRunnable)
    }

    /**
     * Creates an order on the backend and then starts the platform payment.
     */
    fun createOrder(
        payChannel: Int,
        platEventKey: String,
        openDeduceCountFlag: Boolean,
        amount: Int,
        productName: String,
        productId: String,
        productDesc: String,
        priceTier: String,
        country: String,
        currency: String,
        expend: String,
    ) {
        // Success goes to OrderCallback. Error codes 122, 115 and 135 map to ANTI_INDULGENCE,
        // ACCOUNT_ERROR and SERVER_PAY_RISK, each carrying the server message; any other code
        // shows a toast and posts FAILED with the localized create-order failure text.
        val disposable = AppUtils.applySchedulers(
            payModel.createOrder(
                activity, payChannel, platEventKey, openDeduceCountFlag, amount,
                productName, productId, productDesc, priceTier, country, currency, expend
            )
        ).subscribe(
            OrderCallback(amount, currency, productId,payChannel,openDeduceCountFlag),
            LoginStatusErrorConsumer(false) { code, message ->
                if (code == 122) {
                    clientPayResultData.postValue(PayResult2(Type.ANTI_INDULGENCE, "", message))
                } else if (code == 115) {
                    clientPayResultData.postValue(PayResult2(Type.ACCOUNT_ERROR, "", message))
                } else if (code == 135) {
                    clientPayResultData.postValue(PayResult2(Type.SERVER_PAY_RISK, "", message))
                } else {
                    AppUtils.showToast(message)
                    clientPayResultData.postValue(PayResult2(Type.FAILED, "", LocaleManager.getText("pay_create_order_failure")))
                }
            }
        )

        disposable.disposeOnDestroy(activity)
    }

    /**
     * Filters the cached goods list based on the selected tab (Play Card vs Currency).
     */
    fun filterGoods(selectedPosition: Int) {
        // Position 0 is the play card tab
        goods?.takeIf { it.isNotEmpty() }?.let { list ->
            val filtered = list.filter {
                // Tab 0 keeps only play cards; every other position keeps only items that are not
                // play cards.
                if (selectedPosition == 0) {
                    it.isPlayCard
                } else {
                    !it.isPlayCard
                }
            }.toMutableList()

            // Sort Play Cards by price
            if (selectedPosition == 0) {
                // Play cards are ordered by ascending payPrice; the other tab keeps the server
                // order.
                filtered.sortWith(PriceComparator())
            }

            // Recover previous selection if it exists in the new list
            val selectedId = if (selectedPosition == 0) {
                lastSelectedPlayCardId
            } else {
                lastSelectedCoinId
            }

            // filter keeps the same item objects, so this flag is set on the instances held in
            // goods as well.
            val selectedItem = filtered.firstOrNull { it.productData?.productId == selectedId }
            selectedItem?.isSelected = true

            // If nothing selected in current filter, default to first item
            if (filtered.firstOrNull { it.isSelected } == null) {
                // Example: if lastSelectedPlayCardId matches none of three play cards and none is
                // already flagged, the first card, which is the cheapest after sorting, becomes
                // selected.
                filtered.firstOrNull()?.isSelected = true
            }

            filteredData.postValue(filtered)
        } ?: run {
            // Reached when goods is null or empty; observers then receive null rather than an
            // empty list.
            filteredData.postValue(null)
        }
    }

    /**
     * Fetches the full product list from the API.
     */
    private fun reloadGoods(highlight: Int) {
        // Converts the server goods with the stored tiers and the highlight value. goods is cached
        // before it is posted so that filterGoods can work on it later, and a failure clears the
        // cache as well as posting null.
        val disposable = AppUtils.applySchedulers(payModel.getAllGoodItems()).subscribe(
            { result ->
                goods = result.data?.toItemBean(activity.applicationContext, tiers, highlight)?.payItemBeanList
                goodsData.postValue(goods)
            },
            LoginStatusErrorConsumer { _, message ->
                goods = null
                goodsData.postValue(null)
            }
        )
        disposable.disposeOnDestroy(activity)
    }

    /**
     * Exposes the same repository instance that this view model uses for its own requests.
     */
    fun getPayModel(): PayRepository {
        return payModel
    }

    /**
     * Handles a created order: reports it and starts the platform payment,
     * showing a notice dialog first when the order asks for one.
     */
    inner class OrderCallback(
        private val amount: Int,
        private val currencyType: String,
        private val productID: String,
        private val paymentType: Int,
        private val openDeduceCountFlag: Boolean,
    ) : Consumer<BaseEntity<CreateOrderEntity>> {
        /**
         * The order proceeds only when the server returned an encodeOrder; otherwise nothing is
         * reported or posted.
         */
        override fun accept(result: BaseEntity<CreateOrderEntity>) {
            if (result.data?.encodeOrder != null) {
                // Report order creation
                MHYCombo.attributionModule()?.reportAttribution(
                    "event_create_order",
                    mapOf(
                        "currencyAmount" to amount.toString(),
                        "currencyType" to currencyType,
                        "transactionId" to (result.data?.orderNo ?: ""),
                        "productID" to productID,
                    ),
                )

                // Wrapped in a lambda so it can run either at once or later from the notice
                // dialog's continue action. When no ComboCompact service is registered, the elvis
                // branch posts FAILED for the order.
                val platPayAction = {
                    ServiceRegistry.loadFirst(ComboCompact::class.java)?.payWithPlat(
                        activity,
                        paymentType,
                        result.data!!.encodeOrder!!,
                        openDeduceCountFlag,
                        object : SdkPayCallback {
                            override fun onUnknown(msg: String?) {
                                // Only payment type 2 marks an unknown result for a check when the
                                // payment window closes.
                                val isWindowCloseShouldCheck = paymentType == 2
                                clientPayResultData.postValue(PayResult2(Type.UNKNOWN, result.data!!.orderNo, msg,isWindowCloseShouldCheck))
                            }

                            override fun onCancel(
                                errorCode: Int,
                                errorMsg: String?
                            ) {
                                clientPayResultData.postValue(PayResult2(Type.CANCEL, result.data!!.orderNo, errorMsg))
                            }

                            override fun onWechatNotInstall() {
                                clientPayResultData.postValue(PayResult2(Type.NOT_INSTALL_WECHAT, result.data!!.orderNo, ""))
                            }

                            override fun onFailed(errorCode: Int, errorMsg: String?) {
                                clientPayResultData.postValue(PayResult2(Type.FAILED, result.data!!.orderNo, errorMsg))
                            }

                            override fun onSuccess(
                                payChannel: Int,
                                orderId: String?,
                                channelData: Map<String, Any?>?
                            ) {
                                // Report payment success in attribution module
                                MHYCombo.attributionModule()?.reportAttribution(
                                    "event_pay_success",
                                    mapOf(
                                        "currencyAmount" to amount.toString(),
                                        "currencyType" to currencyType,
                                        "transactionId" to (orderId ?: ""),
                                        "paymentType" to when (payChannel) {
                                            // Maps the SDK pay channel number to the label sent
                                            // with the attribution event; any other number is
                                            // reported as unknown.
                                            1 -> "Alipay"
                                            2 -> "Wechat"
                                            3 -> "Huabei"
                                            else -> "unknown"
                                        }
                                    )
                                )

                                // The posted result carries the backend order number plus the
                                // order id that the payment SDK returned.
                                clientPayResultData.postValue(PayResult2(Type.SUCCESS, result.data!!.orderNo, orderId))
                            }
                        }
                    ) ?: run {
                        clientPayResultData.postValue(PayResult2(Type.FAILED, result.data!!.orderNo, "内部错误"))
                    }
                }

                // A positive noticeAmount shows PayNoticeDialog before paying, and its
                // displayDontShowAgain flag is passed on; choosing cancel there posts CANCEL,
                // while zero or a missing amount starts the payment directly.
                val amountFeeEnv =result.data?.noticeAmount ?: 0
                if (amountFeeEnv > 0) {
                    val hasFlag = result.data?.displayDontShowAgain ?: false
                    PayNoticeDialog(
                        activity,
                        hasFlag,
                        amountFeeEnv,
                        continuePay = {
                            platPayAction()
                        },
                        cancelPay = {
                            clientPayResultData.postValue(PayResult2(Type.CANCEL, result.data!!.orderNo,""))
                        }
                    ).show()
                } else {
                    platPayAction()
                }

            }
        }
    }

    /**
     * Resolves the fetched goods into pay items through ComboCompact.
     */
    inner class ProductListLoader(private val exchange: Int) : Consumer<BaseEntity<GoodItemList>> {
        /**
         * Missing items or a missing ComboCompact service post null but leave the cached goods as
         * they were; only the loader's failure callback also clears goods.
         */
        override fun accept(result: BaseEntity<GoodItemList>) {
            val goodItems = result.data?.items
            if (goodItems != null) {
                val loader = ServiceRegistry.loadFirst(ComboCompact::class.java)
                if (loader != null) {
                    loader.getProductList(goodItems, exchange, object : CloudProductListCallback{
                        override fun onGetSuccess(list: List<PayItemBean>) {
                            // goods is cached before it is posted, so that filterGoods can use it.
                            goods = list
                            goodsData.postValue(goods)
                        }

                        override fun onGetFailure(message: String) {
                            goods = null
                            goodsData.postValue(null)
                        }
                    })
                } else {
                    goodsData.postValue(null)
                }
            } else {
                goodsData.postValue(null)
            }
        }
    }

    class PriceComparator : Comparator<PayItemBean> {
        override fun compare(first: PayItemBean, second: PayItemBean): Int {
            // compareValues places a null price before any non-null one, so such items would head
            // the sorted play card list.
            return compareValues(first.payPrice, second.payPrice)
        }

    }
}
