package com.landaren.zennorio.commonlib.utils

import utils.FileUtils
import app.util4.AppUtils
import app.util4.JsonUtils
import android.content.Context
import android.graphics.Color
import android.text.Html
import app.log.Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Pattern
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Holds the localized texts; the cached language file is refreshed from the server when its version changes.
 */
class LanguageManager private constructor() {
    /**
     * Null until a load produces a non-empty map. It is replaced by loadLanguage from the local
     * file and again by a successful download on an OkHttp callback thread, so getters can see
     * either map.
     */
    private var texts: Map<String, String>? = null

    /**
     * Group 1 is the value of a text-align declaration that follows whitespace, the start of the
     * tag, a quote or a semicolon and ends with a word character before ";". In
     * `style="text-align:right;"` group 1 is "right".
     */
    private val textAlignPattern by lazy { Pattern.compile("(?:\\s+|\\A|[\"';])text-align\\s*:\\s*(\\S*)\\b;") }
    /**
     * Matches one HTML tag with no angle brackets inside it, so only tags, not the text between
     * them, are rewritten by getHtmlText.
     */
    private val tagPattern by lazy { Pattern.compile("<[^<>]*>") }
    private val colorPattern by lazy { Pattern.compile("color\\s*:\\s*rgba?\\((\\S*)\\)") }

    /**
     * Gives an empty string, not null, when no texts are loaded or the key is absent.
     */
    fun getDialogDebugText(): String {
        return texts?.get("dialog_debug_text") ?: ""
    }

    fun getText(key: String): String? {
        return if (texts?.containsKey(key) == true)
            texts?.get(key)
        else null
    }

