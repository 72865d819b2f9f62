/*
 * Builds request parameter maps for account checks, MMT creation, email login, email registration,
 * email captcha and binding, and hands each to an AccountService call, returning that call's
 * Observable. Every map goes through completeNotSign before it is sent; the bind body is passed
 * through unchanged. The class holds no state between calls, and the MMT entity or key that
 * checkAccount, sendEmailCaptcha and register use comes from the caller.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils.Companion.completeNotSign
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CheckAccountEntity
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.utils.RSAUtils
import com.landaRen.support.utils.StringUtils
import okhttp3.RequestBody
import rx.Observable

class BindEmailSinglePwdModel : ApiContract.AccountLogin, ApiContract.PhoneBinding, ApiContract.CreateMMT, ApiContract.EmailRegister, ApiContract.EmailCaptcha, ApiContract.BindEmail {
    /**
     * 绑定
     */
    override fun bind(body: RequestBody)=AccountService.guestBind(body)

    /**
     * 账号检查
     */
    override fun checkAccount(loginAccount: String, device: String, entity: MMTEntity?): Observable<CheckAccountEntity> {
        val params = hashMapOf<String, Any>()
        params["account"] = loginAccount
        params["device"] = device
        // The mmt entry is added only when an entity is present and not empty, so a blank entity
        // is never sent.
        if (entity != null && !entity.isEmpty()) {
            params["mmt"] = entity
        }
        return AccountService.checkAccount(params.completeNotSign())
    }

    /**
     * 创建MMT
     */
    override fun createMMT(sceneType: String?): Observable<CreateMMTEntity> {
        // All body values are fixed except now, which is the current time in milliseconds.
        val body = hashMapOf<String, Any>("scene_type" to 2,"now" to System.currentTimeMillis(),"mmt_type" to 1)
        return AccountService.createMMT(body.completeNotSign())
    }

    /**
     * 邮箱登录
     * @param username：用户账号
     * @param password：用户密码
     */
    override fun login(username: String?, password: String?, headers: String): Observable<PhoneLoginEntity> {
        // username!! throws NullPointerException for a null username before any request is built;
        // the password is RSA-encrypted with the embedded public key, and is_crypto marks it as
        // encrypted.
        val body1 = hashMapOf(
            "account" to username!!,
            "password" to RSAUtils.encryptByPublicKey(password, "MIGfMA0GCSuIMKy6SEANNQVGW9YETHGTnUKAyALBvikzLUHU2WKzk/mrzIH+BZv5fS4HicZEymas8FOW8cNxUDqZacieSszvIYBIaUK1O2bpXMW5iGX6nBxu1nGdR9ym\n2KaHAvoioh80bYHenr0BpuVYMiuJGKKV81CpIuDOD4Sc/xdrFijxlKQGrIEbXz+R\nPtMg44kMoCStdj+rRSIRNRVZ\n"),
            "is_crypto" to true
        )
        return AccountService.login(headers, body1.completeNotSign())
    }

    /**
     * 邮箱注册
     * @param email：用户邮箱
     * @param password：用户密码
     */
    override fun register(
        email: String?,
        password: String?,
        mmtKey: String?,
        geetestChallenge: String?,
        geetestValidate: String?,
        geetestSeccode: String?,
        emailCaptcha: String?
    ): Observable<PhoneLoginEntity> {
        val body = hashMapOf<String, Any?>(
                "email" to email,
                "password" to password,
                "is_crypto" to true
            )
        // regist_url tags the registration with the platform and the configured version, so
        // version 1.2 gives Android_1.2.
        body["regist_url"] = "Android_${MDKConfig.getInstance().version}"
        // The four MMT and geetest fields are added together, and only when StringUtils.isEmpty
        // reports false for them; otherwise none of them is sent.
        if (StringUtils.isEmpty(mmtKey, geetestChallenge, geetestValidate, geetestSeccode)) {
        } else {
            body["mmt_key"] = mmtKey
            body["geetest_challenge"] = geetestChallenge
            body["geetest_validate"] = geetestValidate
            body["geetest_seccode"] = geetestSeccode
        }
        // captcha is sent only for a non-null, non-empty emailCaptcha.
        if (!TextUtils.isEmpty(emailCaptcha)) {
            body["captcha"] = emailCaptcha
        }
        return AccountService.registerEmail(body.completeNotSign())
    }

    /**
     * 发送邮箱验证码
     */
    override fun sendEmailCaptcha(actionType: String, email: String, entity: MMTEntity?): Observable<Any>{
        val params = hashMapOf<String, Any>(
                "action_type" to actionType,
                "email" to email
        )
        // Unlike checkAccount, an empty entity is still sent here; only null is left out.
        if (entity != null) {
            params["mmt"] = entity
        }
        return AccountService.emailCaptcha(params.completeNotSign())
    }
}
