package app.util4

import android.content.Context

/**
 * The user's stream settings (picked fps, bitrate gear id, net-state and quality mode). A key never stored reads as -1
 * unless a default is given.
 */
object SettingsStore {
    private const val NAME = "cloud_game_settings"

    fun getInt(context: Context?, key: String): Int = prefs(context).getInt(key, -1)

    fun getInt(context: Context?, key: String, defaultValue: Int): Int = prefs(context).getInt(key, defaultValue)

    fun putInt(context: Context?, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }

    fun getLong(context: Context?, key: String): Long = prefs(context).getLong(key, -1L)

    fun putLong(context: Context?, key: String, value: Long) {
        prefs(context).edit().putLong(key, value).apply()
    }

    private fun prefs(context: Context?) =
        (context ?: AppUtils.getApplication()).getSharedPreferences(NAME, Context.MODE_PRIVATE)
}
