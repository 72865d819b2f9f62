/*
 * Reads and writes single values in a private SharedPreferences file named by spName, opening it
 * by name on every call so no handle is kept. Getters return fixed defaults for missing keys.
 * Writers either commit synchronously and report success, or apply in the background and return
 * nothing.
 */
package com.landaren.platform.utilities

import android.content.Context

internal object PreferenceUtils {

    fun clear(context: Context, spName: String) {
        val spf = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        // apply queues the write and returns at once, so no success value is available here.
        spf?.edit()?.clear()?.apply()
    }

    fun containsKey(context: Context, spName: String, key: String): Boolean {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).contains(key)
    }

    /**
     * A missing key reads as false, the same as a stored false.
     */
    fun getBoolean(context: Context, spName: String, key: String): Boolean {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE)
            .getBoolean(key, false)
    }

    fun getInt(context: Context, spName: String, key: String): Int {
        // A missing key reads as -1, so a stored -1 looks the same as no value; getLong below does
        // the same.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getInt(key,-1)
    }

    fun getLong(context: Context, spName: String, key: String): Long {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getLong(key,-1)
    }


    fun getString(context: Context, spName: String, key: String): String? {
        // A missing key reads as an empty string.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE)
            .getString(key, "")
    }

    fun remove(context: Context, spName: String, key: String) {
        // Same removal as removeString, but through apply, so no result comes back.
        context.getSharedPreferences(spName, Context.MODE_PRIVATE)
            .edit()
            .remove(key)
            .apply()
    }

    fun removeString(context: Context, spName: String, key: String): Boolean {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE)
            .edit()
            .remove(key)
            .commit()
    }

    fun saveBoolean(context: Context, spName: String, key: String, value: Boolean): Boolean {
        // commit writes before returning and gives true only if the write succeeded; saveInt,
        // saveLong and saveString below work the same way.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(key, value)
            .commit()
    }

    fun saveInt(context: Context, spName: String, key: String, value: Int): Boolean {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE)
            .edit()
            .putInt(key, value)
            .commit()
    }


    fun saveLong(context: Context, spName: String, key: String, value: Long): Boolean {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE)
            .edit()
            .putLong(key, value)
            .commit()
    }

    fun saveString(context: Context, spName: String, key: String, value: String): Boolean {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE)
            .edit()
            .putString(key, value)
            .commit()
    }

}
