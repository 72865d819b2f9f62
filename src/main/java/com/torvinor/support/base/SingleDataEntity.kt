/*
 * Builds one record of device, app and time values and turns it into a JSON string merged with
 * entries supplied by the caller. The values are captured once, when an instance is constructed,
 * so calling toJson again on the same object reports the same times. Each accessor, and toJson,
 * first asks the shared m__m, when it is set, whether its own index is redirected. If it is, the
 * call goes to invocationDispatch with that index, this and the arguments, and that result
 * replaces the local logic.
 */
package com.torvinor.support.base

import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.DeviceUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaRen.support.utils.GsonUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import java.util.Date
import org.json.JSONObject

class SingleDataEntity {

    /**
     * Formatted with mRecordLogTimeDataFormat when the object is created, and not refreshed later
     * when the record is serialized.
     */
    @SerializedName("tk_time")
    @Expose
    var tkTime: String? = mRecordLogTimeDataFormat.format(Date())
        get() {
            // While index 0 is redirected, the read ignores the backing field entirely.
            m__m?.let {
                if (it.isRedirect(0)) {
                    return it.invocationDispatch(0, this, EmptyArgs.EMPTY) as String?
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                // A redirected setter sends the value only to the dispatcher, so the backing field
                // keeps its old value.
                if (it.isRedirect(1)) {
                    it.invocationDispatch(1, this, arrayOf<Any?>(value))
                    return
                }
            }
            field = value
        }

    @SerializedName("tk_timestamp")
    @Expose
    var tkTimeStamp: Long? = Date().time
        get() {
            m__m?.let {
                if (it.isRedirect(2)) {
                    return it.invocationDispatch(2, this, EmptyArgs.EMPTY) as Long?
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(3)) {
                    it.invocationDispatch(3, this, arrayOf<Any?>(value))
                    return
                }
            }
            field = value
        }

    @SerializedName(value = "client_type")
    @Expose
    var clientType: String = SDKInfo.clientType.toString()
        get() {
            m__m?.let {
                if (it.isRedirect(4)) {
                    return it.invocationDispatch(4, this, EmptyArgs.EMPTY) as String
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(5)) {
                    it.invocationDispatch(5, this, arrayOf<Any?>(value))
                    return
                }
            }
            field = value
        }

    @SerializedName(value = "sys_version")
    @Expose
    var sysVersion: String = DeviceUtils.getDeviceVersion()
        get() {
            m__m?.let {
                if (it.isRedirect(6)) {
                    return it.invocationDispatch(6, this, EmptyArgs.EMPTY) as String
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(7)) {
                    it.invocationDispatch(7, this, arrayOf<Any?>(value))
                    return
                }
            }
            field = value
        }

    /**
     * Read-only values from here on get only a getter index each, so the numbering runs 8 to 13
     * with no setter slots.
     */
    @SerializedName(value = "device_id")
    @Expose
    val deviceId = SDKInfo.deviceId()
        get() {
            m__m?.let {
                if (it.isRedirect(8)) {
                    return it.invocationDispatch(8, this, EmptyArgs.EMPTY) as String
                }
            }
            return field
        }

    @SerializedName(value = "device_model")
    @Expose
    val deviceModel = DeviceUtils.getDeviceModel()
        get() {
            m__m?.let {
                if (it.isRedirect(9)) {
                    return it.invocationDispatch(9, this, EmptyArgs.EMPTY) as String
                }
            }
            return field
        }

    @SerializedName(value = "device_name")
    @Expose
    val deviceName = DeviceUtils.getUserName(applicationContext)
        get() {
            m__m?.let {
                if (it.isRedirect(10)) {
                    return it.invocationDispatch(10, this, EmptyArgs.EMPTY) as String
                }
            }
            return field
        }

    @SerializedName(value = "bundle_id")
    @Expose
    val bundleId = packageName
        get() {
            m__m?.let {
                if (it.isRedirect(11)) {
                    return it.invocationDispatch(11, this, EmptyArgs.EMPTY) as String
                }
            }
            return field
        }

    @SerializedName(value = "sdk_env")
    @Expose
    val sdkEnv = H.getEnv().toInt()
        get() {
            m__m?.let {
                if (it.isRedirect(12)) {
                    return it.invocationDispatch(12, this, EmptyArgs.EMPTY) as Int
                }
            }
            return field
        }

    /**
     * Uses mTimestampDataFormat rather than tkTime's formatter, and is also fixed at construction.
     */
    @SerializedName(value = "@timestamp")
    @Expose
    val timestamp = mTimestampDataFormat.format(Date())
        get() {
            m__m?.let {
                if (it.isRedirect(13)) {
                    return it.invocationDispatch(13, this, EmptyArgs.EMPTY) as String?
                }
            }
            return field
        }

    /**
     * Serializes this entity through GsonUtils, parses that text into a JSONObject and then lays
     * each entry of data over it. An entry whose key matches a serialized field replaces that
     * field. putOpt skips null values, so a null in data neither adds nor removes a key. For
     * example, data {"sdk_env": 3, "event": "open"} overrides sdk_env and adds event. When data is
     * null, the result holds only the entity's own fields.
     */
    fun toJson(data: Map<String, Any?>?): String? {
        m__m?.let {
            if (it.isRedirect(14)) {
                return it.invocationDispatch(14, this, arrayOf<Any?>(data)) as String?
            }
        }
        val jsonObject = JSONObject(GsonUtils.toString(this))
        data?.run {
            this.entries.forEach {
                jsonObject.putOpt(it.key, it.value)
            }
        }
        return jsonObject.toString()
    }

    /**
     * Has no backing field and is computed on every read. bundleId copies it once during
     * construction.
     */
    private val packageName: String
        get() {
            m__m?.let {
                if (it.isRedirect(15)) {
                    return it.invocationDispatch(15, this, EmptyArgs.EMPTY) as String
                }
            }
            return applicationContext.applicationInfo.packageName
        }


    /**
     * m__m is shared by every instance, so setting it changes the behaviour of all records at
     * once.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
