/*
 * Every method without a fileName argument uses the private file sdk_preference. A missing key
 * reads as "", false or 0, so only contaisKey tells a stored default from an absent key. Saves use
 * apply(): the file is written in the background, but the next get already sees the new value.
 */
package com.landaRen.support.utils

import android.content.Context
import android.content.SharedPreferences

/** The SDK's own preference file. */
object PreferenceTools {
    private const val NAME = "sdk_preference"

    private fun sp(context: Context): SharedPreferences =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(context: Context, key: String): String = sp(context).getString(key, "") ?: ""

    @JvmStatic
    fun saveString(context: Context, key: String, value: String?) {
        // A null value removes the key, so a later getString gives "".
        sp(context).edit().putString(key, value).apply()
    }

    /** The same, in the preference file named fileName. */
    @JvmStatic
    fun getString(context: Context, fileName: String, key: String): String =
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "") ?: ""

    @JvmStatic
    fun saveString(context: Context, fileName: String, key: String, value: String?) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun getBoolean(context: Context, key: String): Boolean = sp(context).getBoolean(key, false)

    @JvmStatic
    fun saveBoolean(context: Context, key: String, value: Boolean) {
        sp(context).edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun getInt(context: Context, key: String): Int = sp(context).getInt(key, 0)

    @JvmStatic
    fun saveInt(context: Context, key: String, value: Int) {
        sp(context).edit().putInt(key, value).apply()
    }

    @JvmStatic
    fun contaisKey(context: Context, key: String): Boolean = sp(context).contains(key)
}
