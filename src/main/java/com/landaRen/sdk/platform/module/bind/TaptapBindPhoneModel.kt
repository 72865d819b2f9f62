/*
 * Builds the request maps for the TapTap binding flow and passes them to AccountService, returning
 * its Observables unchanged. createTicket asks for a bind_third ticket for an account id and game
 * token. login sends the username with an RSA-encrypted password. phoneLogin and sendCapcha send a
 * mobile number with the area fixed to +86. thirdPartyBind packs mac key, kid and the game's
 * TapTap client id into JSON, Base64-encodes it as the access token and sends it with the action
 * ticket. Only the bind request goes through completeSign; ticket and login use completeNotSign,
 * and the two phone requests send their maps directly.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.support.utils.Base64Utils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.RSAUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import rx.Observable

class TaptapBindPhoneModel : ApiContract.ThirdPartyBind, ApiContract.AccountLogin, ApiContract.CreateTicket,
    ApiContract.BasePhoneLoginWithManMachineVerify {

    companion object {
        val runtimeDirector: RuntimeDirector? = null
    }

    override fun createTicket(uuid: String?, token: String?): Observable<TicketEntity> {
        if (runtimeDirector?.isRedirect(2) == true) {
            return runtimeDirector.invocationDispatch(2, this, arrayOf(uuid, token)) as Observable<TicketEntity>
        }
        // A null uuid or token is still put in the map, as a null value.
        var params = hashMapOf(
            "action_type" to "bind_third",
            "account_id" to uuid,
            "game_token" to token
        )
        return AccountService.createTicket(HttpCompleteUtils.completeNotSign(params))
    }

    override fun login(
        username: String,
        password: String,
        headers: String?
    ): Observable<PhoneLoginEntity> {
        if (runtimeDirector?.isRedirect(4) == true) {
            return runtimeDirector.invocationDispatch(4, this, arrayOf(username, password, headers)) as Observable<PhoneLoginEntity>
        }
        // The password is encrypted with the embedded public key before it leaves the device.
        val encryptedStr = RSAUtils.encryptByPublicKey(
            password,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
        )
        val request = HashMap<String, Any>()
        request["account"] = username
        request["password"] = encryptedStr
        // Marks the password field as encrypted.
        request["is_crypto"] = true
        return AccountService.login(
            headers, HttpCompleteUtils.completeNotSign(
                request
            )
        )
    }

    override fun phoneLogin(
        mobile: String,
        captcha: String,
        action: String
    ): Observable<PhoneLoginEntity> {
        if (runtimeDirector?.isRedirect(0) == true) {
            return runtimeDirector.invocationDispatch(0, this, arrayOf(mobile, captcha, action)) as Observable<PhoneLoginEntity>
        }
        val params = HashMap<String, String>()
        params["mobile"] = mobile
        params["captcha"] = captcha
        params["action"] = action
        params["area"] = "+86"
        // Sent without the HttpCompleteUtils step that the ticket, login and bind requests go
        // through.
        return AccountService.phoneLogin(params)
    }

    override fun sendCapcha(
        phoneNum: String,
        verifyHeader: String?
    ): Observable<LoginOrRegistCaptchaResp> {
        if (runtimeDirector?.isRedirect(1) == true) {
            return runtimeDirector.invocationDispatch(1, this, arrayOf(phoneNum, verifyHeader)) as Observable<LoginOrRegistCaptchaResp>
        }

        val params = HashMap<String, String>()
        params["mobile"] = phoneNum
        params["area"] = "+86"
        // verifyHeader is passed on as given, including null.
        return AccountService.sendLoginCaptcha(verifyHeader, params)
    }

    override fun thirdPartyBind(ticket: String?, macKey: String?, kid: String?): Observable<Any> {
        if (runtimeDirector?.isRedirect(3) == true) {
            return runtimeDirector.invocationDispatch(3, this, arrayOf(ticket, macKey, kid)) as Observable<Any>
        }

        val params = HashMap<String, String?>()
        params["mac_key"] = macKey
        params["kid"] = kid
        // The client id comes from the game config at call time, not from the intent.
        params["client_id"] = MDKConfig.getInstance().getGameConfig().getTaptapClientId()
        val request = HashMap<String, Any?>()
        request["action_ticket"] = ticket
        request["thirdparty"] = "tp"
        // The map is serialized to JSON text, its bytes taken with Kotlin's default UTF-8, and the
        // result Base64-encoded, so the access token is the encoded JSON of mac_key, kid and
        // client_id.
        request["access_token"] = Base64Utils.encode(GsonUtils.toString(params).toByteArray())
        return AccountService.taptapBind(HttpCompleteUtils.completeSign(request))
    }
}
