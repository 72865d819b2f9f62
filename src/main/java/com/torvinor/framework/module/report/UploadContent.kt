/*
 * Holds one event's upload payload for Gson: an event time in milliseconds as a string, device,
 * user, version and log sections, and a launch trace id. Both defaults are taken when an instance
 * is constructed, so a payload decoded from JSON without those keys carries the decode time and
 * the trace id current then. Every accessor consults the one director held by the companion,
 * getters on even indices and setters on odd ones from 0 to 11; a redirected setter does not store
 * its value.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaren.combo.framework.LaunchTrace
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

class UploadContent {

    /**
     * Gson reads and writes the backing field directly, so these accessors, and any redirect in
     * them, are bypassed during serialisation and parsing.
     */
    @SerializedName("eventTimeMs")
    @Expose
    var eventTimeMs: String = System.currentTimeMillis().toString()
        get() {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                return director.invocationDispatch(0, this, EmptyArgs.EMPTY) as String
            }
            return field

        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(1)) {
                director.invocationDispatch(1, this, arrayOf<Any?>(value))
                return
            }
            field = value
        }

    /**
     * ReportWorker writes device fields into this object just before upload; when it is null no
     * device data is added to the event.
     */
    @SerializedName("device_info")
    @Expose
    var deviceInfo: DeviceInfo? = null
        get() {
            val director = m__m
            if (director != null && director.isRedirect(2)) {
                // A redirected getter's result is cast to DeviceInfo?, so a replacement must
                // return that type or null.
                return director.invocationDispatch(2, this, EmptyArgs.EMPTY) as DeviceInfo?
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(3)) {
                director.invocationDispatch(3, this, arrayOf<Any?>(value))
                return
            }
            field = value
        }

    @SerializedName("user_info")
    @Expose
    var userInfo: UserInfo? = null
        get() {
            val director = m__m
            if (director != null && director.isRedirect(4)) {
                return director.invocationDispatch(4, this, EmptyArgs.EMPTY) as UserInfo?
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(5)) {
                director.invocationDispatch(5, this, arrayOf<Any?>(value))
                return
            }
            field = value
        }

    @SerializedName("version_info")
    @Expose
    var versionInfo: VersionInfo? = null
        get() {
            val director = m__m
            if (director != null && director.isRedirect(6)) {
                return director.invocationDispatch(6, this, EmptyArgs.EMPTY) as VersionInfo?
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(7)) {
                director.invocationDispatch(7, this, arrayOf<Any?>(value))
                return
            }
            field = value
        }

    @SerializedName("log_info")
    @Expose
    var logInfo: LogInfo? = null
        get() {
            val director = m__m
            if (director != null && director.isRedirect(8)) {
                return director.invocationDispatch(8, this, EmptyArgs.EMPTY) as LogInfo?
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(9)) {
                director.invocationDispatch(9, this, arrayOf<Any?>(value))
                return
            }
            field = value
        }

    @SerializedName("launchTraceId")
    var launchTraceId: String = LaunchTrace.getLaunchTraceId()
        get() {
            val director = m__m
            if (director != null && director.isRedirect(10)) {
                return director.invocationDispatch(10, this, EmptyArgs.EMPTY) as String
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(11)) {
                director.invocationDispatch(11, this, arrayOf<Any?>(value))
                return
            }
            field = value
        }

    /**
     * A single director for all instances: redirecting an index affects every UploadContent at
     * once.
     */
    companion object {

        // 热修复运行时的重定向入口
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
