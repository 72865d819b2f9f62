package com.torvinor.support.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PathUtils
import com.landaRen.support.utils.getFontEntirePath
import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.zennorio.commonlib.utils.VersionEntity
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedHashMap
import java.util.TreeMap
import java.util.regex.Pattern
import org.json.JSONObject

object Tools {
    /**
     * Shared by every method of this object and never assigned here. While it stays null, each
     * method runs its local body.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread. getMMainHanlder
     * returns this same instance unless redirected.
     */
    @JvmField
    val mMainHanlder: Handler = Handler(Looper.getMainLooper())

    /**
     * Returns an empty TreeMap ordered by String.compareTo, which compares UTF-16 code units, so
     * "B" (66) sorts before "a" (97). clazz only fixes the value type and is passed along when
     * redirected.
     */
    fun <T> getSortMap(clazz: Class<T>): TreeMap<String, T> {
        val ats = m__m
        return if (ats != null && ats.isRedirect(1)) {
            ats.invocationDispatch(
                1, this, arrayOf<Any?>(
                    clazz
                )
            ) as TreeMap<String, T>
        } else TreeMap(object : Comparator<String> {
            override fun compare(o1: String, o2: String): Int {
                return o1.compareTo(o2)
            }
        })
    }

    // 设置全局字体
    fun applyFont(view: View) {
        val ats = m__m
        if (ats != null && ats.isRedirect(2)) {
            ats.invocationDispatch(
                2, this, arrayOf<Any>(
                    view
                )
            )
            return
        }
        // The font follows the caller's language: one resolved path is used both to build the
        // typeface and to apply it. Any failure is only logged at debug level, and the method
        // returns normally.
        try {
            val language = SDKInfo.callerInfo.language
            val fontPath = getFontEntirePath(
                view.context, language
            )
            com.landaRen.support.utils.Tools.applyFont(
                view,
                fontPath,
                com.landaRen.support.utils.Tools.createTypeface(view.context, fontPath)
            )
        } catch (e: Exception) {
            LogUtils.d("platform set font error", e)
        }
    }

    fun getConfigMapJson(
        context: Context,
        name: String
    ): Map<String, String> {
        val ats = m__m
        return if (ats != null && ats.isRedirect(3)) {
            ats.invocationDispatch(
                3, this, arrayOf<Any>(
                    context, name
                )
            ) as Map<String, String>
        } else {
            // Starts empty, so a missing asset, a parse failure or a null parse result all yield
            // an empty map rather than an exception.
            var map: Map<String, String> = LinkedHashMap()
            try {
                // Opens the bundled asset under sdk/image/common/ with name used exactly as given,
                // so name must include any extension.
                val `is` = context.assets.open("sdk/image/common/" + name)
                map =
                    GsonUtils.toMaps<String>(com.landaRen.support.utils.Tools.readByIs(`is`)) ?: map
            } catch (e: Exception) {
                LogUtils.e("get $name failed!", e)
            }
            map
        }
    }

    fun getConfigListJson(
        context: Context,
        name: String
    ): Map<String, Map<String, String>> {
        val ats = m__m
        return if (ats != null && ats.isRedirect(4)) {
            ats.invocationDispatch(
                4, this, arrayOf<Any>(
                    context, name
                )
            ) as Map<String, Map<String, String>>
        } else {
            // Keyed by each entry's classPath value. A later entry with the same classPath
            // replaces the earlier one.
            val map: MutableMap<String, Map<String, String>> = LinkedHashMap()
            try {
                val `is` = context.assets.open("sdk/image/common/" + name)
                val result = GsonUtils.toList(
                    com.landaRen.support.utils.Tools.readByIs(`is`),
                    Map::class.java
                ) as List<Map<String, String>>
                for (l in result) {
                    // An entry without classPath makes this cast throw. The catch below logs it,
                    // and the entries added before it are still returned.
                    map[l["classPath"] as String] = l
                }
            } catch (e: Exception) {
                LogUtils.e("get $name failed!", e)
            }
            map
        }
    }

    fun getMMainHanlder(): Handler {
        val ats = m__m
        return if (ats != null && ats.isRedirect(0)) {
            ats.invocationDispatch(
                0, this, EmptyArgs.EMPTY
            ) as Handler
        } else mMainHanlder
    }

    private fun getDataFilePath(context: Context, key: String): String {
        val ats = m__m
        return if (ats != null && ats.isRedirect(10)) {
            ats.invocationDispatch(
                10, this, arrayOf<Any>(
                    context, key
                )
            ) as String
        } else {
            // Builds the data directory, a fixed SDK folder, then /s/<key>/s, adds _os and then
            // _dev according to the two checks on H, and always ends with a separator. For
            // example, key "version" with both checks true ends in /s/version/s_os_dev/.
            var path =
                PathUtils.getDataFilePath(context) + "mihoyo_sdk/s/" + key + "/s"
            if (H.isOversea()) {
                path += "_os"
            }
            if (H.isDev()) {
                path += "_dev"
            }
            path += File.separator
            path
        }
    }

    /**
     * Points at the per-language data file, for example lang "en" gives the data-key directory
     * plus en.json. Nothing is created or checked here.
     */
    fun getSPath(context: Context, lang: String): String {
        val ats = m__m
        return if (ats != null && ats.isRedirect(5)) {
            ats.invocationDispatch(
                5, this, arrayOf<Any?>(
                    context, lang
                )
            ) as String
        } else getDataFilePath(
            context,
            "data"
        ) + lang + ".json"
    }

