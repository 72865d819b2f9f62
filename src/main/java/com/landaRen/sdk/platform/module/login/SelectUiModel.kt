package com.landaRen.sdk.platform.module.login

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.third.TapTapManager
import okhttp3.RequestBody
import rx.Observable

/** The requests of the saved-account list: a saved login checked again, a guest, a TapTap login. */
class SelectUiModel : ApiContract.TapTapVerify, ApiContract.GuestLogin {

    /** The passport checks the saved uid and token and answers the account as a login does. */
    fun verifyToken(uid: String?, token: String?): Observable<PhoneLoginEntity> =
        AccountService.autoLogin(hashMapOf("uid" to (uid ?: ""), "token" to (token ?: "")))

    override fun guestLogin(body: RequestBody): Observable<GuestLoginEntity> = AccountService.guestLogin(body)

    override fun taptapVerify(macKey: String, kid: String): Observable<PhoneLoginEntity> =
        TapTapManager.instance.compileTaptapModel(macKey, kid, true)
}
