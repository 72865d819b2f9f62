/*
 * Holds one account's identifiers and flags, plus a free-form JSON string in data, and turns them
 * into request parameters. Each property accessor and both methods first consult the static
 * runtimeDirector. When isRedirect is true for that member's index, the result of
 * invocationDispatch replaces the normal body. Getters use the even indexes and setters the odd
 * indexes from 0 to 17, and the two methods use 18 and 19. getDataByKey reads a single entry from
 * data, while toDataJSON merges SDKInfo values, the account fields and every entry of data into
 * one map.
 */
package com.torvinor.module.platform.data

import android.text.TextUtils
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONException
import org.json.JSONObject
import com.landaren.hotfix.runtime.patch.EmptyArgs

class UserData {
    var comboId: Long = 0
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(0)) {
                    return it.invocationDispatch(0, this, EmptyArgs.EMPTY) as Long
                }
            }
            return field
        }
        set(comboId) {
            runtimeDirector?.let {
                if (it.isRedirect(1)) {
                    it.invocationDispatch(1, this, arrayOf(comboId))
                    return
                }
            }
            field = comboId
        }
    var openId = ""
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(2)) {
                    return it.invocationDispatch(2, this, EmptyArgs.EMPTY) as String
                }
            }
            return field
        }
        set(openId) {
            runtimeDirector?.let {
                if (it.isRedirect(3)) {
                    it.invocationDispatch(3, this, arrayOf(openId))
                    return
                }
            }
            field = openId
        }
    var token = ""
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(4)) {
                    return it.invocationDispatch(4, this, EmptyArgs.EMPTY) as String
                }
            }
            return field
        }
        set(token) {
            runtimeDirector?.let {
                if (it.isRedirect(5)) {
                    it.invocationDispatch(5, this, arrayOf(token))
                    return
                }
            }
            field = token
        }
    /**
     * Nullable, with a default of false. AntiIndulgenceManagerV2 only runs its heartbeat when this
     * is exactly true, so null and false both leave it off.
     */
    var heartBeat: Boolean? = false
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(6)) {
                    return it.invocationDispatch(6, this, EmptyArgs.EMPTY) as Boolean?
                }
            }
            return field
        }
        set(heartBeat) {
            runtimeDirector?.let {
                if (it.isRedirect(7)) {
                    it.invocationDispatch(7, this, arrayOf(heartBeat))
                    return
                }
            }
            field = heartBeat
        }
    /**
     * Expected to hold a JSON object string. toDataJSON skips it when it is empty, but
     * getDataByKey parses it without that check.
     */
    var data = ""
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(8)) {
                    return it.invocationDispatch(8, this, EmptyArgs.EMPTY) as String
                }
            }
            return field
        }
        set(data) {
            runtimeDirector?.let {
                if (it.isRedirect(9)) {
                    it.invocationDispatch(9, this, arrayOf(data))
                    return
                }
            }
            field = data
        }
    var accountType: Int = 0
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(10)) {
                    return it.invocationDispatch(10, this, EmptyArgs.EMPTY) as Int
                }
            }
            return field
        }
        set(accountType) {
            runtimeDirector?.let {
                if (it.isRedirect(11)) {
                    it.invocationDispatch(11, this, arrayOf(accountType))
                    return
                }
            }
            field = accountType
        }
    var guest: Boolean = false
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(12)) {
                    return it.invocationDispatch(12, this, EmptyArgs.EMPTY) as Boolean
                }
            }
            return field
        }
        set(guest) {
            runtimeDirector?.let {
                if (it.isRedirect(13)) {
                    it.invocationDispatch(13, this, arrayOf(guest))
                    return
                }
            }
            field = guest
        }
    /**
     * Defaults to null, so it has three states: unset, true and false. The getter and setter use
     * indexes 14 and 15.
     */
    var isNewAccount: Boolean? = null
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(14)) {
                    return it.invocationDispatch(14, this, EmptyArgs.EMPTY) as Boolean?
                }
            }
            return field
        }
        set(newAccount) {
            runtimeDirector?.let {
                if (it.isRedirect(15)) {
                    it.invocationDispatch(15, this, arrayOf(newAccount))
                    return
                }
            }
            field = newAccount
        }
    var channelToken: String=""
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(16)) {
                    return it.invocationDispatch(16, this, EmptyArgs.EMPTY) as String
                }
            }
            return field
        }
        set(channelToken) {
            runtimeDirector?.let {
                if (it.isRedirect(17)) {
                    it.invocationDispatch(17, this, arrayOf(channelToken))
                    return
                }
            }
            field = channelToken
        }

    /**
     * Parses data again on every call and returns the raw org.json value stored under key, or null
     * when the key is absent. There is no empty check or catch here, so data that is empty or not
     * a JSON object makes the JSONObject constructor throw JSONException to the caller.
     */
    fun getDataByKey(key: String?): Any? {
        runtimeDirector?.let {
            if (it.isRedirect(18)) {
                return it.invocationDispatch(18, this, arrayOf(key))
            }
        }
        val `object` = JSONObject(data)
        return if (`object`.has(key)) {
            `object`[key]
        } else null
    }

    /**
     * Builds a new HashMap on each call, and a later put overwrites an earlier one under the same
     * key. Example: with comboId 7 and data {"combo_id":9,"lang":"en"}, the result holds combo_id
     * 9 plus an extra lang entry, because entries from data are copied after the account fields.
     */
    fun toDataJSON(): Map<String, Any?> {
        runtimeDirector?.let {
            if (it.isRedirect(19)) {
                return it.invocationDispatch(19, this, EmptyArgs.EMPTY) as Map<String, Any?>
            }
        }

        val params=HashMap<String, Any?>()
        val sdkInfo=SDKInfo
        params["app_id"] = sdkInfo.envInfo.appId
        params["channel_id"] = sdkInfo.channelId
        params["combo_id"] = comboId
        params["open_id"] = openId
        params["combo_token"] = token
        params["device_id"] = sdkInfo.deviceId()
        // heartBeat is stored as it is, so a null flag appears as a null value under heartbeat.
        params["heartbeat"] = heartBeat
        params["account_type"] = accountType
        // The masked account name is fetched from ComboInternal on every call instead of being
        // kept in UserData.
        params["asterisk_name"] = ComboInternal.accountChannelInternal().getAsteriskAccountName()
        // An empty data string skips parsing, which leaves only the fixed keys above in the map.
        if (!TextUtils.isEmpty(data)) {
            try {
                // Only this constructor can throw inside the try. So when data is malformed, no
                // entry from it is copied, and the map never ends up half-merged.
                val dataJSON = JSONObject(data)
                val keys = dataJSON.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    params[key] = dataJSON[key]
                }
            } catch (e: JSONException) {
                // malformed extra data is left out of the result
            }
        }
        return params
    }

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
