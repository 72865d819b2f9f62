/*
 * Parses the JSON string once, when the object is built, then returns top-level or nested "ext"
 * string values, mapping missing or empty entries to null.
 */
package com.landaren.combo.config

import org.json.JSONObject

data class RuntimeConfig(
    private val configString: String
) {
    private val runtimeJson = JSONObject(configString)

    /**
     * A missing or non-object "ext" falls back to an empty object, so extensionValue then returns
     * null.
     */
    private val extensionJson = runtimeJson.optJSONObject("ext") ?: JSONObject()

    /**
     * Throws NullPointerException when "game" is absent or an empty string.
     */
    fun game(): String = load("game")!!

    // optString yields "" for a missing key; report that as null
    fun load(key: String): String? {
        var rvt = runtimeJson.optString(key)
        if (rvt == "") rvt = null
        return rvt
    }

    fun extensionValue(key: String): String? {
        var rvt = extensionJson.optString(key)
        if (rvt == "") rvt = null
        return rvt
    }
}
