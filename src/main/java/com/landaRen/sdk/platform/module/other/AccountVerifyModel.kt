/*
 * Assembles request bodies for an account pre-grant and grant exchange and passes them to
 * AccountService, returning its Rx Observables unchanged. One preGrant overload identifies the
 * user by account uid and game token, the other by an action ticket; grant sends a ticket and
 * code. Every body goes through HttpCompleteUtils.completeNotSign before sending.
 */
package com.landaRen.sdk.platform.module.other

import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.GrantEntity
import com.landaRen.sdk.platform.entity.PreGrantEntity
import com.landaren.combo.info.SDKInfo

import rx.Observable

class AccountVerifyModel : ApiContract.GrantWithManMachineVerify {

    override fun preGrant(
        deviceId: String,
        way: String,
        token: String,
        uid: String,
        verifyHeader: String?
    ): Observable<PreGrantEntity> {
        // Device details are nested as a map under the "device" key of the outer body, not
        // flattened into it.
        val deviceInfo = hashMapOf<String, Any>(
            Pair("device_id", deviceId),
            Pair(
                "device_name",
                DeviceUtils.getUserName(ComboApplication.getContext())
            ),
            Pair("device_model", DeviceUtils.getDeviceModel()),
            Pair("client", SDKInfo.clientType)
        )
        val params = hashMapOf<String, Any>(
            Pair("device", deviceInfo),
            Pair("account_uid", uid),
            Pair("game_token", token),
            Pair("way", way)
        )
        // The nullable verifyHeader is passed through as given, with no local check.
        return AccountService.preGrant(verifyHeader, HttpCompleteUtils.completeNotSign(params))
    }

    override fun preGrant(
        deviceId: String,
        way: String,
        actionTiket: String,
        verifyHeader: String?
    ): Observable<PreGrantEntity> {
        // Here device_id is read from the game config held by MDKConfig, not from a method
        // argument.
        val deviceInfo = hashMapOf(
            Pair("client", SDKInfo.clientType),
            Pair("device_id", MDKConfig.getInstance().getGameConfig().deviceId),
            Pair("device_model", DeviceUtils.getDeviceModel()),
            Pair("device_name", DeviceUtils.getUserName(ComboApplication.getContext()))
        )
        val params = hashMapOf(
            Pair("action_ticket", actionTiket),
            Pair("device", deviceInfo),
            Pair("way", way)
        )
        // This overload goes to preGrantByTicket, a separate service call from the uid and token
        // variant.
        return AccountService.preGrantByTicket(
            verifyHeader,
            HttpCompleteUtils.completeNotSign(params)
        )
    }

    override fun grant(ticket: String, code: String): Observable<GrantEntity> {
        // The body holds only the two given values.
        val params = hashMapOf(
            Pair("ticket", ticket),
            Pair("code", code)
        )
        return AccountService.grant(HttpCompleteUtils.completeNotSign(params))
    }
}
