/*
 * Works out where downloaded font files are stored: a base directory, a sdk/font folder under it
 * that is created when missing, and a full file path for each language. Each function first checks
 * the shared hotfix hook with its own index (0, 1 or 2) and, when redirected, returns the
 * dispatched string instead. The entire path builds on the parent path, which builds on the
 * download path.
 */
package com.landaRen.support.utils

import android.content.Context
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.io.File

// Hotfix redirection hook; calls go through it when it is set.
@JvmField
var m__m: RuntimeDirector? = null

fun getFontDownloadPath(context: Context): String {
    val runtimeDirector = m__m
    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
        return runtimeDirector.invocationDispatch(
            0,
            null,
            arrayOf<Any?>(context)
        ) as String
    }
    // Prefers app-specific external storage and falls back to internal filesDir when the external
    // directory is null.
    return if (context.getExternalFilesDir("") == null) {
        context.filesDir.absolutePath
    } else {
        context.getExternalFilesDir("")!!.absolutePath
    }
}

fun getFontParentPath(context: Context): String {
    val runtimeDirector = m__m
    if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
        return runtimeDirector.invocationDispatch(
            1,
            null,
            arrayOf<Any?>(context)
        ) as String
    }
    // For example, base /data/app/files gives /data/app/files/sdk/font/.
    val fontPath = getFontDownloadPath(context) + File.separator + "sdk" + File.separator + "font/"
    val fontDir = File(fontPath)
    if (!fontDir.exists()) {
        fontDir.mkdirs()
    }
    // absolutePath drops the trailing slash of "font/", so a separator is appended again for
    // callers that concatenate file names.
    return fontDir.absolutePath + File.separator
}

fun getFontEntirePath(context: Context, lang: String): String {
    val runtimeDirector = m__m
    if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
        return runtimeDirector.invocationDispatch(
            2,
            null,
            arrayOf<Any?>(context, lang)
        ) as String
    }
    // Relies on the parent path's trailing separator to join the language's font file name.
    return getFontParentPath(context) + FontNameUtils.languageToFontName(lang)
}
