package com.landaren.combo.language

import android.content.Context
import com.landaRen.support.utils.FontNameUtils
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.Tools
import java.io.File

/**
 * The SDK's texts in the language the game set. They come from the language pack downloaded for
 * it (a JSON map of key to text); a key the pack lacks falls back to the app's string resource
 * of that name, and then to "".
 */
object MultiLangManager {

    interface LanguageLoadListener {
        fun find(file: File, fileName: String, isInternalMode: Boolean)

        fun notFind()
    }

    @Volatile
    private var strings: Map<String, String> = emptyMap()

    @JvmStatic
    fun getString(key: String): String {
        strings[key]?.let { return it }
        val context = ComboApplication.getContext() ?: return ""
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        return if (id == 0) "" else context.getString(id)
    }

    /** callback(found, language) once the pack is read, or found false when there is none. */
    fun setLanguage(context: Context, language: String, callback: (Boolean, String) -> Unit) {
        setLanguage(context, language, false, object : LanguageLoadListener {
            override fun find(file: File, fileName: String, isInternalMode: Boolean) = callback(true, fileName)

            override fun notFind() = callback(false, language)
        })
    }

    fun setLanguage(context: Context, language: String, isInternalMode: Boolean, listener: LanguageLoadListener) {
        val file = File(Tools.getSPath(context, FontNameUtils.getInternalLangName(language)))
        if (!file.exists()) {
            listener.notFind()
            return
        }
        strings = Tools.jsonStrToMap(file.readText())
        listener.find(file, file.nameWithoutExtension, isInternalMode)
    }
}
