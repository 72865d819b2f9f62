package com.landaren.zennorio.interfaces.router

import android.app.Activity
import com.landaren.zennorio.commonlib.arouter.ServiceProvider

/**
 * Opens the native page a deep link names; false when the link is not handled.
 */
interface RouterService : ServiceProvider {
    fun openNativePage(context: Activity, url: String?): Boolean
}
