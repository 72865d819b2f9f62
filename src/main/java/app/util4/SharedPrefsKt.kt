package app.util4

import android.annotation.SuppressLint
import android.content.SharedPreferences

/**
 * commit() writes to disk on the calling thread and blocks until the write finishes. The lint
 * warning that favours apply() is suppressed for these Sync variants.
 */
@SuppressLint("ApplySharedPref")
fun SharedPreferences.putIntSync(key: String, value: Int) {
    // The Boolean result of commit() is dropped, so a failed write is not reported to the caller.
    edit().putInt(key, value).commit()
}

@SuppressLint("ApplySharedPref")
fun SharedPreferences.putStringSync(key: String, value: String) {
    edit().putString(key, value).commit()
}

/**
 * apply() updates the in-memory values at once and writes to disk in the background. A disk
 * failure is not reported. The same holds for every apply()-based helper below.
 */
fun SharedPreferences.putStringSet(key: String, values: Set<String>) {
    edit().putStringSet(key, values).apply()
}

fun SharedPreferences.putBoolean(key: String, value: Boolean) {
    edit().putBoolean(key, value).apply()
}
fun SharedPreferences.putInt(key: String, value: Int) {
    edit().putInt(key, value).apply()
}

fun SharedPreferences.putLong(key: String, value: Long) {
    edit().putLong(key, value).apply()
}

fun SharedPreferences.putFloat(key: String, value: Float) {
    edit().putFloat(key, value).apply()
}

fun SharedPreferences.putString(key: String, value: String) {
    edit().putString(key, value).apply()
}
/**
 * Retrieve an int value from the preferences.
 * @param key The name of the preference to retrieve.
 * @param defaultValue Value to return if this preference does not exist.
 * @throws ClassCastException if there is a preference with this name that is not an Int value
 * @return Returns the preference value if it exists, or defaultValue. Throws an exception if anything else.
 */
@JvmOverloads
fun SharedPreferences.getInt(
    key: String,
    defaultValue : Int  = -1
): Int = getInt(key, defaultValue)



/**
 * Retrieve a long value from the preferences.
 * @param key The name of the preference to retrieve.
 * @param defaultValue Value to return if this preference does not exist.
 * @throws ClassCastException if there is a preference with this name that is not a Long value
 * @return Returns the preference value if it exists, or defaultValue. Throws an exception if anything else.
 */
@JvmOverloads
fun SharedPreferences.getLong(
    key: String,
    defaultValue: Long = -1L
): Long = getLong(key, defaultValue)

/**
 * Retrieve a float value from the preferences.
 * @param key The name of the preference to retrieve.
 * @param defaultValue Value to return if this preference does not exist.
 * @throws ClassCastException if there is a preference with this name that is not a Float value
 * @return Returns the preference value if it exists, or defaultValue. Throws an exception if anything else.
 */
@JvmOverloads
fun SharedPreferences.getFloat(
    key: String,
    defaultValue: Float = -1f
): Float = getFloat(key, defaultValue)

/**
 * Retrieve a boolean value from the preferences.
 * @param key The name of the preference to retrieve.
 * @param defaultValue Value to return if this preference does not exist.
 * @throws ClassCastException if there is a preference with this name that is not a Boolean value
 * @return Returns the preference value if it exists, or defaultValue. Throws an exception if anything else.
 */
@JvmOverloads
fun SharedPreferences.getBoolean(
    key: String,
    defaultValue: Boolean = false
): Boolean = getBoolean(key, defaultValue)

/**
 * Retrieve a String value from the preferences.
 * @param key The name of the preference to retrieve.
 * @param defaultValue Value to return if this preference does not exist.
 * @throws ClassCastException if there is a preference with this name that is not a String value
 * @return Returns the preference value if it exists, or defaultValue; an empty string if the stored value is null.
 */
@JvmOverloads
fun SharedPreferences.getString(
    key: String,
    defaultValue: String = ""
): String = getString(key, defaultValue)?:""
/**
 * Removing a key that is not stored changes nothing.
 */
fun SharedPreferences.remove(key: String) {
    edit().remove(key).apply()
}
/**
 * Clears every key in this preferences file, not only keys written through these helpers.
 */
fun SharedPreferences.clearAll() {
    edit().clear().apply()
}
