/*
 * Returns a device fingerprint object from either the overseas or the CN holder. A runtime
 * dispatcher can supply the result in its place.
 */
package com.torvinor.support.base

import com.landaren.combo.devicefingerprint.DevicefpHolder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import sdk.common.device.fingerprint.api.DeviceFingerprint
import com.landaren.hotfix.runtime.patch.EmptyArgs

object DevicefpProxy {
    @JvmField
    var m__m: RuntimeDirector? = null

    @JvmStatic
    fun getInstance(): DeviceFingerprint? {
        if (m__m?.isRedirect(0) == true) {
            return m__m?.invocationDispatch(0, null, EmptyArgs.EMPTY) as DeviceFingerprint?
        }
        // The holder is picked by H.isOversea(), and its result is returned unchanged.
        return if (H.isOversea()) {
            DevicefpHolder.devicefpOS()
        } else {
            DevicefpHolder.devicefpCN()
        }
    }

}
