package app.util4

import android.content.Context

/**
 * The user's stream settings (picked fps, picked bitrate gear id). A key never stored reads as -1.
 */
object SettingsStore {
    private const val NAME = "cloud_game_settings"

    fun getInt(context: Context?, key: String): Int = prefs(context).getInt(key, -1)

    fun getLong(context: Context?, key: String): Long = prefs(context).getLong(key, -1L)

    private fun prefs(context: Context?) =
        (context ?: AppUtils.getApplication()).getSharedPreferences(NAME, Context.MODE_PRIVATE)
}
