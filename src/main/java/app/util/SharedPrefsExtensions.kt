/*
 * Kotlin extensions that give SharedPreferences key-only getters with fixed defaults and one-line
 * writers built on the core-ktx edit block. That block applies changes in the background unless
 * commit is requested.
 */
package app.util

import android.annotation.SuppressLint
import android.content.SharedPreferences
import androidx.core.content.edit

fun SharedPreferences.clearAll() = edit {
	clear()
}

@JvmOverloads
fun SharedPreferences.getBoolean(key: String, defValue: Boolean = false): Boolean =
	getBoolean(key, defValue)

fun SharedPreferences.putBoolean2(key: String, value: Boolean) = edit {
	putBoolean(key, value)
}

/**
 * The default of -1 stands for a missing key here and in the Int and Long getters.
 */
@JvmOverloads
fun SharedPreferences.getFloat(key: String, defValue: Float = -1f): Float =
	getFloat(key, defValue)

fun SharedPreferences.putFloat2(key: String, value: Float) = edit {
	putFloat(key, value)
}

@JvmOverloads
fun SharedPreferences.getInt(key: String, defValue: Int = -1): Int =
	getInt(key, defValue)

fun SharedPreferences.putInt2(key: String, value: Int) = edit {
	putInt(key, value)
}

/**
 * edit(true) commits synchronously on the calling thread, unlike the put*2 writers, which apply
 * asynchronously.
 */
@SuppressLint("ApplySharedPref")
fun SharedPreferences.commitInt(key: String, value: Int) = edit(true) {
	putInt(key, value)
}

@JvmOverloads
fun SharedPreferences.getLong(key: String, defValue: Long = -1L): Long =
	getLong(key, defValue)

fun SharedPreferences.putLong2(key: String, value: Long) = edit {
	putLong(key, value)
}

/**
 * The elvis turns the platform type into a non-null String, so callers always get text, and the
 * empty string when the key is absent.
 */
@JvmOverloads
fun SharedPreferences.getString(key: String, defValue: String = ""): String =
	getString(key, defValue) ?: ""

/**
 * A null value removes the key, as Editor.putString does with null.
 */
fun SharedPreferences.putString2(key: String, value: String?) = edit {
	putString(key, value)
}

@SuppressLint("ApplySharedPref")
fun SharedPreferences.commitString(key: String, value: String?) = edit(true) {
	putString(key, value)
}

fun SharedPreferences.putStringSet2(key: String, values: Set<String>) = edit {
	putStringSet(key, values)
}

fun SharedPreferences.remove2(key: String) = edit {
	remove(key)
}
