<<<<<<< HEAD
// Stand-in for the multi-language SDK's string store (the SDK is not served by Maven Central and
// its text server can't be had): o() loads the language pack "<filename>_language_<code>.json"
// (a flat JSON object of id -> text) from destPath, where the SDK caches downloads, else from the
// app's assets; h() looks a text up. Nothing is downloaded.
=======
// Stand-in for the multi-language SDK's string store (outside SDK). It serves the language pack
// that ships with the app: the app's string resources, looked up by key. A pack file for the
// current language saved under destPath ("<filename>_language_<code>.json", a JSON object of key
// to text) overrides them. Nothing is downloaded.
>>>>>>> part/app-shell
package com.landaren.framework.sora.multilanguage.runtime

import android.app.Application
import org.json.JSONObject
import java.io.File

class StringManager {

<<<<<<< HEAD
    @Volatile
    private var strings: Map<String, String> = emptyMap()

    /** The text of id in the loaded pack, or defString when the pack has none. */
    fun h(id: String, defString: String): String = strings[id] ?: defString

    fun o(
=======
    private var application: Application? = null
    private val pack = HashMap<String, String>()

    fun init(
>>>>>>> part/app-shell
        application: Application,
        filename: String,
        languageCode: String,
        versionName: String,
        languageUrl: String,
        versionUrl: String,
        destPath: String,
        enableVersionCheck: Boolean
    ) {
<<<<<<< HEAD
        val name = "${filename}_language_$languageCode.json"
        val text = try {
            val cached = File(destPath, name)
            if (cached.isFile) cached.readText()
            else application.assets.open(name).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            null
        }
        strings = text?.let { parse(it) } ?: emptyMap()
    }

    private fun parse(text: String): Map<String, String> {
        val json = JSONObject(text)
        val map = HashMap<String, String>()
        for (key in json.keys()) map[key] = json.optString(key)
        return map
=======
        this.application = application
        pack.clear()
        val file = File(destPath, "${filename}_language_$languageCode.json")
        if (file.isFile) {
            val json = JSONObject(file.readText())
            for (key in json.keys()) {
                pack[key] = json.optString(key)
            }
        }
    }

    fun getString(id: String, defString: String): String {
        pack[id]?.let { return it }
        val app = application ?: return defString
        val resId = app.resources.getIdentifier(id, "string", app.packageName)
        return if (resId != 0) app.getString(resId) else defString
>>>>>>> part/app-shell
    }
}
