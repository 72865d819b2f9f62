/*
 * Reports whether the device has an active network that ConnectivityManager marks as available.
 */
package com.torvinor.module.notice.utils

import android.content.Context
import android.net.ConnectivityManager

object NetUtils {

  fun isNetworkAvailable(context: Context?): Boolean {
    // A null context is treated as online rather than offline.
    if (context == null) {
      return true
    }
    val connectivityManager =
      context!!.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    return activeNetworkInfo != null && activeNetworkInfo.isAvailable
  }
}
