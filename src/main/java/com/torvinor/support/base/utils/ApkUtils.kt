package com.torvinor.support.base.utils

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

/** Facts about an installed package. */
object ApkUtils {

    /** The MD5 of this app's first signing certificate, as lower-case hex; null when unreadable. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getSignature(context: Context): String? = try {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        val cert = info.signatures?.firstOrNull()?.toByteArray()
        cert?.let { MessageDigest.getInstance("MD5").digest(it).joinToString("") { b -> "%02x".format(b) } }
    } catch (e: Exception) {
        null
    }
}
