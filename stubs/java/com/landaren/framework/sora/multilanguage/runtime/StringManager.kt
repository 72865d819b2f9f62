// Stand-in for the multi-language SDK's string store (outside SDK). It serves the language pack
// that ships with the app: the app's string resources, looked up by key. A pack file for the
// current language saved under destPath ("<filename>_language_<code>.json", a JSON object of key
// to text) overrides them. Nothing is downloaded.
package com.landaren.framework.sora.multilanguage.runtime

import android.app.Application
import org.json.JSONObject
import java.io.File

class StringManager {

    private var application: Application? = null
    private val pack = HashMap<String, String>()

    fun init(
        application: Application,
        filename: String,
        languageCode: String,
        versionName: String,
        languageUrl: String,
        versionUrl: String,
        destPath: String,
        enableVersionCheck: Boolean
    ) {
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
    }
}
