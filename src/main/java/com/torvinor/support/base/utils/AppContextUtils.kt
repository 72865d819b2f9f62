package com.torvinor.support.base.utils

import android.content.Context

/** Holds the application context for SDK code that has no context of its own. */
object AppContextUtils {
    var appContext: Context? = null
}
