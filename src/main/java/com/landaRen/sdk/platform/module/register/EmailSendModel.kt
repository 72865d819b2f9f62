/*
 * Builds the request maps for email registration, sending an email code and creating a
 * verification. Each map goes through HttpCompleteUtils.completeNotSign and then to the matching
 * AccountService call, whose Observable is returned. As in the activity, each method defers to the
 * companion m__m RuntimeDirector when that object reports the method's index as redirected.
 */
package com.landaRen.sdk.platform.module.register

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import rx.Observable

class EmailSendModel : ApiContract.EmailCaptcha,
    ApiContract.EmailRegister, ApiContract.CreateMMT {
    override fun register(
        email: String?,
        password: String?,
        mmtKey: String?,
        geetestChallenge: String?,
        geetestValidate: String?,
        geetestSeccode: String?,
        emailCaptcha: String?
    ): Observable<PhoneLoginEntity> {
        val m__m = EmailSendModel.m__m
        if (m__m != null && m__m.isRedirect(0)) {
            return m__m.invocationDispatch(0, this, arrayOf(email,password,mmtKey,geetestChallenge,geetestValidate,geetestSeccode,emailCaptcha)) as Observable<PhoneLoginEntity>
        }
        // Of the seven parameters, only email, password and emailCaptcha go into the map, along
        // with a fixed is_crypto of true and regist_url.
        val map: MutableMap<String, Any?> = HashMap()
        map["email"] = email
        map["password"] = password
        map["is_crypto"] = true
        val config: MDKConfig = MDKConfig.getInstance()
        // For a config version of 2.0 this gives "Android_2.0".
        map["regist_url"] = "Android_" + config.version
        map["captcha"] = emailCaptcha
        return AccountService.registerEmail(HttpCompleteUtils.completeNotSign(map))
    }

    override fun sendEmailCaptcha(
        actionType: String,
        email: String,
        mmt: MMTEntity?
    ): Observable<Any> {
        val m__m = EmailSendModel.m__m
        if (m__m != null && m__m.isRedirect(1)) {
            return m__m.invocationDispatch(1, this, arrayOf(actionType,email,mmt)) as Observable<Any>
        }
        val map: MutableMap<String, Any> = hashMapOf<String, Any>()
        map.put("action_type", actionType)
        map.put("email", email)
        // mmt is added only when given, so a call without verification sends just action_type and
        // email.
        if (null != mmt) {
            map.put("mmt", mmt)
        }
        return AccountService.emailCaptcha(HttpCompleteUtils.completeNotSign(map))
    }

    override fun createMMT(sceneType: String?): Observable<CreateMMTEntity> {
        val m__m = EmailSendModel.m__m
        if (m__m != null && m__m.isRedirect(2)) {
            return m__m.invocationDispatch(2, this, arrayOf(sceneType)) as Observable<CreateMMTEntity>
        }
        val map: MutableMap<String, Any> = HashMap()
        // These values are fixed here: scene_type 2 and mmt_type 1, with now set to the current
        // time in milliseconds.
        map["scene_type"] = 2
        map["now"] = System.currentTimeMillis()
        map["mmt_type"] = 1
        return AccountService.createMMT(HttpCompleteUtils.completeNotSign(map))
    }

    companion object {
        /**
         * While this is null, every method here runs its own body.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
