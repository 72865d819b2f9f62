/*
 * Sends the requests for binding a mobile number to an account: a bind ticket, a captcha and the
 * bind itself. Each method first asks the shared runtimeDirector whether its own index (1, 2 or 0)
 * is redirected, and if so returns whatever invocationDispatch gives back. Otherwise it builds a
 * parameter map, passes it through HttpCompleteUtils.completeNotSign and hands it to
 * AccountService. No call order between the three is enforced here.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaren.combo.net.rxadapter.RxJavaObservableAdapter
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import rx.Observable

class BindSafePhoneModel :
    ApiContract.CreateTicket,
    ApiContract.BindMobile,
    ApiContract.SendCaptchaWithManMachineVerify {
    override fun createTicket(uuid: String?, token: String?): Observable<TicketEntity> {
        // With runtimeDirector null the safe call yields null, which is not true, so the request
        // below runs.
        if (runtimeDirector?.isRedirect(1) == true) {
            // The dispatched result is cast unchecked; a value that is not an Observable fails
            // here with a cast error.
            return runtimeDirector?.invocationDispatch(1, this, arrayOf(uuid, token)) as Observable<TicketEntity>
        }
        return AccountService.createTicket(
            HttpCompleteUtils.completeNotSign(
                hashMapOf(
                    "action_type" to "bind_mobile",
                    "account_id" to uuid,
                    "game_token" to token
                )
            )
        )
    }

    override fun bindMobile(
        captcha: String?,
        mobile: String?,
        ticket: String?,
        uid: String?
    ): Observable<Any?> {
        if (runtimeDirector?.isRedirect(2) == true) {
            return runtimeDirector?.invocationDispatch(2, this, arrayOf(captcha, mobile, ticket, uid)) as Observable<Any?>
        }
        // The area code is fixed, so every mobile is sent with the +86 prefix whatever number the
        // caller passes.
        return AccountService.bindMobile(
            HttpCompleteUtils.completeNotSign(
                hashMapOf(
                    "area_code" to "+86",
                    "captcha" to captcha,
                    "mobile" to mobile,
                    "ticket" to ticket,
                    "uid" to uid
                )
            )
        )
    }

    override fun sendCaptcha(
        actionType: String?,
        ticket: String?,
        mobile: String?,
        safeMobile: Boolean,
        verifyHeader: String?
    ): Observable<Any?> {
        if (runtimeDirector?.isRedirect(0) == true) {
            return runtimeDirector?.invocationDispatch(
                0,
                this,
                arrayOf(actionType, ticket, mobile, safeMobile, verifyHeader)
            ) as Observable<Any?>
        }
        // Only this request is wrapped by RxJavaObservableAdapter.compose. The verify header goes
        // to AccountService as its own argument, not inside the parameter map.
        return RxJavaObservableAdapter.compose(
            AccountService.sendCaptcha(
                verifyHeader,
                HttpCompleteUtils.completeNotSign(
                    hashMapOf(
                        "action_type" to actionType,
                        "action_ticket" to ticket,
                        "mobile" to mobile,
                        "safe_mobile" to safeMobile
                    )
                )
            )
        )
    }

    companion object {
        /**
         * As a JVM static field it can be set from outside. While it stays null, all three methods
         * take their normal path.
         */
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
