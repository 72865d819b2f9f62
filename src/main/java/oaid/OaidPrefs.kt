/*
 * Keeps the oaid, vaid and aaid strings in the private SharedPreferences file SDK_OAIDKIT. init
 * must run first. Before it, the setters and clear only log and return, and the getters return an
 * empty string. Writes use apply, which updates the in-memory values at once and saves to disk in
 * the background.
 */
package oaid

import android.content.Context
import android.content.SharedPreferences

object OaidPrefs {
    private const val KEY_OAID = "oaid_key"
    private var sp: SharedPreferences? = null
    /**
     * Calling init again only points sp at the same named file, so stored values survive.
     */
    fun init(context: Context) {
        sp = context.getSharedPreferences("SDK_OAIDKIT",Context.MODE_PRIVATE)
    }

    fun setOaid(oaid: String) {
        if (sp == null) {
            Logger.debug("sputil is not init")
            return
        }
        sp!!.edit().putString(KEY_OAID, oaid).apply()
    }

    fun getOaid(): String {
        if (sp == null) {
            Logger.debug("sputil is not init")
            return ""
        }
        return sp!!.getString(KEY_OAID, "") ?: ""
    }

    fun clear() {
        if (sp == null) {
            Logger.debug("sputil is not init")
            return
        }
        // This clears the whole file, which removes the vaid and aaid as well as the oaid.
        sp!!.edit().clear().apply()
    }


    //  vaid
    private const val KEY_VAID = "vaid_key"

    fun setVaid(vaid: String) {
        if (sp == null) {
            Logger.debug("sputil is not init")
            return
        }
        sp!!.edit().putString(KEY_VAID, vaid).apply()
    }

    fun getVaid(): String {
        if (sp == null) {
            Logger.debug("sputil is not init")
            return ""
        }
        return sp!!.getString(KEY_VAID, "") ?: ""
    }


//    aaid
    private const val KEY_AAID = "aaid_key"

    fun setAaid(aaid: String) {
        if (sp == null) {
            Logger.debug("sputil is not init")
            return
        }
        sp!!.edit().putString(KEY_AAID, aaid).apply()
    }

    fun getAaid(): String {
        if (sp == null) {
            Logger.debug("sputil is not init")
            return ""
        }
        return sp!!.getString(KEY_AAID, "") ?: ""
    }

}
