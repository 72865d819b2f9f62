/*
 * Builds the request maps for the email bind account check and for creating a verification
 * challenge. Each map goes through HttpCompleteUtils.completeNotSign before it reaches
 * AccountService, and the caller gets the resulting observable. Each method first checks the
 * companion runtimeDirector for its own index and returns the dispatched result instead when it is
 * redirected. The MMTEntity given to checkAccount carries any solved challenge back to the server.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.entity.CheckAccountEntity
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import rx.Observable
import java.util.HashMap

/**
 * <p>Description: 绑定Email </p>
 */
class BindEmailModel : ApiContract.BindEmail, ApiContract.CreateMMT {
    /**
     * Redirect index 1 receives the three arguments in declaration order.
     */
    override fun checkAccount(loginAccount: String, device: String, entity: MMTEntity): Observable<CheckAccountEntity> {
        return (if (runtimeDirector?.isRedirect(1) == true) runtimeDirector?.invocationDispatch(
            1,
            this,
            arrayOf<Any?>(loginAccount,device,entity)
        ) else {
            val args = HashMap<String, Any>()
            args["account"] = loginAccount as Any
            args["device"] = device as Any
            // An empty entity means no challenge result is held, so the mmt key is left out of the
            // request entirely.
            if (!entity.isEmpty) {
                args["mmt"] = entity
            }
            // The !! after the if-expression also rejects a null coming back from
            // invocationDispatch.
            AccountService.checkAccount(HttpCompleteUtils.completeNotSign(args))
        })!! as Observable<CheckAccountEntity>
    }

    override fun createMMT(sceneType: String?): Observable<CreateMMTEntity> {
        return (if (runtimeDirector?.isRedirect(
            0
        ) == true
        ) runtimeDirector?.invocationDispatch(
            0,
            this,
            arrayOf<Any?>(sceneType)
        ) else {
            // Apart from now, the current time in milliseconds, every value in this map is the
            // same on every call.
            val args: HashMap<String, Any> =
                hashMapOf("scene_type" to 2, "now" to System.currentTimeMillis(), "mmt_type" to  1)
            AccountService.createMMT(HttpCompleteUtils.completeNotSign(args))
        })!! as Observable<CreateMMTEntity>
    }

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }


}
