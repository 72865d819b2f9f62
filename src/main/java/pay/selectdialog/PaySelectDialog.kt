/*
 * Shows a payment dialog where the user picks one of up to three pay ways offered in `ways`, then
 * places the order through PayViewModel and follows it to a final result. Pressing tv_pay calls
 * startPayment, which shows a loading dialog and calls createOrder. The outcome arrives on
 * clientPayResultData, where a SUCCESS starts an order check whose result arrives on
 * checkPayResultData. An UNKNOWN client result parks its order number until the window regains
 * focus, and then the same check starts. Both LiveData observers are added in onCreate and removed
 * in onStop, and two event bus subscriptions live from onStart to onStop.
 */
package pay.selectdialog

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Observer
import com.landaren.zennorio.commonlib.manager.AlertSerial
import com.landaren.zennorio.commonlib.manager.PayStep
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.interfaces.pay.PayResult
import com.landaren.zennorio.interfaces.pay.http.entity.CheckPayWayEntity
import com.landaren.zennorio.interfaces.pay.http.entity.CreateOrderItemBean
import com.landaren.gamecloud.torvinor.SdkLoginManager
import com.landaren.gamecloud.pay.module.Type
import com.landaren.gamecloud.pay.view.PayWayItemView
import app.abtest.ToastHelper
import app.log.Logger
import app.h5log.EmptyReportHookE
import app.h5log.H5LogReporter
import app.h5log.LoginManager2
import app.h5log.WalletDataCenter
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import app.language.LocaleManager
import app.util4.EventBus
import app.util4.FontUtil
import app.util4.JsonUtils
import app.util4.AppUtils.formatDecimal
import app.util4.AppUtils.getColor2
import app.util4.putInt
import app.util.setSafeClickListener
import app.dialog2.MessageRemarkDialog
import app.dialog2.LoadingNoticeDialog
import app.dialog2.ImageNoticeDialog
import pay.ui.PayDialogHelper
import pay2.R
import io.reactivex.Flowable
import app.pay.PayResult2
import app.pay.PayViewModel
import io.reactivex.disposables.Disposable
import zennorio.bridge.EmptyBridge
import app.page.lifecycle.disposeOnDestroy

/**
 * viewModel.activity is both the context of every dialog created here and the lifecycle owner for
 * the observers and timers. isPlayCard picks the item label in onCreate and the goods type stored
 * after a successful payment. dialogOnTouch sees every touch before normal dispatch.
 */
