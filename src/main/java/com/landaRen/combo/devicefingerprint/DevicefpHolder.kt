/*
 * Provides device-identifier objects for the CN and OS variants, or null when a variant's class
 * cannot be loaded at runtime. Each getter first checks the shared m__m director. If it is set and
 * isRedirect reports true for that getter's index (0 for CN, 1 for OS), the getter returns the
 * cast result of invocationDispatch. Otherwise it reads the provider inside a try block that
 * catches NoClassDefFoundError, prints the stack trace and returns null.
 */
package com.landaren.combo.devicefingerprint

import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.sdk.devicefp.DeviceUniqueIdentifier
import com.landaren.platform.sdk.devicefp.cn.DeviceUniqueIdentifierCN
import com.landaren.platform.sdk.devicefp.os.DeviceUniqueIdentifierOS

object DevicefpHolder {
    @JvmField
    var m__m: RuntimeDirector? = null

    fun devicefpCN(): DeviceUniqueIdentifier? {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            return director.invocationDispatch(0, this, EmptyArgs.EMPTY) as DeviceUniqueIdentifier?
        }
        var devicefp: DeviceUniqueIdentifier? = null
        try {
            devicefp = DeviceUniqueIdentifierCN.instance
        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }
        return devicefp
    }

    fun devicefpOS(): DeviceUniqueIdentifier? {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            return director.invocationDispatch(1, this, EmptyArgs.EMPTY) as DeviceUniqueIdentifier?
        }
        var devicefpOS: DeviceUniqueIdentifier? = null
        try {
            // The OS variant is used directly as an object, while the CN variant is read through
            // its instance property.
            devicefpOS = DeviceUniqueIdentifierOS
        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }
        return devicefpOS
    }

}
