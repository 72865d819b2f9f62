/*
 * Hands out SharedPreferences by file name, opening each private-mode file from the application
 * context once and then reusing the cached instance.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import app.util4.AppUtils
import java.util.concurrent.ConcurrentHashMap

object PreferenceStore {
	private val context = AppUtils.getApplication()
	const val defaultName = "global"

	private val prefsCache = ConcurrentHashMap<String, SharedPreferences>()

	fun getPreferences(name: String = defaultName): SharedPreferences {
		// On a miss the file is opened and stored under its name, so later calls with that name
		// return the same object.
		var preferences = prefsCache[name]
		if (preferences == null) {
			preferences = openPreferences(name)
			prefsCache[name] = preferences
		}
		return preferences
	}

	private fun openPreferences(name: String): SharedPreferences {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE)
	}
}