class PaySelectDialog(
    private val viewModel: PayViewModel,
    private val ways: List<CheckPayWayEntity.PayWay>,
    private val createOrderItemBean: CreateOrderItemBean,
    private val payHolder: PayDialogHelper,
    private val dialogOnTouch: (MotionEvent) -> Unit,
    private val isPlayCard: Boolean
) : AppCompatDialog(viewModel.activity) {

    /**
     * Timer started by startPayment that reveals the loading dialog's close button. Both result
     * observers dispose it, so the button is not revealed after a result has already arrived.
     */
    private var countdownSubscription: Disposable? = null

    /**
     * Subscription opened in onStart and disposed in onStop. An EmptyReportHookE event closes this
     * dialog and its helper dialogs.
     */
    private var reportHookSubscription: Disposable? = null

    /**
     * Works like reportHookSubscription, but reacts to EmptyBridge events.
     */
    private var bridgeSubscription: Disposable? = null

    /**
     * Built on first use. startPayment shows it, and each result observer dismisses it, as do both
     * event bus handlers.
     */
    private val loadingDialog: LoadingNoticeDialog by lazy {
        LoadingNoticeDialog(
            viewModel.activity,
            LocaleManager.getText("paying"),
            LocaleManager.getText("paying_content"),
            true, true
        )
    }

    /**
     * Shown by startCloseCountdown while an order is being checked. Confirming and dismissing both
     * cancel the running order check first, so no result arrives for a dialog the user closed.
     * canDismiss returns true to allow the dismissal. The initial button text is formatted with 3,
     * which matches the three-second countdown.
     */
    private val confirmDialog: ImageNoticeDialog by lazy {
        ImageNoticeDialog(
            viewModel.activity,
            R.drawable.img_pay_confirming,
            LocaleManager.getText("pay_ensure_order"),
            LocaleManager.getText("pay_time_out_desc"),
            LocaleManager.format("pay_ensure_close", *arrayOf(3L.toString())),
            closeable = false
        ).apply {
            onConfirm = {
                viewModel.cancelOrderCheck()
                dismiss()
            }
            canDismiss = {
                viewModel.cancelOrderCheck()
                dismiss()
                true
            }
        }
    }

    // Order number whose result is checked once the window regains focus
    private var pendingPayUrl: String = ""

    /**
     * Handles the result of the client payment step, and ignores a null value. Before branching,
     * it always hides the loading dialog and stops the close-button timer, then reports both steps
     * to H5LogReporter.
     */
    private val clientPayResultObserver = Observer<PayResult2?> { result ->
        val data = result ?: return@Observer
        Logger.debug("clientPayResultData:${data.type},$this")
        loadingDialog.dismiss()
        countdownSubscription?.takeIf { !it.isDisposed }?.let {
            it.dispose()
            countdownSubscription = null
        }
        val h5 = H5LogReporter.getInstance()
        h5.reportPay(
            mutableMapOf(),
            PayStep.FLOAT_HIDE_PAY_LOADING
        )
        h5.reportPay(
            mutableMapOf(),
            PayStep.FLOAT_CLIENT_PAY_RESULT,
            "type is ${data.type.type},orderNo is ${data.orderNo}"
        )
        when (data.type) {
            // A client SUCCESS is not final. The confirm dialog is shown first, and then the order
            // check runs, whose outcome reaches payResultObserver.
            Type.SUCCESS -> {
                startCloseCountdown()
                viewModel.startOrderCheck(data.orderNo)
            }
            // The alert is reported with level 2. The retry button calls startPayment again, which
            // creates a new order with whatever pay way is still selected.
            Type.FAILED -> {
                h5.reportAlert(
                    AlertSerial.CLOUD_GAME_PAY_ERROR,
                    "云游戏支付失败", 2
                )
                ImageNoticeDialog(
                    viewModel.activity,
                    R.drawable.img_pay_fail,
                    LocaleManager.getText("pay_failed"),
                    LocaleManager.getText("pay_failed_desc"),
                    LocaleManager.getText("retry")
                ).apply {
                    onConfirm = {
                        dismiss()
                        startPayment()
                    }
                    show()
                }
            }
            // For these types, the result's own message takes priority, and the generic failure
            // text is used only when the message is null.
            Type.ANTI_INDULGENCE, Type.SERVER_PAY_RISK -> {
                ImageNoticeDialog(
                    viewModel.activity,
                    R.drawable.img_pay_fail,
                    LocaleManager.getText("pay_failed"),
                    data.message ?: LocaleManager.getText("pay_failed_desc"),
                    LocaleManager.getText("ok")
                ).apply {
                    onConfirm = {
                        dismiss()
                    }
                    show()
                }
            }
            // Same dialog as above, but confirming it also logs the user out without asking again.
            Type.ACCOUNT_ERROR -> {
                ImageNoticeDialog(
                    viewModel.activity,
                    R.drawable.img_pay_fail,
                    LocaleManager.getText("pay_failed"),
                    data.message ?: LocaleManager.getText("pay_failed_desc"),
                    LocaleManager.getText("ok")
                ).apply {
                    onConfirm = {
                        dismiss()
                        SdkLoginManager.instance.logoutWithoutConfirm()
                    }
                    show()
                }
            }
            Type.NOT_INSTALL_WECHAT -> ToastHelper.showToast(
                viewModel.activity,
                LocaleManager.getText("no_wechat_notice")
            )
            // Shows the cancel notice in the error colour. The notice is cleared by the next
            // startPayment and by onStop.
            Type.CANCEL -> showThirdPayCancelNotice(true)
            // Stores the order number, and onWindowFocusChanged starts its check once focus
            // returns. Any other type falls through to the empty branch and is ignored here.
            Type.UNKNOWN -> pendingPayUrl = data.orderNo
            else -> {}
        }
    }

    /**
     * Handles the order-check outcome and ignores null. It hides the loading dialog, the timer and
     * confirmDialog, then clears pendingPayUrl so a later focus change cannot start a second check
     * for an order that is already settled.
     */
    private val payResultObserver = Observer<PayResult2?> { result ->
        val data = result ?: return@Observer
        loadingDialog.dismiss()
        countdownSubscription?.takeIf { !it.isDisposed }?.let {
            it.dispose()
            countdownSubscription = null
        }
        confirmDialog.dismiss()
        val h5 = H5LogReporter.getInstance()
        h5.reportPay(
            mutableMapOf(),
            PayStep.FLOAT_HIDE_CHECK_LOADING
        )
        h5.reportPay(
            mutableMapOf(),
            PayStep.FLOAT_CHECK_PAY_RESULT,
            "type is ${data.type.type},orderNo is ${data.orderNo}"
        )
        pendingPayUrl = ""
        when (data.type) {
            Type.SUCCESS -> {
                // Stores last_pay_goods_type as 1 for a non-play-card purchase and 0 for a play
                // card.
                SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_PAY).putInt(
                    "last_pay_goods_type",
                    if (!isPlayCard) 1 else 0
                )
                // The caller learns of success with code 0 before this dialog closes. The success
                // notice that follows belongs to the activity, and its button posts true to
                // payFinishedData.
                payHolder.onPayResult.invoke(
                    PayResult().apply {
                        code = 0
                    }
                )
                dismiss()
                ImageNoticeDialog(
                    viewModel.activity,
                    R.drawable.img_pay_success,
                    LocaleManager.getText("pay_success"),
                    LocaleManager.getText("pay_success_desc"),
                    LocaleManager.getText("continue_game")
                ).apply {
                    onConfirm = {
                        dismiss()
                        viewModel.payFinishedData.postValue(true)
                    }
                    show()
                }
            }
            // The alert is reported with level 3. Retry does not create a new order: it restarts
            // the countdown and checks the same orderNo again.
            Type.TIME_OUT -> {
                h5.reportAlert(
                    AlertSerial.CLOUD_GAME_PAY_ERROR,
                    "云游戏支付失败", 3
                )
                ImageNoticeDialog(
                    viewModel.activity,
                    R.drawable.img_pay_overtime,
                    LocaleManager.getText("pay_time_out"),
                    LocaleManager.getText("pay_time_out_desc"),
                    LocaleManager.getText("retry")
                ).apply {
                    onConfirm = {
                        dismiss()
                        startCloseCountdown()
                        viewModel.startOrderCheck(data.orderNo)
                    }
                    show()
                }
            }
            else -> {}
        }
    }

    /**
     * Checks alipay, wechat and huabei in that order, and returns the PayWay that onCreate stored
     * in the first selected view's tag. If nothing is selected, or the tag is missing or not a
     * PayWay, it returns a new PayWay with PAY_WAY_ALIPAY and no event. It needs the content view
     * from onCreate, because the `!!` lookups throw without it.
     */
    private fun selectedPayWay(): CheckPayWayEntity.PayWay {
        val way = when {
            findViewById<PayWayItemView>(R.id.pv_alipay)!!.isSelected ->
                findViewById<PayWayItemView>(R.id.pv_alipay)!!.getTag(R.id.tag_pay_way_obj) as? CheckPayWayEntity.PayWay
            findViewById<PayWayItemView>(R.id.pv_wechat)!!.isSelected ->
                findViewById<PayWayItemView>(R.id.pv_wechat)!!.getTag(R.id.tag_pay_way_obj) as? CheckPayWayEntity.PayWay
            findViewById<PayWayItemView>(R.id.pv_huabei)!!.isSelected ->
                findViewById<PayWayItemView>(R.id.pv_huabei)!!.getTag(R.id.tag_pay_way_obj) as? CheckPayWayEntity.PayWay
            else -> null
        }
        return way ?: CheckPayWayEntity.PayWay(PAY_WAY_ALIPAY)
    }

    /**
     * Runs in this order: clear the cancel notice, report the start with the product fields, show
     * the loading dialog with its close button hidden, start the reveal timer, then create the
     * order. The result comes back asynchronously through clientPayResultObserver.
     */
    fun startPayment() {
        showThirdPayCancelNotice(false)
        H5LogReporter.getInstance().reportPay(
            mutableMapOf(
                "payPlat" to selectedPayWay().toString(),
                "price" to createOrderItemBean.amount.toString(),
                "productName" to createOrderItemBean.productName,
                "productId" to createOrderItemBean.productId,
                "productDesc" to createOrderItemBean.productDesc,
                "priceTier" to createOrderItemBean.priceTier
            ),
            PayStep.FLOAT_START_PAY
        )
        loadingDialog.show()
        loadingDialog.setCloseVisible(false)
        // intervalRange(0, 6, 1, 1 s) emits 0 to 5 at one to six seconds. So the close button
        // appears about six seconds after the start, unless a result observer disposes the timer
        // first.
        countdownSubscription = Flowable.intervalRange(0, 6, 1, 1, TimeUnit.SECONDS)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnNext {
                Logger.debug("PAY_LOADING_DIALOG_CLOSE_SHOW_TIME:$it")
            }
            .doOnComplete {
                loadingDialog.setCloseVisible(true)
            }
            .subscribe()
            .disposeOnDestroy(viewModel.activity)
        H5LogReporter.getInstance().reportPay(
            mutableMapOf(),
            PayStep.FLOAT_SHOW_PAY_LOADING
        )
        // Read again here rather than reused from the report above. Both reads give the same way
        // unless the selection changes in between.
        val payWay = selectedPayWay()
        // The ai and gi values are sent as a JSON string in the final createOrder argument.
        val note = hashMapOf(
            "ai" to LoginManager2.getAppId(),
            "gi" to WalletDataCenter.returnUrl
        )
        Logger.debug("note = ${JsonUtils.toJson(note)}")
        // The amount is scaled by 100 and rounded to the nearest Int. For example, 30.0 becomes 3000. The
        // huabei flag is read from the view's selection, not from payWay.
        viewModel.createOrder(payWay.payWay, payWay.event?.key ?: "",
            findViewById<PayWayItemView>(R.id.pv_huabei)!!.isSelected,
            (createOrderItemBean.amount.times(100)).roundToInt(), createOrderItemBean.productName,
            createOrderItemBean.productId, createOrderItemBean.productDesc, createOrderItemBean.priceTier,
            createOrderItemBean.country, createOrderItemBean.currency, JsonUtils.toJson(note), )
    }

    /**
     * Deselects all three views. Every selection path calls this first, so at most one view is
     * selected at a time.
     */
    fun clearPaySelection() {
        findViewById<PayWayItemView>(R.id.pv_alipay)!!.isSelected = false
        findViewById<PayWayItemView>(R.id.pv_wechat)!!.isSelected = false
        findViewById<PayWayItemView>(R.id.pv_huabei)!!.isSelected = false
    }

    /**
     * Any value other than the three constants leaves nothing selected, and selectedPayWay then
     * falls back to PAY_WAY_ALIPAY.
     */
    fun selectPayWay(payWay: Int) {
        clearPaySelection()
        when (payWay) {
            PAY_WAY_ALIPAY -> findViewById<PayWayItemView>(R.id.pv_alipay)!!.isSelected = true
            PAY_WAY_WECHAT -> findViewById<PayWayItemView>(R.id.pv_wechat)!!.isSelected = true
            PAY_WAY_HUABEI -> findViewById<PayWayItemView>(R.id.pv_huabei)!!.isSelected = true
        }
    }

    /**
     * Shows confirmDialog with its button disabled and back blocked for three seconds, so the user
     * cannot cancel the check at once.
     */
    fun startCloseCountdown() {
        confirmDialog.show()
        H5LogReporter.getInstance().reportPay(
            mutableMapOf(),
            PayStep.FLOAT_SHOW_CHECK_LOADING
        )
        confirmDialog.apply {
            backCancelable = false
            setEnsureEnabled(false)
            setEnsureText(LocaleManager.format("pay_ensure_close", *arrayOf(3L.toString())))
        }
        // Emits 0, 1 and 2 at one, two and three seconds. The text 3 - it - 1 therefore goes from
        // the initial 3 to 2, 1 and 0. Completion follows the last tick straight away, replacing
        // the text with input_close and re-enabling the button and back. The subscription is ended
        // only by completion or by destruction of the activity.
        Flowable.intervalRange(0, 3, 1, 1, TimeUnit.SECONDS)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnNext {
                confirmDialog.setEnsureText(
                    LocaleManager.format(
                        "pay_ensure_close",
                        *arrayOf((3 - it - 1).toString())
                    )
                )
            }
            .doOnComplete {
                confirmDialog.apply {
                    setEnsureEnabled(true)
                    setEnsureText(LocaleManager.getText("input_close"))
                    backCancelable = true
                }
            }
            .subscribe()
            .disposeOnDestroy(viewModel.activity)
    }

    /**
     * true writes the third_pay_cancel_notice text in the function_error colour, and false empties
     * the text. The colour is not reset by false.
     */
    fun showThirdPayCancelNotice(show: Boolean) {
        if (show) {
            findViewById<TextView>(R.id.tv_third_pay_cancel)!!.text =
                LocaleManager.getText("third_pay_cancel_notice")
            findViewById<TextView>(R.id.tv_third_pay_cancel)!!.setTextColor(
                getColor2(viewModel.activity, R.color.function_error)
            )
        } else {
            findViewById<TextView>(R.id.tv_third_pay_cancel)!!.text = ""
        }
    }

    /**
     * The callback runs first, its result is dropped by let, and the value of
     * super.dispatchTouchEvent is returned.
     */
    override fun dispatchTouchEvent(ev: MotionEvent) = dialogOnTouch.invoke(ev).let {
        super.dispatchTouchEvent(ev)
    }

    /**
     * Applies the custom font to the whole view tree once the dialog's window is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window?.let { window ->
            window.decorView?.let { decorView ->
                FontUtil.applyCustomFont(decorView)
            }
        }
    }

    /**
     * Reloads the exchange pay items before closing, as the cancel path of the iv_back
     * confirmation also does.
     */
    override fun onBackPressed() {
        viewModel.loadPayItemsByExchange()
        super.onBackPressed()
    }

    /**
     * Sets up a full-screen immersive window, fills in the item labels, wires the clicks, reveals
     * the offered pay ways, picks the initial one and registers both result observers. The content
     * view must be set before any findViewById below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_way_select_layout)
        window?.run {
            setBackgroundDrawableResource(R.color.black_alpha_60)
            setWindowAnimations(R.style.NoAnimationDialog)
            // The window background is the black_alpha_60 colour resource, and the platform dim
            // behind the dialog is removed.
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.CENTER)
            // From Lollipop on, the system bars are drawn transparent by the window itself. Older
            // versions fall back to a translucent status flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                statusBarColor = Color.TRANSPARENT
                navigationBarColor = Color.TRANSPARENT
            } else {
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            // From P on, content may extend into the short-edge display cutout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes = attributes.apply {
                    layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
            }
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        // A touch outside the dialog never closes it. Closing goes through iv_back, the back key
        // or a result.
        setCanceledOnTouchOutside(false)
        // goodsCount fills the play-card label or the cloud-coin label, chosen by isPlayCard.
        findViewById<TextView>(R.id.tvGoodsAmount)!!.text = if (isPlayCard) {
            LocaleManager.format("pay_item_name_play_card", *arrayOf(createOrderItemBean.goodsCount))
        } else {
            LocaleManager.format("pay_item_name_cloud_coin", *arrayOf(createOrderItemBean.goodsCount))
        }
        findViewById<TextView>(R.id.tvPriceSymbol)!!.apply {
            text = createOrderItemBean.symbol
        }
        findViewById<TextView>(R.id.tv_amount)!!.apply {
            text = formatDecimal(createOrderItemBean.amount)
        }
        // The back icon asks before leaving. pay_continue only closes the question, while
        // pay_cancel reloads the exchange items and closes both the question and this dialog.
        findViewById<ImageView>(R.id.iv_back)!!.setSafeClickListener {
            MessageRemarkDialog(viewModel.activity).apply {
                setCancelable(false)
                title = LocaleManager.getText("pay_cancel")
                message = LocaleManager.getText("pay_cancel_message")
                confirmText = LocaleManager.getText("pay_continue")
                cancelText = LocaleManager.getText("pay_cancel")
                onConfirm = {
                    dismiss()
                }
                onCancel = {
                    viewModel.loadPayItemsByExchange()
                    dismiss()
                    this@PaySelectDialog.dismiss()
                }
                show()
            }
        }
        // Each pay way click clears the others and then selects itself, keeping the selection to a
        // single view.
        findViewById<PayWayItemView>(R.id.pv_alipay)!!.setSafeClickListener {
            clearPaySelection()
            findViewById<PayWayItemView>(R.id.pv_alipay)!!.isSelected = true
        }
        findViewById<PayWayItemView>(R.id.pv_wechat)!!.setSafeClickListener {
            clearPaySelection()
            findViewById<PayWayItemView>(R.id.pv_wechat)!!.isSelected = true
        }
        findViewById<PayWayItemView>(R.id.pv_huabei)!!.setSafeClickListener {
            clearPaySelection()
            findViewById<PayWayItemView>(R.id.pv_huabei)!!.isSelected = true
        }
        // Saves the chosen way's code as last_pay_way before paying. If nothing is selected, the
        // alipay fallback is saved.
        findViewById<TextView>(R.id.tv_pay)!!.setSafeClickListener {
            SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_PAY).putInt("last_pay_way", selectedPayWay().payWay)
            startPayment()
        }
        // Reveals and tags the view for each offered way whose code is known, and ignores unknown
        // codes. A view whose way is not in `ways` keeps its layout visibility and has no tag. If
        // a code appears twice, the later item's tag and tip win.
        for (item in ways) {
            // The tip counts as present only when the event key is non-blank. Its content falls
            // back to an empty string.
            val hasTip = item.event?.key?.takeIf { it.isNotBlank() } != null
            val tip = item.event?.content ?: ""
            when (item.payWay) {
                PAY_WAY_ALIPAY -> {
                    findViewById<PayWayItemView>(R.id.pv_alipay)!!.apply {
                        visibility = View.VISIBLE
                        setTag(R.id.tag_pay_way_obj, item)
                        setRecommendTip(tip, hasTip)
                    }
                }
                PAY_WAY_WECHAT -> {
                    findViewById<PayWayItemView>(R.id.pv_wechat)!!.apply {
                        visibility = View.VISIBLE
                        setTag(R.id.tag_pay_way_obj, item)
                        setRecommendTip(tip, hasTip)
                    }
                }
                PAY_WAY_HUABEI -> {
                    findViewById<PayWayItemView>(R.id.pv_huabei)!!.apply {
                        visibility = View.VISIBLE
                        setTag(R.id.tag_pay_way_obj, item)
                        setRecommendTip(tip, hasTip)
                    }
                }
            }
        }
        // When nothing has been stored, this defaults to PAY_WAY_ALIPAY.
        var lastPayWay = com.landaren.zennorio.commonlib.utils.SPUtils.getSharedPreferences(com.landaren.zennorio.commonlib.utils.SPUtils.SpName.SP_TABLE_PAY).getInt("last_pay_way", PAY_WAY_ALIPAY)
        // A way checked by the server wins over the locally remembered one
        ways.firstOrNull { it.event?.checked == true }?.let {
            // Only the first way with checked == true is used, even if several are checked.
            lastPayWay = it.payWay
        }
        // Selects the remembered or checked way only if it is offered in `ways`. Otherwise nothing
        // is selected and payment falls back to PAY_WAY_ALIPAY.
        if (ways.firstOrNull { it.payWay == lastPayWay } != null) {
            selectPayWay(lastPayWay)
        }
        // Both observers use the activity as their lifecycle owner, and onStop removes them.
        viewModel.checkPayResultData.observe(
            viewModel.activity,
            payResultObserver
        )
        viewModel.clientPayResultData.observe(
            viewModel.activity,
            clientPayResultObserver
        )
    }

    /**
     * Any previous subscription is disposed before subscribing again, so repeated starts do not
     * stack handlers. Either event closes confirmDialog, the loading dialog and this dialog, and
     * any exception from those dismissals is swallowed.
     */
    override fun onStart() {
        super.onStart()
        reportHookSubscription?.dispose()
        reportHookSubscription = EventBus.observeType(EmptyReportHookE::class.java)
            .subscribe {
                try {
                    confirmDialog.dismiss()
                    loadingDialog.dismissIfShowing()
                    dismiss()
                } catch (e: Exception) {
                }
            }
        bridgeSubscription?.dispose()
        bridgeSubscription = EventBus.observeType(EmptyBridge::class.java)
            .subscribe {
                try {
                    confirmDialog.dismiss()
                    loadingDialog.dismissIfShowing()
                    dismiss()
                } catch (e: Exception) {
                }
            }
    }

    /**
     * Clears the cancel notice and drops both bus subscriptions and both LiveData observers. From
     * this point on, results posted by the view model are no longer handled here.
     */
    override fun onStop() {
        super.onStop()
        showThirdPayCancelNotice(false)
        reportHookSubscription?.dispose()
        reportHookSubscription = null
        bridgeSubscription?.dispose()
        bridgeSubscription = null
        viewModel.checkPayResultData.removeObserver(payResultObserver)
        viewModel.clientPayResultData.removeObserver(clientPayResultObserver)
    }

    /**
     * Starts the delayed check for an UNKNOWN client result once the dialog regains focus.
     * Clearing pendingPayUrl afterwards makes this run once per stored order number.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && !TextUtils.isEmpty(pendingPayUrl)) {
            startCloseCountdown()
            viewModel.startOrderCheck(pendingPayUrl)
            pendingPayUrl = ""
        }
    }

    /**
     * The pay way codes are compared with PayWay.payWay from `ways` and with the stored
     * last_pay_way value.
     */
    companion object {
        const val PAY_WAY_ALIPAY = 1

        const val PAY_WAY_WECHAT = 2

        const val PAY_WAY_HUABEI = 3

        const val MARGIN_DP_SMALL = 26f

        const val MARGIN_DP_LARGE = 33f
    }
}
