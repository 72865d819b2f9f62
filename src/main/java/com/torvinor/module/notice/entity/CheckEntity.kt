/*
 * Holds the result of a notice check, filled by Gson from the keys alert_id, remind, extra_remind
 * and alert. Every getter and setter first asks the class-wide RuntimeDirector in m__m whether its
 * slot is redirected. If it is, the call is handed to invocationDispatch; if not, the backing
 * field is used. The slots are alert 0/1, alertId 2/3, remind 4/5 and importantRemind 6/7, with
 * the even slot for the getter and the odd slot for the setter. Gson writes fields by reflection,
 * so parsing does not pass through these setters.
 */
package com.torvinor.module.notice.entity

import com.google.gson.annotations.SerializedName
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class CheckEntity {
    /**
     *     alert_id                    string  弹窗的唯一标识ID
    remind                    bool  是否有新弹窗
    extra_remind                    bool  是否有新的重要公告

     */
    @SerializedName("alert_id")
    var alertId = "0"
        get() {
            // A getter has no arguments, so an empty array is passed to the dispatch.
            val arrayOfNulls = arrayOfNulls<Any>(0)
            val runtimeDirector = m__m
            // For example, if isRedirect(2) is true, this getter returns whatever the dispatch
            // returns, cast to String. It never reads the field in that case.
            return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                runtimeDirector.invocationDispatch(2, this, arrayOfNulls) as String
            } else {
                field
            }
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                // The new value is passed as the only argument. When the call is redirected, the
                // field is left untouched.
                runtimeDirector.invocationDispatch(3, this, arrayOf<Any?>(value))
            } else {
                field = value
            }
        }

    var remind = false
        get() {
            val arrayOfNulls = arrayOfNulls<Any>(0)
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                runtimeDirector.invocationDispatch(4, this, arrayOfNulls) as Boolean
            } else {
                field
            }
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
                runtimeDirector.invocationDispatch(5, this, arrayOf<Any?>(value))
            } else {
                field = value
            }
        }

    @SerializedName("extra_remind")
    var importantRemind = false
        get() {
            val arrayOfNulls = arrayOfNulls<Any>(0)
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
                runtimeDirector.invocationDispatch(6, this, arrayOfNulls) as Boolean
            } else {
                field
            }
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
                runtimeDirector.invocationDispatch(7, this, arrayOf<Any?>(value))
            } else {
                field = value
            }
        }

    /**
     * Declared last but uses slots 0 and 1, so slots follow no order of declaration.
     */
    var alert = false
        get() {
            val arrayOfNulls = arrayOfNulls<Any>(0)
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, arrayOfNulls) as Boolean
            } else {
                field
            }
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, arrayOf<Any?>(value))
            } else {
                field = value
            }
        }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
