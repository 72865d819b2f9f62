/*
 * Holds the user and device fields that are serialized by Gson under snake_case keys. When Gson is
 * set to require @Expose, these are the fields it writes. Platform takes the text of
 * SDKInfo.clientType; the other strings start empty, and extraInfo starts null. Every accessor
 * passes the backing field through unchanged.
 */
package com.landaRen.sdk.analysis.internal

import com.torvinor.support.base.info.SDKInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CommonInfo {

    @Expose
    @SerializedName("user_id")
    var userId: String = ""
        get() {
            return field
        }
        set(value) {
            field = value
        }

    @Expose
    @SerializedName("platform")
    var platform: String = SDKInfo.clientType.toString()
        get() {
            return field
        }
        set(value) {
            field = value
        }

    @Expose
    @SerializedName("device_name")
    var deviceName: String = ""
        get() {
            return field
        }
        set(value) {
            field = value
        }

    @Expose
    @SerializedName("system_version")
    var systemVersion: String = ""
        get() {
            return field
        }
        set(value) {
            field = value
        }

    @Expose
    @SerializedName("device_id")
    var deviceId: String = ""
        get() {
            return field
        }
        set(value) {
            field = value
        }

    @Expose
    @SerializedName("app_version")
    var appVersion: String = ""
        get() {
            return field
        }
        set(value) {
            field = value
        }

    @Expose
    @SerializedName("pkg_channel")
    var pkgChannel: String = ""
        get() {
            return field
        }
        set(value) {
            field = value
        }

    @Expose
    @SerializedName("extra_info")
    var extraInfo: ExtraInfo? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }
}
