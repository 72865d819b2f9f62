package com.torvinor.framework.utils

import android.content.Context
import android.content.pm.PackageManager

/** Facts about the SDK as the app ships it. */
object FrameworkTools {

    /** The SDK version the app declares (meta-data "sdk_version"), else default. */
    fun getSdkVersion(context: Context?, default: String): String {
        context ?: return default
        return try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.get("sdk_version")?.toString() ?: default
        } catch (e: PackageManager.NameNotFoundException) {
            default
        }
    }
}
