/*
 * Serves the presenter's TapTap verify request by handing both values to TapTapManager with the
 * flag false and returning its Observable.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.third.TapTapManager
import rx.Observable

class BindTaptapModel : ApiContract.TapTapVerify {
    override fun taptapVerify(macKey: String, kid: String): Observable<PhoneLoginEntity> {
        return TapTapManager.instance.compileTaptapModel(macKey, kid, false)
    }
}
