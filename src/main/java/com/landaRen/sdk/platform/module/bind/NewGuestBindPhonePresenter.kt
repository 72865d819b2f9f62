/*
 * Lets a guest bind a phone by logging in with it. getCaptcha checks the number and runs a
 * man-machine check, then realGetCaptcha asks the model to send a code, and the server's reply
 * names the action the code is for. login checks the input and that stored action, then logs in by
 * phone. The returned account becomes the temp account, and the flow goes on to reactivation, to
 * real-name binding, or to startBinding. getCaptcha has to succeed before login will send
 * anything.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.utils.Tools
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils

/**
 * description: 游客绑定手机号的presenter
 *
 */
class NewGuestBindPhonePresenter(currentInterfaceId: String) :
    BaseBindPresenter<GuestBindPhoneModel>(
            currentInterfaceId,
            GuestBindPhoneModel()) {

  /** Hears whether the captcha went to the phone; seconds: how long until a new one may be asked for. */
  interface IGetCaptchaCallback {
    fun onSuccess(seconds: Int)
    fun onFailed()
  }

  /**
   * The action from the last captcha reply, which is sent back with the login. It is empty before
   * any reply and reset to empty when a captcha request fails; login refuses to send while it is
   * empty.
   */
  var actionType: String = ""
  private fun realGetCaptcha(
      mobile: String,
      verifyHeader: String?,
      callback: IGetCaptchaCallback
  ) {
    val subscription = mModel.sendCapcha(mobile, verifyHeader)
        .subscribe(
            object : ProgressSubscriber<LoginOrRegistCaptchaResp>() {
              override fun getNoticeText(): String =
                  MDKTools.getString("phone_message_request")

              override fun onError(e: Throwable) {
                super.onError(e)
                actionType = ""
                callback.onFailed()
              }

              override fun call(resp: LoginOrRegistCaptchaResp) {
                ToastUtils.show(MDKTools.getString("captcha_success"))
                actionType = resp.action
                // A fixed 60 is passed as the wait before another code may be requested; it is not
                // read from the reply.
                callback.onSuccess(60)
              }
            })
    compositeSubscription.add(subscription)
  }

  /** The page's "get code" control; the code button's text changes once the code is sent. */
  fun sendMobileCaptchaToBind(mobile: String?) {
    getCaptcha(mobile, GuestBindPhoneGetCaptchaCallback(null))
  }

  /**
   * 向服务器获取手机验证码
   *
   * @param mobile 手机号码
   */
  fun getCaptcha(mobile: String?, callback: IGetCaptchaCallback) {
    if (TextUtils.isEmpty(mobile)) {
      ToastUtils.show(MDKTools.getString("phone_empty"))
      return
    }
    if (!Tools.isPhone(mobile)) {
      ToastUtils.show(MDKTools.getString("invaild_phone"))
      return
    }
    // 进行人机验证
    ManMachineVerify.verify(
        "/shield/api/loginCaptcha",
        "login",
        null,
        mobile,
        null,
        object : ManMachineVerify.MMVerifyCallback() {
          override fun passed(verifyHeader: String) {
            // mobile is non-null here, since the empty check above would otherwise have returned.
            realGetCaptcha(mobile!!, verifyHeader, callback)
          }

          override fun failed() {
            callback.onFailed()
          }
        })
  }

  /**
   * 校验输入后使用手机号和验证码登录
   */
  fun login(
      mobile: String?,
      captcha: String?
  ) {
    if (TextUtils.isEmpty(mobile)) {
      ToastUtils.show(MDKTools.getString("phone_empty"))
      return
    }
    if (!Tools.isPhone(mobile)) {
      ToastUtils.show(MDKTools.getString("invaild_phone"))
      return
    }
    if (TextUtils.isEmpty(captcha)) {
      ToastUtils.show(MDKTools.getString("captcha_empty"))
      return
    }
    // The code must be exactly six characters, so "12345" stops here with invaild_captcha.
    if (captcha!!.length != 6) {
      ToastUtils.show(MDKTools.getString("invaild_captcha"))
      return
    }
    if (TextUtils.isEmpty(actionType)) {
      ToastUtils.show(MDKTools.getString("no_captcha"))
      return
    }
    val subscription = mModel.phoneLogin(mobile!!, captcha, actionType)
        .subscribe(
            object :
                PhoneLoginEntityProgressSubscriber(MDKConfig.getInstance().activity) {
              override fun call0(entity: PhoneLoginEntity) {
                // The account keeps the phone as its login name, type 1, and the current account's
                // login time, or 0 when there is no current account.
                val account: Account = entity.account.toAccount().apply {
                  loginAccount = mobile
                  type = 1 // 单设置的是登录方式
                  loginTime =
                      MDKAccountManager.getCurrentAccount()?.loginTime
                          ?: 0
                }
                // Set before branching so the next step can read it; NewGuestBindPhoneActivity
                // takes the phone from tempAccount when it reopens from real-name.
                MDKConfig.getInstance().tempAccount = account
                // Reactivation takes over with this page's class name, and neither real-name
                // binding nor startBinding runs here.
                if (entity.isReactiveRequired) {
                  MDKConfig.getInstance().loggingAccount = account
                  ReactivateManager.navigate(
                      "com.landaRen.sdk.platform.module.bind.NewGuestBindPhoneActivity")
                  return
                }
                // The code, uid and token go along so that NewGuestBindPhoneActivity, reopened
                // with from_model "real_name", can fill in the code and start binding.
                if (entity.needBindRealName()) {
                  // 关闭当前活动
                  ReplaceableUIManager.closeUserInterface(currentInterfaceId)

                  // 绑定实名
                  val intent = Intent()
                  intent.putExtra("code", captcha)
                  intent.putExtra("uid", account.uid)
                  intent.putExtra("token", account.token)
                  RealNameManager.getInstance()
                      .open(
                          "com.landaRen.sdk.platform.module.bind.NewGuestBindPhoneActivity",
                          intent, 3)
                  return
                }
                startBinding()
              }

              override fun getNoticeText(): String =
                  MDKTools.getString("phone_message_request")

              // A failed login clears the temp account. actionType stays set, so login can be sent
              // again without a new code.
              override fun onError(e: Throwable?) {
                super.onError(e)
                MDKConfig.getInstance().tempAccount = null
              }
            })
    compositeSubscription.add(subscription)
  }
}
