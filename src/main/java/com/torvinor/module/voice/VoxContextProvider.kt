/*
 * Supplies the application Context. It tries ComboApplication first, then the context attached to
 * VoxHandler, and throws IllegalStateException when neither is available.
 */
package com.torvinor.module.voice

import android.content.Context
import com.torvinor.openapi.ComboApplication

internal object VoxContextProvider : () -> Context {
    override fun invoke(): Context {
        return ComboApplication.getContext()
            ?: VoxHandler.injectedApplicationContext
            ?: throw IllegalStateException("Application context not available.")
    }
}
