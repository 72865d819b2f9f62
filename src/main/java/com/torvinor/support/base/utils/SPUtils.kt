/*
 * Wraps one named SharedPreferences file per name, and getInstance caches each wrapper in a shared
 * map so repeated names reuse it. Each put writes through a fresh editor with apply(), and each
 * getter reads with a caller default. Before its own body, every method checks the companion's
 * m__m director. If it is set and isRedirect reports true for that method's index, the arguments
 * go to invocationDispatch and its result, cast to the return type, is returned in place of the
 * local code.
 */
package com.torvinor.support.base.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.Collections
import java.util.HashMap

/**
 *
 * 对SharedPreferences的封装
 */
class SPUtils private constructor(context: Context, spName: String) {

    /**
     * Opened in MODE_PRIVATE and exposed as a Java field, so callers can read or edit the file
     * directly, outside these wrappers.
     */
    @JvmField
    val sp: SharedPreferences =
        context.getSharedPreferences(spName, Context.MODE_PRIVATE)

    fun put(key: String, value: String) {
        m__m?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this, arrayOf(key, value))
                return
            }
        }

        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // following getString on the same file already sees the new value.
        sp.edit().putString(key, value).apply()
    }

    @JvmOverloads
    fun getString(key: String, defaultValue: String = ""): String? {
        m__m?.let {
            if (it.isRedirect(1)) {
                // The dispatch result is cast to String?, so a null result passes through to the
                // caller.
                return it.invocationDispatch(1, this, arrayOf(key, defaultValue)) as String?
            }
        }

        // Returns defaultValue when the key is absent; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return sp.getString(key, defaultValue)
    }

    fun put(key: String, value: Int) {
        m__m?.let {
            if (it.isRedirect(3)) {
                it.invocationDispatch(3, this, arrayOf(key, value))
                return
            }
        }

        sp.edit().putInt(key, value).apply()
    }

    @JvmOverloads
    fun getInt(key: String, defaultValue: Int = -1): Int {
        m__m?.let {
            if (it.isRedirect(4)) {
                return it.invocationDispatch(4, this, arrayOf(key, defaultValue)) as Int
            }
        }

        return sp.getInt(key, defaultValue)
    }

    fun put(key: String, value: Long) {
        m__m?.let {
            if (it.isRedirect(6)) {
                it.invocationDispatch(6, this, arrayOf(key, value))
                return
            }
        }


        sp.edit().putLong(key, value).apply()
    }

    @JvmOverloads
    fun getLong(key: String, defaultValue: Long = -1L): Long {
        m__m?.let {
            if (it.isRedirect(7)) {
                return it.invocationDispatch(7, this, arrayOf(key, defaultValue)) as Long
            }
        }

        return sp.getLong(key, defaultValue)
    }

    fun put(key: String, value: Float) {
        m__m?.let {
            if (it.isRedirect(9)) {
                it.invocationDispatch(9, this, arrayOf(key, value))
                return
            }
        }


        sp.edit().putFloat(key, value).apply()
    }

    @JvmOverloads
    fun getFloat(key: String, defaultValue: Float = -1f): Float {
        m__m?.let {
            if (it.isRedirect(10)) {
                return it.invocationDispatch(10, this, arrayOf(key, defaultValue)) as Float
            }
        }


        return sp.getFloat(key, defaultValue)
    }

    fun put(key: String, value: Boolean) {
        m__m?.let {
            if (it.isRedirect(12)) {
                it.invocationDispatch(12, this, arrayOf(key, value))
                return
            }
        }

        sp.edit().putBoolean(key, value).apply()
    }

    @JvmOverloads
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        m__m?.let {
            if (it.isRedirect(13)) {
                return it.invocationDispatch(13, this, arrayOf(key, defaultValue)) as Boolean
            }
        }


        return sp.getBoolean(key, defaultValue)
    }


    fun put(key: String, value: Set<String>) {
        m__m?.let {
            if (it.isRedirect(15)) {
                it.invocationDispatch(15, this, arrayOf(key, value))
                return
            }
        }

        sp.edit().putStringSet(key, value).apply()
    }

    @JvmOverloads
    fun getStringSet(key: String, defaultValue: Set<String> = Collections.emptySet()): Set<String>? {
        m__m?.let {
            if (it.isRedirect(16)) {
                return it.invocationDispatch(16, this, arrayOf(key, defaultValue)) as Set<String>?
            }
        }

        return sp.getStringSet(key, defaultValue)
    }

    fun getAll(): Map<String, *> {
        m__m?.let {
            if (it.isRedirect(18)) {
                return it.invocationDispatch(18, this, arrayOf()) as Map<String, *>
            }
        }

        return sp.all
    }

    fun remove(key: String) {
        m__m?.let {
            if (it.isRedirect(19)) {
                it.invocationDispatch(19, this, arrayOf(key))
                return
            }
        }

        sp.edit().remove(key).apply()
    }

    fun contains(key: String): Boolean {
        m__m?.let {
            if (it.isRedirect(20)) {
                return it.invocationDispatch(20, this, arrayOf(key)) as Boolean
            }
        }

        return sp.contains(key)
    }

    fun clear() {
        m__m?.let {
            if (it.isRedirect(21)) {
                it.invocationDispatch(21, this, arrayOf())
                return
            }
        }

        // Removes every key in this one named file only; wrappers for other names are untouched.
        sp.edit().clear().apply()
    }


    companion object {
        /**
         * Shared by all instances and the companion; while it stays null, every method runs its
         * local body.
         */
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * Keyed by the normalized file name; entries are never removed, so each wrapper lives as
         * long as the process.
         */
        @JvmField
        val sSPMap = HashMap<String, SPUtils>()

        fun getInstance(context: Context, spName: String = DEFAULT_NAME): SPUtils {
            m__m?.let {
                // The companion passes itself as the target, so its index 0 is separate from the
                // instance-side index 0 used by put.
                if (it.isRedirect(0)) {
                    return it.invocationDispatch(0, this, arrayOf(context, spName)) as SPUtils
                }
            }

            var name = spName
            // An empty name maps to DEFAULT_NAME, so getInstance(ctx, "") and getInstance(ctx)
            // return the same wrapper.
            if (TextUtils.isEmpty(name)) {
                name = DEFAULT_NAME
            }
            var spUtils: SPUtils? = SPUtils.sSPMap[name]
            if (spUtils == null) {
                // Only the first call for a name builds the wrapper from its context; later calls
                // with that name ignore their context.
                spUtils = SPUtils(context, name)
                SPUtils.sSPMap[name] = spUtils
            }

            // Cannot throw, because the branch above assigns spUtils whenever it was null.
            return spUtils!!
        }

        private const val DEFAULT_NAME = "miHoYoSDK"

    }
}
