/*
 * Holds a function-name constant built by prefixing "web_", giving "web_set_volume".
 */
package com.landaRen.sdk.constants

object WebViewConst {

    object FuncName {

        const val BASE = "web_"

        const val SET_WEB_VIEW_VOLUME = BASE + "set_volume"
    }

}
