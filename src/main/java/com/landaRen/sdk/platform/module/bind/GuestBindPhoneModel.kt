/*
 * Adapts the phone-binding and phone-login contracts onto AccountService calls. Binding forwards a
 * prebuilt request body unchanged, while login and captcha sending first build a string map of
 * form fields and then delegate. Each method returns the service's Observable directly, so
 * subscribing and threading are left to the caller. The area code is fixed to +86 for both login
 * and captcha requests.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import okhttp3.RequestBody
import rx.Observable
import java.util.HashMap

class GuestBindPhoneModel :
    ApiContract.PhoneBinding,
    ApiContract.BasePhoneLoginWithManMachineVerify {
  /**
   * 绑定手机
   *
   * @param body 需要绑定的参数
   */
  override fun bind(body: RequestBody): Observable<Any> =
      AccountService.guestBind(body)

  /**
   * 登录
   *
   * @param mobile 手机号
   * @param captcha 验证码
   */
  override fun phoneLogin(
      /* 手机号 */
      mobile: String,
      /* 验证码 */
      captcha: String,
      /* 操作类型 */
      action: String
  ): Observable<PhoneLoginEntity> =
      HashMap<String, String>().apply {
        put("mobile", mobile)
        put("captcha", captcha)
        put("action", action)
        put("area", "+86")
      }.run { AccountService.phoneLogin(this) }

  /**
   * 发送验证码
   */
  override fun sendCapcha(
      /* 手机号 */
      phoneNum: String,
      /* 验证头 */
      verifyHeader: String?
  ): Observable<LoginOrRegistCaptchaResp> =
      HashMap<String, String>().apply {
        // Only mobile and area go into the map; the nullable verification header is passed to the
        // service as a separate argument, unchanged.
        put("mobile", phoneNum)
        put("area", "+86")
      }.run { AccountService.sendLoginCaptcha(verifyHeader, this) }
}
