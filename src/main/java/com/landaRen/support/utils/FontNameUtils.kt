package com.landaRen.support.utils

import java.util.Locale

/** Names the SDK derives from a language code: its own form of the code and the font file's name. */
object FontNameUtils {

    /** "zh_CN" and "zh-CN" both become "zh-cn". */
    @JvmStatic
    fun getInternalLangName(language: String): String =
        language.trim().replace('_', '-').lowercase(Locale.ROOT)

    /** The font file that holds the glyphs of the language, e.g. "zh-cn.ttf". */
    @JvmStatic
    fun languageToFontName(language: String): String = getInternalLangName(language) + ".ttf"
}
