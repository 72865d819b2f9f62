/*
 * Wraps the account endpoints used by the real-person flow. requestTicket posts a ticket request
 * and passes the ticket to a callback only on success. requestRealPerson picks the verify or bind
 * call from the opt string, and confirmRealPerson confirms a ticket. Each method first checks the
 * object's runtimeDirector: when one is set and redirects that method's index, it receives the
 * arguments and the local body is skipped.
 */
package com.landaRen.sdk.platform.module.shiren

import android.text.TextUtils
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.entity.ConfirmRealPersonRequest
import com.landaRen.sdk.platform.entity.RealPersonEntity
import com.landaRen.sdk.platform.entity.RealPersonRequest
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import rx.Observable

object RealPeopleService {
    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    /**
     * The action callback is the only way a result comes back, and nothing is returned.
     */
    fun requestTicket(
        uid: String,
        token: String,
        actionType: String,
        action: (ticket: String) -> Unit
    ) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(uid, token, actionType, action))
            return
        }
        val map = hashMapOf<String, Any>(
            "action_type" to actionType,
            "account_id" to uid,
            "game_token" to token
        )
        // Subscribing here starts the request. The returned subscription is not kept, so the
        // request cannot be cancelled from this method.
        AccountService.createTicket(
            HttpCompleteUtils.completeNotSign(map)
        )
            .subscribe(
                RequestTicketSubscriber(action)
            )
    }

    @Suppress("UNCHECKED_CAST")
    fun requestRealPerson(ticket: String, opt: String): Observable<RealPersonEntity> {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return runtimeDirector.invocationDispatch(1, this, arrayOf<Any?>(ticket, opt)) as Observable<RealPersonEntity>
        }
        return AccountService.let {
            val gameBiz = SDKInfo.gameBiz()
            val request = RealPersonRequest(ticket)
            // Only an exact match with VERIFY_REALPEOPLE_OPT selects verification; that value is
            // read through its getter, which can be redirected. Any other opt, including
            // BIND_REALPEOPLE_OPT, goes to bindRealPerson, and the Observable is returned
            // unsubscribed for the caller to subscribe.
            if (TextUtils.equals(RealPersonManager.VERIFY_REALPEOPLE_OPT, opt)) {
                it.verifyRealPerson(gameBiz, request)
            } else {
                it.bindRealPerson(gameBiz, request)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun confirmRealPerson(ticket: String, actionType: String?): Observable<Any?> {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return runtimeDirector.invocationDispatch(2, this, arrayOf<Any?>(ticket, actionType)) as Observable<Any?>
        }
        return AccountService.let {
            val gameBiz = SDKInfo.gameBiz()
            val request =
                ConfirmRealPersonRequest(ticket, actionType ?: "bind_realperson")
            it.confirmRealPerson(gameBiz, request)
        }
    }
}
