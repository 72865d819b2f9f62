package app.util4

import android.app.ActivityManager
import android.content.Context

/** True on a device that the system itself marks as low on RAM. */
fun isLowEndDevice(): Boolean =
    (AppUtils.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.isLowRamDevice == true
