/*
 * Logs in with an account picked from a saved-account list. startVerify picks the route by account
 * type: a signed guest request for type 3, the passport platform when it is enabled, and otherwise
 * a credential check, which is a TapTap check for type 4 and a server token check for other types.
 * Verified responses meet in goRealNameOrSuccess, which stores the account, closes the activity
 * and then either opens a real-name step or reports the login result. Errors that make the stored
 * credential unusable delete that account, clear the login status and reopen the login view. Every
 * Rx subscription goes into compositeSubscription.
 */
package com.landaRen.sdk.platform.module.login

import android.view.View
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaRen.sdk.platform.module.login.third.TapTapManager
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.passport.PassportBridge
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.taptap.sdk.AccessToken

/**
 * Built with a new SelectUiModel for each presenter; mActivity, mModel and compositeSubscription
 * come from BaseMvpPresenter.
 */
class SelectUiPresenter(activity: SelectUiActivity):BaseMvpPresenter<SelectUiActivity,SelectUiModel>(activity,SelectUiModel()) {
    /**
     * Picks the entry screen from initConfig.isAccount: phone login when false, account login when
     * true, with null passed in both cases.
     */
    fun backLoginView() {
        if (!MDKConfig.getInstance().initConfig.isAccount){
            LoginManager.getInstance().phoneLogin(null)
        }else{
            LoginManager.getInstance().accountLogin(null)
        }
    }


