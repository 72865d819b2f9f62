// Stand-in for the multi-language SDK's string store (the SDK is not served by Maven Central and
// its text server can't be had): o() loads the language pack "<filename>_language_<code>.json"
// (a flat JSON object of id -> text) from destPath, where the SDK caches downloads, else from the
// app's assets; h() looks a text up. Nothing is downloaded.
package com.landaren.framework.sora.multilanguage.runtime

import android.app.Application
import org.json.JSONObject
import java.io.File

class StringManager {

    @Volatile
    private var strings: Map<String, String> = emptyMap()

    /** The text of id in the loaded pack, or defString when the pack has none. */
    fun h(id: String, defString: String): String = strings[id] ?: defString

    fun o(
        application: Application,
        filename: String,
        languageCode: String,
        versionName: String,
        languageUrl: String,
        versionUrl: String,
        destPath: String,
        enableVersionCheck: Boolean
    ) {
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
    }
}
