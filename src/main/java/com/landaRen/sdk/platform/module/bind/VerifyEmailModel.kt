/*
 * Wraps account-service calls for an email check: creating a ticket, requesting an email captcha
 * and verifying that captcha, each returned as an rx Observable for the caller to subscribe to.
 * The captcha calls key their requests by a caller-supplied ticket string and action type.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.entity.EmailCaptchaRequest
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.entity.VerifyEmailCaptchaRequest
import com.landaren.combo.net.rxadapter.RxJavaObservableAdapter
import rx.Observable

class VerifyEmailModel : ApiContract.CreateTicket,
    ApiContract.VerifyEmail, ApiContract.SendCaptchaWithManMachineVerify {

    /**
     * The action type is fixed to bind_mobile whatever the caller wants, and null uuid or token go
     * into the map as null values. Unlike the other two methods, the result skips
     * RxJavaObservableAdapter.compose.
     */
    override fun createTicket(uuid: String?, token: String?): Observable<TicketEntity> {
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

    override fun sendCaptcha(
        actionType: String,
        ticket: String,
        mobile: String?,
        safeMobile: Boolean,
        verifyHeader: String
    ): Observable<Any?> {
        // Only ticket, actionType and verifyHeader reach the request, with verifyHeader passed
        // beside the request body.
        return RxJavaObservableAdapter.compose(
            AccountService.emailCaptchaByTicket(
                verifyHeader, EmailCaptchaRequest(
                    ticket, actionType
                )
            )
        )
    }

    override fun verifyEmail(actionType: String, ticket: String, captcha: String): Observable<Any?> {
        return RxJavaObservableAdapter.compose(
            AccountService.verifyEmailCaptcha(
                VerifyEmailCaptchaRequest(
                    ticket, actionType, captcha
                )
            )
        )
    }
}
