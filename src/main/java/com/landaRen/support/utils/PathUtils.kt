package com.landaRen.support.utils

import android.content.Context
import java.io.File

/** Where the SDK keeps its downloaded data: the app's files directory, with a trailing separator. */
object PathUtils {
    @JvmStatic
    fun getDataFilePath(context: Context): String = context.filesDir.absolutePath + File.separator
}
