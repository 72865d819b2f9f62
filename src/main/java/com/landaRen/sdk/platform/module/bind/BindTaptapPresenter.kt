/*
 * Runs the TapTap verify request and routes its result through the follow-up steps after login.
 * taptapVerify builds a TapTap account from the returned entity. It then either hands off to
 * reactivation, requires safe-phone binding first, or goes straight to goRealNameOrBack. That
 * method saves the account as current, finishes the host, and then opens real-name binding,
 * real-name modification or the real-person check, or reports the login result. The subscription
 * is tracked in compositeSubscription, and a null one shows a failure toast.
 */
package com.landaRen.sdk.platform.module.bind

import android.view.View
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaRen.sdk.platform.module.login.third.TapTapManager
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaren.combo.support.ToastUtils

class BindTaptapPresenter(activity: BindTaptapActivity) : BaseMvpPresenter<BindTaptapActivity, BindTaptapModel>(activity, BindTaptapModel()) {

    /**
     * The checks run in order, so only the first matching requirement is handled; the login result
     * and tips are issued only when none apply.
     */
    fun goRealNameOrBack(entity: PhoneLoginEntity, account: Account) {
        // The account returned by DBManager becomes the current account before any follow-up
        // screen opens.
        MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveTapTapAccount(account)
        mActivity.sdkActivity.finish()
        if (entity.needBindRealName()) {
            RealNameManager.getInstance().open(object : RealNameCallback {
                override fun onSuccess() {
                    reportLoginSuccess()
                }

                override fun onFailed() {
                }
            }, 5)
        } else if (entity.needModifyRealName()) {  // 修改实名
            ModifyRealNameActivity.navigate(entity)
        } else if (entity.needRealPerson()) {  // 实人认证
            RealPersonManager.open(entity)
        } else {
            // Only this branch passes uid and token to LoginManager directly.
            LoginManager.getInstance().loginResult(account.uid, account.token, false)
            LoginSuccessTipsManager.getInstance().showOld()
            reportLoginSuccess()
        }
    }

    private fun reportLoginSuccess() {
        if (!MDKConfig.getInstance().getInitConfig().isTemple) {
            MDKConfig.getInstance().getInitConfig().isUser
        }
    }

    /**
     * Either argument may be null; both go to TapTapManager with the model, and the first lambda
     * receives the parsed entity.
     */
    fun taptapVerify(macKey: String?, kid: String?) {

        val subscription = TapTapManager.instance.compilePresenterVerify(mActivity.sdkActivity, mModel, macKey, kid, { entity ->
            val account = entity.account.toTapTapAccount()
            // The nickname is used as the login name, and type is set to 4 before any branch uses
            // or stores the account.
            account.loginAccount = account.nickName
            account.type = 4
            // Reactivation takes priority: the account is kept as loggingAccount and no real-name
            // step runs here.
            if (entity.isReactiveRequired()) {
                MDKConfig.getInstance().loggingAccount = account
                ReactivateManager.navigate("com.landaRen.sdk.platform.module.bind.TaptapBindAccountActivity")
                return@compilePresenterVerify
            } else if (entity.isSafeMobileRequired()) {
                // The host view is hidden while the safe-phone flow runs and shown again on
                // success or failure; verifyEmailClose finishes the host instead.
                mActivity.sdkActivity.window!!.decorView.visibility = View.GONE
                BindManager.getInstance().bindSafePhone(object : BindSafePhoneCallback {
                    override fun onSuccess() {
                        goRealNameOrBack(entity, account)
                        mActivity.sdkActivity.window!!.decorView.visibility = View.VISIBLE
                    }

                    override fun onFailed() {
                        // A failed binding clears the current account, and goRealNameOrBack is not
                        // called, so nothing is saved.
                        MDKConfig.getInstance().clearCurrentAccount()
                        mActivity.sdkActivity.window!!.decorView.visibility = View.VISIBLE
                    }

                    override fun verifyEmailClose() {
                        mActivity.sdkActivity.finish()
                    }
                }, account.uid, account.token, account.email ?: "")
                return@compilePresenterVerify
            }

            // Reached only when neither reactivation nor a safe mobile is required.
            goRealNameOrBack(entity, account) // 是否去实名认证
        }, { throwable ->
        })
        // On null, a login_failed toast is shown and nothing is added to compositeSubscription.
        if (subscription == null) {
            ToastUtils.show(MDKTools.getString("login_failed"))
            return
        }
        compositeSubscription.add(subscription)
    }

}
