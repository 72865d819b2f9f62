package com.landaren.combo.language

import android.content.Context
import com.landaRen.support.utils.FontNameUtils
import com.torvinor.support.base.Tools
import java.io.File

/**
 * The texts that differ by region in oversea builds, from the region pack downloaded for the
 * language ("region_<language>"); "" for a key it lacks.
 */
object MultiRegionManager {
    @Volatile
    private var strings: Map<String, String> = emptyMap()

    fun getString(key: String): String = strings[key] ?: ""

    fun setLanguage(context: Context, language: String, callback: (Boolean, String) -> Unit) {
        val file = File(Tools.getSPath(context, "region_" + FontNameUtils.getInternalLangName(language)))
        if (!file.exists()) {
            callback(false, language)
            return
        }
        strings = Tools.jsonStrToMap(file.readText())
        callback(true, language)
    }
}
