package com.torvinor.framework.module.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One game event as queued and uploaded: the application it belongs to, a unique message id and
 * the content ReportHandler fills when the event is reported.
 */
class ReportEntity {
    @SerializedName("event_time")
    @Expose
    var eventTime = ""

    @SerializedName("application_id")
    @Expose
    var applicationId = -1

    @SerializedName("application_name")
    @Expose
    var applicationName = ""

    @SerializedName("msg_id")
    @Expose
    var msgId = ""

    @SerializedName("upload_content")
    @Expose
    var uploadContent: UploadContent? = null
}

/** The device an event was sent from; ReportWorker fills most fields again at send time. */
class DeviceInfo {
    @SerializedName("ip")
    @Expose
    var ip = ""

    @SerializedName("device_id")
    @Expose
    var deviceId = ""

    @SerializedName("device_name")
    @Expose
    var deviceName = ""

    @SerializedName("device_model")
    @Expose
    var deviceModel = ""

    @SerializedName("bundle_id")
    @Expose
    var bundleId = ""

    @SerializedName("os")
    @Expose
    var os = ""

    @SerializedName("plat")
    @Expose
    var plat = ""

    @SerializedName("register_cps")
    @Expose
    var registerCps = ""

    @SerializedName("current_cps")
    @Expose
    var currentCps = ""

    /** Free memory in MB when the event was recorded. */
    @SerializedName("ram_remaining")
    @Expose
    var ramRemaining = 0L

    /** Total memory in MB. */
    @SerializedName("ram_capacity")
    @Expose
    var ramCapacity = 0L

    @SerializedName("isp")
    @Expose
    var isp = ""

    @SerializedName("network_type")
    @Expose
    var networkType = ""

    @SerializedName("device_fp")
    @Expose
    var deviceFp = ""

    @SerializedName("device_sci_x")
    @Expose
    var deviceSciX = 0

    @SerializedName("device_sci_y")
    @Expose
    var deviceSciY = 0

    @SerializedName("processor_count")
    @Expose
    var processorCount = 0

    @SerializedName("processor_type")
    @Expose
    var processorType = ""

    @SerializedName("channel_subid")
    @Expose
    var channelSubid = 0
}

/** The player an event belongs to. */
class UserInfo {
    @SerializedName("uid")
    @Expose
    var uid = ""

    @SerializedName("level")
    @Expose
    var level = ""

    @SerializedName("account_type")
    @Expose
    var accountType = ""

    @SerializedName("open_id")
    @Expose
    var openId = ""

    @SerializedName("tag")
    @Expose
    var tag = ""
}

/** Versions of the game client, the SDK and this log format. */
class VersionInfo {
    @SerializedName("client_version")
    @Expose
    var clientVersion = ""

    @SerializedName("sdk_env")
    @Expose
    var sdkEnv = 0

    @SerializedName("sdk_version")
    @Expose
    var sdkVersion = ""

    @SerializedName("log_version")
    @Expose
    var logVersion = ""
}

/** The event itself: its id and name as the game gave them, and its body. */
class LogInfo {
    @SerializedName("region")
    @Expose
    var region = ""

    @SerializedName("action_id")
    @Expose
    var actionId = -1

    @SerializedName("action_name")
    @Expose
    var actionName = ""

    @SerializedName("c_body")
    @Expose
    var cBody = ""

    @SerializedName("log_time")
    @Expose
    var logTime = ""
}
