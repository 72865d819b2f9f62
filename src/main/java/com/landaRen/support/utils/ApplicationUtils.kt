package com.landaRen.support.utils

import android.content.Context
import android.content.pm.ApplicationInfo

/** Facts about the running application. */
object ApplicationUtils {

    /** True when the app is built debuggable. */
    @JvmStatic
    fun isDebug(context: Context?): Boolean =
        context != null && (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
