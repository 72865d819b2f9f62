package com.landaren.combo.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * The companion community app that can authorise a login: its package comes from the app's
 * string resource "companion_app_package" (none set: no companion app, auth login stays off),
 * and it must be at least MYSSupportVersion.
 */
object APKHelper {
    /** The lowest companion-app version code that answers an auth request. */
    const val MYSSupportVersion: Int = 1

    @JvmField
    var MYS_PACKAGE_NAME: String = ""

    private var cachedVersion = ""

    /** True when the companion app is installed in a version that supports auth login. */
    @JvmStatic
    fun isMYSSupported(context: Context?): Boolean {
        context ?: return false
        if (MYS_PACKAGE_NAME.isEmpty()) {
            val id = context.resources.getIdentifier("companion_app_package", "string", context.packageName)
            if (id != 0) MYS_PACKAGE_NAME = context.getString(id)
        }
        if (MYS_PACKAGE_NAME.isEmpty()) return false
        return try {
            val info = context.packageManager.getPackageInfo(MYS_PACKAGE_NAME, 0)
            val code = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()
            cachedVersion = info.versionName ?: code.toString()
            code >= MYSSupportVersion
        } catch (e: PackageManager.NameNotFoundException) {
            cachedVersion = ""
            false
        }
    }

    /** The companion-app version the last check found ("" when not installed). */
    @JvmStatic
    fun getCachedMYSVersion(): String = cachedVersion
}
