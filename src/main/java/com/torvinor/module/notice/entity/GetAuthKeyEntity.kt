/*
 * Holds an auth key response: sign type, key version and key, plus the local time at which the key
 * was cached. Every accessor and isValid consult the class-wide RuntimeDirector in m__m by slot
 * before running their own body. The slots are signType 0, authKeyVer 1, authKey 2, the two
 * cacheAuthKeyTime accessors 3 and 4, and isValid 5.
 */
package com.torvinor.module.notice.entity

import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class GetAuthKeyEntity {
    @Expose
    @SerializedName("sign_type")
    var signType = 0
        get() {
            val arrayOfNulls = arrayOfNulls<Any>(0)
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, arrayOfNulls) as Int
            } else {
                field
            }
        }
        /**
         * The private setter leaves Gson reflection, or this class, as the only ways to change the
         * value from 0.
         */
        private set

    @Expose
    @SerializedName("authkey_ver")
    var authKeyVer = 0
        get() {
            val arrayOfNulls = arrayOfNulls<Any>(0)
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, arrayOfNulls) as Int
            } else {
                field
            }
        }
        private set

    /**
     * authKey is a val with no setter. Only Gson reflection on the field or a redirected getter
     * can make it differ from the empty default.
     */
    @Expose
    @SerializedName("authkey")
    val authKey = ""
        get() {
            val arrayOfNulls = arrayOfNulls<Any>(0)
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                runtimeDirector.invocationDispatch(2, this, arrayOfNulls) as String
            } else {
                field
            }
        }

    //获取authkey完成的时间
    var cacheAuthKeyTime = 0L
        get() {
            val arrayOfNulls = arrayOfNulls<Any>(0)
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                runtimeDirector.invocationDispatch(3, this, arrayOfNulls) as Long
            } else {
                field
            }
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                runtimeDirector.invocationDispatch(4, this, arrayOf<Any?>(value))
            } else {
                field = value
            }
        }

    /**
     * Returns false while the key is still the empty default.
     */
    fun isValid(): Boolean {
        val arrayOfNulls = arrayOfNulls<Any>(0)
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, arrayOfNulls) as Boolean
        } else {
            // TextUtils.isEmpty is true for both null and length 0. A key of "abc" gives true,
            // while "" or a JSON null gives false.
            !TextUtils.isEmpty(authKey)
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
