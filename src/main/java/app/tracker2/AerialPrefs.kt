/*
 * Wraps one private SharedPreferences file named per app id. init must run before any getter or
 * putter, or reading the lateinit field throws.
 */
package app.tracker2

import android.content.Context
import android.content.SharedPreferences

object AerialPrefs {
    private lateinit var sp: SharedPreferences

    fun getInt(key: String, defaultValue: Int): Int {
        return sp.getInt(key, defaultValue)
    }

    fun getString(key: String, defaultValue: String = ""): String {
        return sp.getString(key, defaultValue) ?: defaultValue
    }

    fun init(context: Context, appId: String) {
        sp = context.getSharedPreferences("Aerial_$appId", Context.MODE_PRIVATE)
    }

    fun putInt(key: String, value: Int) {
        // apply writes in the background, so the new value is readable at once but may not be on
        // disk yet.
        sp.edit().putInt(key, value).apply()
    }

    fun putString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }
}