    /**
     * Handles non-passport accounts. Both routes rebuild the account from the response and copy
     * type and loginAccount from the stored entry, so the list keeps showing the same type and
     * login name.
     */
    private fun mdkAccountListLogin(account: Account){
        if (account.type == 4) {
            //验证当前taptap账号状态
            val accessToken = AccessToken.getCurrentAccessToken()
            // Missing mac_key or kid counts as a lost TapTap session, and so does a null token,
            // because the safe calls then yield null; the entry is removed without any server
            // call.
            if (StringUtils.isEmpty(accessToken?.mac_key, accessToken?.kid)) {
                //当前taptap登录状态丢失，需重新登录
                //清除taptap账号数据
                MDKAccountManager.setLoginStatus(false)
                ToastUtils.show(MDKTools.getString("re_login"))
                DBManager.getInstance().deleteById(account.id)
                //判断是否存在其他账号，不存在则跳转至登录界面
                if (DBManager.getInstance().firstNotTapTap == null) {
                    backLoginView()
                    mActivity.sdkActivity.finish()
                }
                return
            }
            // The first lambda handles the verified entity and the second handles errors. A null
            // return value falls through to the elvis branch below, which repeats the lost-session
            // cleanup.
            TapTapManager.instance.compilePresenterVerify(
                    mActivity.sdkActivity, mModel, accessToken?.mac_key, accessToken?.kid, {
                val backAccount = it.account.toTapTapAccount();
                backAccount.type = account.type;
                backAccount.loginAccount = account.loginAccount;
                // Reactivation is checked before the safe-phone and real-name steps: the rebuilt
                // account is parked in loggingAccount so the reactivation flow can resume it for
                // this activity.
                if (it.isReactiveRequired) {
                    MDKConfig.getInstance().loggingAccount = backAccount
                    ReactivateManager.navigate("com.landaRen.sdk.platform.module.login.SelectUiActivity")
                    return@compilePresenterVerify
                }
                if (it.isSafeMobileRequired) {
                    // mLayout is hidden while the safe-phone binding UI is shown and made visible
                    // again on both success and failure; an empty string stands in for a missing
                    // email.
                    mActivity.mLayout?.visibility = View.GONE
                    BindManager.getInstance().bindSafePhone(object : BindSafePhoneCallback {
                        override fun onSuccess() {
                            goRealNameOrSuccess(it, backAccount)
                            mActivity.mLayout?.visibility = View.VISIBLE
                        }

                        override fun onFailed() {
                            mActivity.mLayout?.visibility = View.VISIBLE
                        }

                        override fun verifyEmailClose() {
                            mActivity.sdkActivity.finish()
                        }

                    }, backAccount.uid, backAccount.token, backAccount.email ?: "")
                    return@compilePresenterVerify
                }
                goRealNameOrSuccess(it, backAccount)
            }, {
                if (it is APIException){
                    //token无效或code == -288时，清除账号数据并返回登录界面
                    if (it.isTokenInvalid || it.code == -288){
                        DBManager.getInstance().deleteById(account.id)
                        MDKAccountManager.setLoginStatus(false)
                        backLoginView()
                    }
                    ToastUtils.show(it.describe)
                }
            })?.let { compositeSubscription.add(it) }
                    ?: run {
                        //当前taptap登录状态丢失，需重新登录
                        //清除taptap账号数据
                        MDKAccountManager.setLoginStatus(false)
                        ToastUtils.show(MDKTools.getString("re_login"))
                        DBManager.getInstance().deleteById(account.id)
                        //判断是否存在其他账号，不存在则跳转至登录界面
                        if (DBManager.getInstance().firstNotTapTap == null) {
                            backLoginView()
                            mActivity.sdkActivity.finish()
                        }
                    }
        } else {
            // The request trace is sent before verification, and success or failure traces follow
            // from the subscriber callbacks.
            MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_REQUEST,account.uid)
            mModel.verifyToken(account.uid, account.token)
                    .subscribe(object : PhoneLoginEntityProgressSubscriber(mActivity.sdkActivity) {
                        override fun call0(value: PhoneLoginEntity) {
                            MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_SUCCESS,account.uid)
                            // The checks run in a fixed order: reactivation, then device grant,
                            // then safe phone. Each of the first two returns early, so at most one
                            // of them applies.
                            if (value.isReactiveRequired) {
                                MDKConfig.getInstance().loggingAccount = account
                                ReactivateManager.navigate("com.landaRen.sdk.platform.module.login.SelectUiActivity")
                                return
                            }
                            // A device-grant demand is handled like a lost session: the account is
                            // deleted, the login view reopens, the activity finishes and a
                            // re_login toast appears.
                            if (value.isDeviceGrantRequired) {
                                MDKAccountManager.setLoginStatus(false)
                                DBManager.getInstance().deleteById(account.id)
                                backLoginView()
                                mActivity.sdkActivity.finish()
                                ToastUtils.show(MDKTools.getString("re_login"))
                                return
                            }
                            val backAccount = value.account.toAccount();
                            backAccount.type = account.type;
                            backAccount.loginAccount = account.loginAccount;
                            // Unlike the TapTap path, the stored nickName is also carried over to
                            // the rebuilt account.
                            backAccount.nickName = account.nickName;
                            if (value.isSafeMobileRequired) {
                                // The whole window decor view is hidden here, not just mLayout,
                                // and it is shown again once binding succeeds or fails.
                                mActivity.sdkActivity.window.decorView.visibility = View.GONE
                                BindManager.getInstance().bindSafePhone(object : BindSafePhoneCallback {
                                    override fun onSuccess() {
                                        goRealNameOrSuccess(value, backAccount)
                                        mActivity.sdkActivity.window.decorView.visibility = View.VISIBLE
                                    }

                                    override fun onFailed() {
                                        mActivity.sdkActivity.window.decorView.visibility = View.VISIBLE
                                    }

                                    override fun verifyEmailClose() {
                                        mActivity.sdkActivity.finish()
                                    }

                                }, backAccount.uid, backAccount.token, backAccount.email ?: "")
                            } else {
                                goRealNameOrSuccess(value, backAccount)
                            }
                        }

                        // Gives the subscriber the token_invalid text to show for API errors
                        // instead of the server message.
                        override fun getAPIExceptionShow(): String {
                            return MDKTools.getString("token_invalid")
                        }

                        // The base error handling runs first. Only a token-invalid APIException
                        // then removes the account, closing the activity before the login view is
                        // reopened.
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_FAILED,account.uid)
                            //如果检测的是token无效，需要重新登录
                            if (e is APIException && e.isTokenInvalid){
                                DBManager.getInstance().deleteById(account.id)
                                MDKAccountManager.setLoginStatus(false)
                                mActivity.sdkActivity.finish()
                                backLoginView()
                            }
                        }
                    })
                    .let {
                        compositeSubscription.add(it)
                    }
        }
    }


    /**
     * 使用通行证账号选择列表登录
     */
    private fun passportAccountListLogin(account: Account) {
        // If passportPlatform() returns null, the safe call skips login, so only the request trace
        // is sent and no callback ever fires.
        MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_REQUEST,account.uid)
        MDKInternal.passportPlatform()?.login(
                ComboApplication.getCurrentActivity(),
                account.uid,
                object : ILoginCallback {

                    // Only defers to the interface's default behaviour.
                    override fun onAuthLoginEnd(passportAccount: com.landaren.platform.account.sdk.bean.Account?) {
                        super.onAuthLoginEnd(passportAccount)
                    }

                    // Also defers to the default behaviour and adds nothing for close codes.
                    override fun onClose(code: Int) {
                        super.onClose(code)
                    }

                    override fun onSuccess(passportAccount: com.landaren.platform.account.sdk.bean.Account?) {
                        MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_SUCCESS,passportAccount?.aid)
                        // When real-person verification is needed, the activity is finished from
                        // that flow's callback and loginResult is not called on this path.
                        if (passportAccount?.needRealPerson == true) {
                            // 如果需要实人认证
                            RealPersonManager.passportRealPeron({
                                mActivity.sdkActivity.finish()
                            }, null);
                        } else {
                            mActivity.sdkActivity.finish()
                            // Reports the passport aid and tokenStr, with false as the third
                            // argument, after the activity has finished.
                            LoginManager.getInstance().loginResult(
                                    passportAccount?.aid, passportAccount?.tokenStr, false
                            )
                        }
                    }

                    // The failure toast text comes from PassportBridge based on retCode and msg.
                    // Only a token-invalid code also closes this screen and reopens login.
                    override fun onFailed(retCode: Int, msg: String) {
                        MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_FAILED,account.uid)
                        ReplaceableUIManager.showToast(PassportBridge.toastMessage(retCode, msg))
                        if (PassportBridge.isTokenInvalid(retCode)) {
                            mActivity.sdkActivity.finish()
                            backLoginView()
                        }
                    }

                    // Cancelling brings the login UI back without finishing this activity.
                    override fun onCancel(retCode: Int) {
                        LoginManager.getInstance().showLoginUI()
                    }
                })
    }


    /**
     * 快速登录成功与否后的跳转逻辑
     */
    fun goRealNameOrSuccess(entity: PhoneLoginEntity, backAccount: Account) {
        MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(backAccount)
        mActivity.sdkActivity.finish()
        //判断是否需要实名认证
        if (entity.needBindRealName()) {
            RealNameManager.getInstance().open(1)
        } else if (entity.needModifyRealName()) {
            ModifyRealNameActivity.navigate(entity)
        } else if (entity.needRealPerson()) {
            RealPersonManager.open(entity)
        } else {
            //登录成功
            LoginManager.getInstance().loginResult(backAccount.uid, backAccount.token, false)
            LoginSuccessTipsManager.getInstance().showOld()
        }
    }


    /**
     * A null account is ignored. Type 3 is checked first, before the passport flag, so guest
     * entries always use the guest request even when passport login is on.
     */
    fun startVerify(account: Account?) {
        account ?: return
        if (account.type == 3) {
            // client and device go in the base map and g_version in mapSign;
            // HttpCompleteUtils.completeSign builds the signed request parameters from both.
            val map = hashMapOf<String, Any?>(
                    "client" to        SDKInfo.clientType,
                    "device" to  MDKConfig.getInstance().gameConfig.deviceId)
            val mapSign = mapOf<String, Any?>("g_version" to        SDKInfo.callerInfo.gameVersion)
            val requestMap = HttpCompleteUtils.completeSign(map, mapSign);
            MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_REQUEST,account.uid)
            mModel.guestLogin(requestMap)
                    .subscribe(object :ProgressSubscriber<GuestLoginEntity>(){
                        // A guest failure only clears the login status and sends the failure
                        // trace; the activity stays open so another entry can be chosen.
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            MDKAccountManager.setLoginStatus(false)
                            MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_FAILED,account.uid)
                        }

                        // The guest account is saved through saveGuestAccount, and loginResult
                        // gets true as its third argument, where the other routes pass false.
                        override fun call(value:GuestLoginEntity) {
                            mActivity.sdkActivity.finish()
                            val guestAccount = value.obtainGuest()
                            MDKConfig.getInstance().currentAccount =
                                    DBManager.getInstance().saveGuestAccount(guestAccount)
                            LoginManager.getInstance().loginResult(guestAccount.uid, guestAccount.token, true)
                            LoginSuccessTipsManager.getInstance().showOld()
                            MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_SUCCESS,account.uid)
                        }

                    })
                    .let { compositeSubscription.add(it) }
        } else if (MDKInternal.isOpenPassport()) {
            passportAccountListLogin(account)
        } else {
            mdkAccountListLogin(account)
        }
    }
}
