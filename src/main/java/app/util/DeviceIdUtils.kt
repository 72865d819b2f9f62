package app.util

import android.content.Context
import app.util4.DeviceInfo4

/**
 * The device id that the app reports. While privacy is restricted (the user has not agreed to the
 * privacy terms) no id is read: callers get "".
 */
object DeviceIdUtils {

    @Volatile
    private var privacyRestricted = true

    @Volatile
    private var reportEnabled = true

    @JvmStatic
    fun setPrivacyRestricted(restricted: Boolean) {
        privacyRestricted = restricted
    }

    /** Whether the device id may be sent along with reports. */
    @JvmStatic
    fun setReportEnabled(enabled: Boolean) {
        reportEnabled = enabled
    }

    @JvmStatic
    fun getDeviceId(context: Context?): String {
        if (privacyRestricted && !DeviceInfo4.isPrivacyAgreed()) return ""
        return DeviceInfo4.getDeviceId(context)
    }
}
