/*
 * Contract that takes an Activity, nullable URL and name, and returns a Boolean.
 */
package com.landaren.zennorio.commonlib.web

import android.app.Activity
import androidx.annotation.Keep

@Keep
interface UniWebViewRouterService {
    /**
     * The URL may be null, so implementations must handle that case.
     */
    fun handleUniWebViewUrl(context: Activity, uniWebViewUrl: String?, name: String) : Boolean
}
