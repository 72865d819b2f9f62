/*
 * Wraps one-line reads and writes on private SharedPreferences files, looking up the file by
 * spName on every call. The put methods and removeKeyCommit use commit, which saves synchronously
 * and reports success. removeKey uses apply, which queues the disk write and returns nothing. The
 * getters fall back to a fixed default when a key is absent.
 */
package app.util2

import android.content.Context

/**
 * 简化SharedPreferences的读写
 */
object SharedPrefsHelper {

    /**
     * spName，sp文件名称
     */
    fun putString3(context: Context, spName: String, key: String, value: String): Boolean {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).commit()
    }

    /**
     * spName，sp文件名称
     */
    fun getString3(context: Context, spName: String, key: String): String? {
        // A missing key reads as an empty string, not null.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "")
    }

    /**
     * spName，sp文件名称
     */
    fun putLong3(context: Context, spName: String, key: String, value: Long): Boolean {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putLong(key, value).commit()
    }

    /**
     * spName，sp文件名称
     */
    fun getLong2(context: Context, spName: String, key: String): Long {
        // -1 marks a missing key, so a stored -1 looks the same as no value; containsKey tells the
        // two apart.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getLong(key, -1)
    }

    /**
     * spName，sp文件名称
     */
    fun putInt3(context: Context, spName: String, key: String, value: Int): Boolean {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putInt(key, value).commit()
    }

    /**
     * spName，sp文件名称
     */
    fun getInt2(context: Context, spName: String, key: String): Int {
        // As with getLong2, -1 doubles as both the missing-key result and a storable value.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getInt(key, -1)
    }

    /**
     * spName，sp文件名称
     */
    fun putBoolean3(context: Context, spName: String, key: String, value: Boolean): Boolean {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit()
    }

    /**
     * spName，sp文件名称
     */
    fun getBoolean2(context: Context, spName: String, key: String): Boolean {
        // A missing key reads as false, the same as a stored false.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getBoolean(key, false)
    }

    /**
     * spName，sp文件名称
     */
    fun containsKey(context: Context, spName: String, key: String): Boolean {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).contains(key)
    }

    /**
     * spName，sp文件名称
     */
    fun clearPrefs(context: Context, spName: String) {
        val sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        // Removes every key in the file and discards commit's success flag.
        sp?.edit()?.clear()?.commit()
    }

    /**
     * spName，sp文件名称
     */
    fun removeKey(context: Context, spName: String, key: String) {
        // apply updates memory at once but writes to disk later, so this call cannot report
        // failure.
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().remove(key).apply()
    }

    /**
     * spName，sp文件名称
     */
    fun removeKeyCommit(context: Context, spName: String, key: String): Boolean {
        // Same removal as removeKey, but it writes synchronously and returns commit's result.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().remove(key).commit()
    }
}
