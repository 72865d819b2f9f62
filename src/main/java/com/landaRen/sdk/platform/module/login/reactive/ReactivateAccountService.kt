/*
 * Sends a reactivation request carrying the action ticket and returns the Observable of the login
 * result from AccountService.
 */
package com.landaRen.sdk.platform.module.login.reactive

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import rx.Observable

/**
 *   @ClassName: ReactivateAccountService
 */
object ReactivateAccountService {
    /**
     * 网络请求
     */

    fun reactivateAccount(actionTicket : String?): Observable<PhoneLoginEntity> {
        val dataMap = hashMapOf<String, Any?>(
            "action_ticket" to actionTicket
        )

        // The language is fixed to "zh-cn", and the parameters are completed without a signature.
        return AccountService.reactivateAccount(
            "zh-cn",
            HttpCompleteUtils.completeNotSign(dataMap)
        )
    }

}