    /**
     * Copies the text between tags unchanged and rewrites each tag, first its alignment and then
     * its colours, before parsing the result as HTML. For example, `<p
     * style="text-align:right;color:rgb(255,0,0)">` becomes `<p
     * style="text-align:end;color:#FF0000">`. Returns null when no texts are loaded or the key is
     * missing.
     */
    fun getHtmlText(key: String): CharSequence? {
        return if (texts?.containsKey(key) == true) {
            val text = texts?.get(key) ?: return null
            var subString: String
            var prevPos = 0

            val result = StringBuilder()
            val matcher = tagPattern.matcher(text)
            // find(prevPos) resets the matcher and searches from prevPos. prevPos then moves to
            // the end of each tag, so each tag is handled once.
            while (matcher.find(prevPos)) {
                val originalTag = matcher.group()
                val tag = convertAlignment(originalTag)
                subString = text.substring(prevPos, matcher.start())
                result.append(subString)
                result.append(convertRgbToHex(tag))
                prevPos = matcher.end()
            }
            // Appends the text after the last tag, or the whole string if it has no tags.
            subString = text.substring(prevPos)
            result.append(subString)
            Html.fromHtml(result.toString())
        } else null
    }
    /**
     * get language file path by language, debug: 是否命中开发缓存
     */
    private fun getLanguageFilePath(context: Context, language: String, debug: Boolean = false): String {
        // With language "en" this gives <filesDir>/cloud_app/s/data/s/en.json, or
        // …/data/s_dev/en.json when debug is set.
        return getStoragePath(context, "data", debug) + language + ".json"
    }
    /**
     * read the local version file of a language, 0 if it is missing or unreadable
     */
    @Synchronized
    private fun getLocalVersion(context: Context, language: String, debug: Boolean): Int {
        // Uses the same directory scheme and lock as writeVersionFile, which writes the value read
        // back here.
        val versionFilePath = getStoragePath(context, "version", debug) + "version_$language.json"
        val file = File(versionFilePath)
        if (!file.exists()) {
            // A missing version file is created empty and counts as version 0, so any server
            // version other than 0 triggers a download.
            FileUtils.createFile(file)
            return 0
        }

        var versionEntity: VersionEntity? = null
        try {
            val str = AppUtils.readStreamAsString(FileInputStream(file))
            versionEntity = JsonUtils.fromJson3(str, VersionEntity::class.java)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // A read that fails with IOException, or that parses to null, also yields 0.
        return versionEntity?.version ?: 0
    }

    /**
     * Starts an asynchronous version check and then, without waiting for the network, loads the
     * cached file into texts on the caller's thread. A later successful download replaces texts
     * again.
     */
    fun loadLanguage(context: Context, versionUrl: String,
                     languageUrl: String, language: String,
                     assetsDefaultPath: String, debug: Boolean = false) {
        val dataPath = getLanguageFilePath(context, language, debug)
        val versionRequest = Request.Builder().url(versionUrl).build()
        val client = OkHttpClient()
        client.newCall(versionRequest).enqueue(object : Callback {
            // A network failure leaves the cached file, the version file and texts unchanged.
            override fun onFailure(call: Call, e: IOException) {

            }

            override fun onResponse(call: Call, response: Response) {
                if (response == null || !response.isSuccessful) {
                    response.close()
                    return
                }
                val body = response.body
                val versionJson = body?.string()
                val versionEntity = JsonUtils.fromJson3(versionJson, VersionEntity::class.java)
                // Compares the two versions for inequality, not for order, so a lower server
                // version also replaces the cache. For example, local 0 and server 3 lead to a
                // download.
                if (versionEntity != null && versionEntity.version != getLocalVersion(context, language, debug)) {
                    // 下载语言包
                    downloadLanguageFile(context, languageUrl, language, versionEntity.version,
                            dataPath, debug)
                }
            }
        })

        // Holds the same monitor as the @Synchronized methods. texts is replaced only by a
        // non-empty map, so an empty or failed load keeps the previous texts.
        synchronized(this) {
            val content = AppUtils.loadResourceMap(context, dataPath, assetsDefaultPath)
            if (!content.isNullOrEmpty()) {
                texts = content
            }
        }
    }

    /**
     * Fetches the language JSON. Only if it parses to a non-empty map does it write the encoded
     * form to dataPath, record the version and swap texts.
     */
    private fun downloadLanguageFile(context: Context, url: String, language: String,
                                     version: Int, dataPath: String, debug: Boolean) {
        val request = Request.Builder().url(url).build()
        val client = OkHttpClient()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                if (response == null || !response.isSuccessful) {
                    response.close()
                    return
                }
                val body = response.body
                val json = body?.string()
                val content = JsonUtils.fromJsonMap<String>(json)
                if (!content.isNullOrEmpty()) {
                    // The version file is written only after the data file is written in full. The cache changes only
                    // when the downloaded JSON parses to a non-empty map.
                    val encoded = FileUtils.encodeContent(json!!)
                    writeFile(encoded, dataPath)
                    // Compares the file size with the UTF-8 byte count of what was written. If
                    // writeFile failed silently, the sizes differ and the version file is not
                    // updated, so the next loadLanguage downloads again.
                    if (File(dataPath).length() == encoded.toByteArray(Charsets.UTF_8).size.toLong()) {
                        writeVersionFile(context, language, version, debug)
                    }
                    // texts comes from the parsed plain JSON, not from the encoded file content,
                    // and is set even if the size check failed.
                    texts = content
                }
            }
        })
    }

    @Synchronized
    private fun writeFile(content: String, path: String) {
        Logger.log("save data :$content")
        var fileOutputStream: FileOutputStream? = null
        try {
            val file = File(path)
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            fileOutputStream = FileOutputStream(file)
            fileOutputStream.write(content.toByteArray(Charsets.UTF_8))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fileOutputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
    /**
     * write version file after language data arrived
     */
    @Synchronized
    private fun writeVersionFile(context: Context, language: String, version: Int, debug: Boolean) {
        // Stores the version as JSON of VersionEntity, the same type getLocalVersion parses.
        val versionEntity = VersionEntity(version)
        val versionJson = JsonUtils.toJson(versionEntity)
        val versionFilePath = getStoragePath(context, "version", debug) + "version_$language.json"

        var fileOutputStream: FileOutputStream? = null
        try {
            val file = File(versionFilePath)
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            fileOutputStream = FileOutputStream(file)
            fileOutputStream.write(versionJson.toByteArray(Charsets.UTF_8))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fileOutputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Replaces each rgb()/rgba() colour with "color:#RRGGBB". The fourth rgba value is ignored, so
     * "color:rgba(255,0,0,0.5)" becomes "color:#FF0000".
     */
    private fun convertRgbToHex(string: String): String {
        val result = StringBuilder()
        var prevPos = 0
        // "rgba?" accepts "rgb(" or "rgba(", and \S* allows no spaces inside the parentheses, so
        // "rgba(255,0,0,0.5)" matches but "rgba(255, 0, 0, 0.5)" does not.
        val matcher = colorPattern.matcher(string)
        var strIn: String?
        var strOut: String
        while (matcher.find(prevPos)) {
            strIn = matcher.group(1)
            strOut = string.substring(prevPos, matcher.start())
            result.append(strOut)
            try {
                strIn?.let {
                    val rgb = it.split(",")
                    if (rgb.size == 4 || rgb.size == 3) {
                        // Only the first three components are used and must parse as Int. A
                        // failure is caught after the text before the match has been appended, and
                        // nothing is appended for the match itself.
                        val uniColor = Color.rgb(rgb[0].toInt(), rgb[1].toInt(), rgb[2].toInt())
                        // Masking with 0xFFFFFF removes the alpha byte that Color.rgb sets, so the
                        // result is exactly six hex digits.
                        result.append("color:").append(String.format("#%06X", 0xFFFFFF and uniColor))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            prevPos = matcher.end()
        }
        strOut = string.substring(prevPos)
        result.append(strOut)
        return result.toString()
    }

    /**
     * replaces text-align left / right with start / end
     */
    private fun convertAlignment(input: String): String {
        val result = StringBuilder()
        var strIn: String
        var strOut: String
        var prevPos = 0
        val matcher = textAlignPattern.matcher(input)
        while (matcher.find(prevPos)) {
            strIn = matcher.group(1)
            // Copies input up to the start of group 1, which keeps "text-align:" and any leading
            // quote or semicolon unchanged.
            strOut = input.substring(prevPos, matcher.start(1))
            result.append(strOut)
            // Case-insensitive prefix test, so "LEFT" becomes "start" and "right" becomes "end".
            if (strIn.startsWith("left", true)) {
                result.append("start")
            } else if (strIn.startsWith("right", true)) {
                result.append("end")
            }
            prevPos = matcher.end(1)
        }

        strOut = input.substring(prevPos)
        result.append(strOut)
        return result.toString()
    }

    fun getDebugLabel(): String {
        return "Debug"
    }

    /**
     * Example result: <filesDir>/cloud_app/s/version/s_dev/ for key "version" with debug set. The
     * path always ends with a separator so that file names can be appended.
     */
    private fun getStoragePath(context: Context, key: String, debug: Boolean): String {
        return StringBuilder().apply {
            append(context.filesDir.absolutePath)
            append(File.separator).append("cloud_app/s/")
            append(key)
            append("/s")
            if (debug) {
                append("_dev")
            }
            append(File.separator)
        }.toString()
    }

    private object InstanceHolder {
        /**
         * The constructor is private, so this holder creates the only LanguageManager, which
         * getInstance returns.
         */
        val instance = LanguageManager()
    }

    companion object {
        private val instance = InstanceHolder.instance
        fun getInstance() = instance
    }
}
