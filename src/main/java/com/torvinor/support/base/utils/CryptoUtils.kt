package com.torvinor.support.base.utils

import android.content.Context

/** Keeps the application context that the SDK's stored-data encryption works with. */
object CryptoUtils {
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
