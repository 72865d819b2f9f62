/*
 * Describes one picture pop-up entry, filled by Gson. id, img, url and mode map by field name,
 * while the two preview fields map by snake_case names. Each getter and setter checks the
 * class-wide RuntimeDirector in m__m at its own slot, from 0 to 11, in declaration order with the
 * getter even and the setter odd. A redirected call returns or applies the dispatch result instead
 * of touching the backing field.
 */
package com.torvinor.module.notice.entity

import com.google.gson.annotations.SerializedName
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class PicEntity {
    /**
     * Slots 0 and 1. It stays 0 if the JSON has no id key.
     */
    var id = 0
        get() {
            val arrayOfNulls = arrayOfNulls<Any>(0)
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, arrayOfNulls) as Int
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

    /**
     * Slots 2 and 3. The empty default stands when the key img is missing.
     */
    var img = ""
        get() {
            val arrayOfNulls = arrayOfNulls<Any>(0)
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                runtimeDirector.invocationDispatch(2, this, arrayOfNulls) as String
            } else {
                field
            }
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                runtimeDirector.invocationDispatch(3, this, arrayOf<Any?>(value))
            } else {
                field = value
            }
        }

    /**
     * Slots 4 and 5. It keeps its empty default when the JSON lacks url.
     */
    var url = ""
        get() {
            val arrayOfNulls = arrayOfNulls<Any>(0)
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                runtimeDirector.invocationDispatch(4, this, arrayOfNulls) as String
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

    /**
     * Slots 6 and 7. The integer is kept as sent, and nothing in this class checks its range.
     */
    var mode = 0
        get() {
            val arrayOfNulls = arrayOfNulls<Any>(0)
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
                runtimeDirector.invocationDispatch(6, this, arrayOfNulls) as Int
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
     * Slots 8 and 9. This is a String, default "0", even though a Unix time is a number, so
     * callers must parse it themselves.
     */
    @SerializedName("preview_time_unix")
    var previewTimeUnix = "0"
        get() {
            val arrayOfNulls = arrayOfNulls<Any>(0)
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
                runtimeDirector.invocationDispatch(8, this, arrayOfNulls) as String
            } else {
                field
            }
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
                runtimeDirector.invocationDispatch(9, this, arrayOf<Any?>(value))
            } else {
                field = value
            }
        }

    /**
     * Slots 10 and 11. Unlike previewTimeUnix, this one is an Int, so Gson fails on a value it
     * cannot read as an integer.
     */
    @SerializedName("preview_time_delta")
    var previewTimeDelta = 0
        get() {
            val arrayOfNulls = arrayOfNulls<Any>(0)
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
                runtimeDirector.invocationDispatch(10, this, arrayOfNulls) as Int
            } else {
                field
            }
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
                runtimeDirector.invocationDispatch(11, this, arrayOf<Any?>(value))
            } else {
                field = value
            }
        }

    /**
     * Holds a single director for every PicEntity instance, so setting it affects all of them at
     * once.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
