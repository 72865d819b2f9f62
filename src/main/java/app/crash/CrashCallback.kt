/*
 * Declares a hook that receives a crash type and string custom data, and may throw.
 */
package app.crash

import com.landaren.astrolabe.crash_plugin.CrashType

interface CrashCallback {
    @Throws(Exception::class)
    fun onCrash(type: Enum<CrashType>, customData: Map<String, String>)
}