    fun getSVersion(context: Context, lang: String): Int {
        val ats = m__m
        return if (ats != null && ats.isRedirect(6)) {
            ats.invocationDispatch(
                6, this, arrayOf<Any?>(
                    context, lang
                )
            ) as Int
        } else {
            // This is the same path that saveVersion writes, so stored versions stay paired per
            // language.
            val versionPath =
                getDataFilePath(context, "version") + "version_" + lang + ".json"
            val versionFile = File(versionPath)
            if (!versionFile.exists()) {
                // Zero stands for "no stored version". It is also returned when parsing yields
                // null or reading throws an IOException.
                return 0
            }
            try {
                val versionEntity = GsonUtils.toBean(
                    com.landaRen.support.utils.Tools.readByIs(FileInputStream(versionFile)),
                    VersionEntity::class.java
                )
                return versionEntity?.version ?: 0
            } catch (e: IOException) {
                e.printStackTrace()
            }
            0
        }
    }

    fun saveVersion(context: Context, lang: String, version: Int) {
        val ats = m__m
        if (ats != null && ats.isRedirect(7)) {
            ats.invocationDispatch(
                7, this, arrayOf<Any?>(
                    context, lang, Integer.valueOf(version)
                )
            )
            return
        }
        // Serialises the version through GsonUtils into the JSON that getSVersion later parses
        // back as the same entity type.
        val versionEntity = VersionEntity(version)
        val content = GsonUtils.toString(versionEntity)
        val path =
            getDataFilePath(context, "version") + "version_" + lang + ".json"
        var fos: FileOutputStream? = null
        // Missing parent folders and the file are created first. Opening without append truncates,
        // so the file holds only the newest version.
        try {
            val data = File(path)
            if (!data.parentFile.exists()) {
                data.parentFile.mkdirs()
            }
            if (!data.exists()) {
                data.createNewFile()
            }
            fos = FileOutputStream(data)
            fos.write(content.toByteArray())
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Closing in finally runs even after a write failure. All errors are only printed, so
            // callers never see them.
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Writes data as UTF-8 text to path, replacing any earlier content. path is used as given, for
     * example one built by getSPath.
     */
    fun saveSData(data: String, path: String) {
        val ats = m__m
        if (ats != null && ats.isRedirect(8)) {
            ats.invocationDispatch(
                8, this, arrayOf<Any?>(
                    data, path
                )
            )
            return
        }
        LogUtils.d("save data :$data")
        var fos: FileOutputStream? = null
        try {
            val file = File(path)
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            fos = FileOutputStream(file)
            fos.write(data.toByteArray())
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun jsonStrToMap(jsonStr: String?): Map<String, String> {
        val ats = m__m
        return if (ats != null && ats.isRedirect(9)) {
            ats.invocationDispatch(
                9, this, arrayOf<Any?>(
                    jsonStr
                )
            ) as Map<String, String>
        } else {
            val map: MutableMap<String, String> = LinkedHashMap()
            // Null or empty input returns the empty map without parsing.
            if (jsonStr == null || jsonStr.isEmpty()) return map
            try {
                val jsonObject = JSONObject(jsonStr)
                val iterator = jsonObject.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    // Each value must be a JSON string. A number, boolean or nested object makes
                    // this cast throw, and the catch leaves only the keys read before it.
                    val value = jsonObject[key] as String
                    map[key] = value
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            map
        }
    }

    /**
     * 是否以Unicode转义开头
     */
    private fun isStartWithUnicode(keyword: String?): Boolean {
        val ats = m__m
        return if (ats != null && ats.isRedirect(13)) {
            ats.invocationDispatch(
                13, this, arrayOf<Any?>(
                    keyword
                )
            ) as Boolean
        } else {
            if (keyword == null || keyword.isEmpty()) {
                return false
            }
            if (!keyword.startsWith("\\u")) {
                return false
            }
            if (keyword.length < 6) {
                return false
            }
            val codeString = keyword.substring(2, 6)
            Pattern.matches(pattern, codeString)
        }
    }

    /**
     * One hex digit class. pattern repeats it four times to match exactly the four digits of an
     * escape.
     */
    @JvmField
    val singlePattern = "[0-9a-fA-F]"

    @JvmField
    val pattern = singlePattern + singlePattern + singlePattern + singlePattern

    /**
     * unicode 以\u开始的字符串转换为中文字
     */
    private fun ustartToCn(keyword: String): String {
        val ats = m__m
        return if (ats != null && ats.isRedirect(12)) {
            ats.invocationDispatch(
                12, this, arrayOf<Any>(
                    keyword
                )
            ) as String
        } else {
            val codeString = "0x" + keyword.substring(2, 6)
            val codeInt = Integer.decode(codeString)
            codeInt.toChar().toString()
        }
    }

    /**
     * unicode 以\u开的字符串转换为中文
     */
    fun unicodeToCn(str: String): String {
        val ats = m__m
        if (ats != null && ats.isRedirect(11)) {
            return ats.invocationDispatch(
                11, this, arrayOf<Any>(
                    str
                )
            ) as String
        }
        // Walks the text once, copying plain characters and replacing each valid escape with the
        // character it encodes.
        val sb = StringBuilder()
        val chars = str.toCharArray()
        var i = 0
        val length = chars.size
        while (i < length) {
            val c = chars[i]
            val sub = str.substring(i)
            if (isStartWithUnicode(sub)) {
                sb.append(ustartToCn(sub))
                i += 5
            } else {
                sb.append(c)
            }
            i++
        }
        var result = sb.toString()
        // A backslash directly before an ideographic space (U+3000) is dropped, leaving only the
        // space.
        if (result.contains("\\\u3000")) {
            result = result.replace(("\\\\" + "\u3000").toRegex(), "\u3000")
        }
        if (result.contains("\\n")) {
            // This pattern matches a literal backslash followed by n and turns it into a newline.
            result = result.replace("\\\\n".toRegex(), "\n")
        }
        return result
    }
}
