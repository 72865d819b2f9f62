/*
 * Runs a payment screen inside an SdkActivity. It reads the order and pay-way data from the
 * launching Intent, shows a PayLayout, and embeds a DefaultWayFragment whose selection asks the
 * PayPresenter to create an order. The presenter reports back through the result methods, which
 * update the layout and store a deferred PayManager call in payCallBack instead of notifying
 * PayManager at once. That stored call runs in onDestroy, and a cancel result is sent instead when
 * nothing was stored. In onResume, needCheckOrder starts a single order check.
 */
package com.landaRen.sdk.platform.module.pay

import android.content.Intent
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.entity.CheckPayWayEntity
import com.landaRen.sdk.platform.entity.GamePayEntity
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.pay.view.PayLayout
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.view.WebViewManager

class PayActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<PayPresenter>(sdkActivity) {

    lateinit var mLayout: PayLayout
    lateinit var defaultWayFragment: DefaultWayFragment
    /**
     * Not lateinit because init always assigns it from the required "pay" extra.
     */
    var gamePayEntity: GamePayEntity
    lateinit var payWayEntity: CheckPayWayEntity

    /**
     * Only the last assignment counts; it is invoked once, in onDestroy.
     */
    private var payCallBack: (() -> Unit)? = null
    /**
     * Set from outside this class and consumed once by the next onResume.
     */
    var needCheckOrder = false
    var isWeChatCallback = false
    /**
     * One-shot flag: when true, the next onResume keeps the presenter's webview alive and clears
     * the flag.
     */
    var skipWebViewDestroyDueToPayLimit = false

    init {
        MDKKibanaReport.payModuleKibanaReport("pay_show_ui", mapOf("msg" to "open pay page"))
        // The "pay" extra is required; the cast throws if it is absent. The pay way entity falls
        // back to a default instance.
        val payExtra = intent.getSerializableExtra("pay") as GamePayEntity
        gamePayEntity = payExtra
        // Casting to a nullable type turns a missing extra into null, so the elvis default applies
        // instead of a crash.
        payWayEntity = intent.getSerializableExtra("pay_way_entity") as CheckPayWayEntity? ?: CheckPayWayEntity()
        // May be null if the extra is absent; it is passed to the fragment as is.
        val payTypes = intent.getIntArrayExtra("pay_types")
        val priceTier = intent.getStringExtra("price_tier");
        MDKTracker.tracePay(0, 5)

        mLayout = PayLayout(sdkActivity, gamePayEntity.amountStr, gamePayEntity.productName) {
            // Reports an unknown WeChat pay result as a failure
            payFailed(2, "微信支付结果未知")
        }
        sdkActivity.setContentView(mLayout)
        mLayout.setCloseOnClickListener {
        }
        mLayout.setBackOnClickListener {
            showCancelNotice()
        }
        val manager = sdkActivity.fragmentManager
        val transaction = manager.beginTransaction()
        // Reusing a fragment already registered under the tag keeps a second copy from being added
        // when the screen is rebuilt.
        val fragment = manager.findFragmentByTag(TAG_PAY_WAY)
        defaultWayFragment = if (fragment is DefaultWayFragment) {
            fragment
        } else {
            DefaultWayFragment()
        }
        defaultWayFragment.payWays = payTypes
        defaultWayFragment.payWayEntity = payWayEntity
        // it is the chosen pay type id. The currency is fixed to CNY, and the Huabei flag is true
        // only when it equals HUA_BEI_PAY (3).
        defaultWayFragment.callback = {
            MDKTracker.tracePay(it, 6)
            mPresenter.createOrder(
                gamePayEntity.orderId,
                it,
                "CNY",
                gamePayEntity.amount,
                gamePayEntity.productId,
                gamePayEntity.productName,
                payWayEntity.aliPayMarketingKey,
                gamePayEntity.notifyUrl,
                gamePayEntity.expend,
                it == HUA_BEI_PAY,
                priceTier = priceTier
            )
        }
        transaction.replace(FRAGMENT_ID, defaultWayFragment, TAG_PAY_WAY)
        // Allows the commit even after state has been saved, at the cost of the transaction
        // possibly not being restored.
        transaction.commitAllowingStateLoss()
    }

    private fun checkOrder() {
        mLayout.checkResult()
        mPresenter.startCheck()
    }

    private fun showCancelNotice() {
        TwoBottomBtnDialog(
            sdkActivity,
            object : TwoBottomBtnDialog.OnClick {
                override fun onClick(code: Int) {
                    // Only code 2 closes the screen, and it records a user-cancel result for
                    // platform 0.
                    if (code == 2) {
                        sdkActivity.finish()
                        payCallBack = {
                            PayManager.getInstance()
                                .callback(0, tips = "用户取消支付")
                        }
                    }
                }
            },
            MDKTools.getString("if_cancel_pay"),
            MDKTools.getString("cancel_pay"),
            MDKTools.getString("continue_pay")
        ).apply {
            // Showing a dialog on a finishing activity is skipped.
            if (sdkActivity?.isFinishing == true) {
                LogUtils.d("don't show dialog due to activity finishing")
            } else {
                show()
            }
        }
    }

    fun createOrderFinish() {
        // Lets the user choose a pay way again once order creation has returned.
        defaultWayFragment.resetPayState()
    }

    fun setNoPayWayLocked(lock: Boolean) {
        // No-op
    }

    fun payCancel(type: Int) {
        payCallBack = {
            PayManager.getInstance().callback(type, tips = "取消")
        }
    }

    fun payCancelOnlyCall(payPlat: Int) {
        payCallBack = {
            PayManager.getInstance()
                .callback(payPlat, tips = "用户取消支付")
        }
        // The cancel result is stored before finishing so onDestroy can deliver it.
        sdkActivity.finish()
    }
    fun payFailed(type: Int, failedDesc: String = "支付取消", memo: String? = null) {
        mLayout.showFailedStatus()
        payCallBack = {
            PayManager.getInstance().callback(type, msg = failedDesc)
        }
    }

    fun paySuccess(type: Int, orderNo: String?) {
        mLayout.showSuccessStatus()
        payCallBack = {
            PayManager.getInstance().callback(type, orderNo)
        }
    }

    fun noResult() {
        mLayout.showNoResult()
        payCallBack = {
            PayManager.getInstance().callback(0, memo = "未知错误")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // If no result method ran, a cancel with type 0 and message "支付取消" is reported instead.
        payCallBack?.invoke() ?: PayManager.getInstance()
            .callback(0, msg = "支付取消")
    }

    override fun getPresenter(): PayPresenter = PayPresenter(this)

    /**
     * Always consumes back presses; cancelling goes through the back button's confirmation dialog.
     */
    override fun interceptBackPressed(): Boolean = true

    override fun onResume() {
        super.onResume()
        LogUtils.d("onResume")
        if(skipWebViewDestroyDueToPayLimit) {
            skipWebViewDestroyDueToPayLimit = false
        } else {
            // On every other resume, the presenter's webview is released.
            WebViewManager.getInstance().onDestroy(mPresenter.webview)
        }
        if (needCheckOrder) {
            checkOrder()
            // Cleared after the check so it runs once per request.
            needCheckOrder = false
        }
    }

    companion object {
        const val FRAGMENT_ID = 1

        const val TAG_PAY_WAY = "tag_pay_way"

        const val ALI_PAY = 1

        const val WECHAT_PAY = 2

        const val HUA_BEI_PAY = 3
    }
}
