/*
 * Turns a game's JSON action into one analytics event record, fills it from cached base info,
 * device, account and version data, stores it as JSON and starts the upload worker. The single
 * ReportHandler keeps the base info. setInfo merges new values into it, and reportEvent reads it.
 * Events fail validation until setInfo has supplied an applicationId and an applicationName.
 * hasSetEnv is set only through setReportEnable.
 */
package com.torvinor.framework.module.report

import android.text.TextUtils

import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.DeviceUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.utils.JSONHelper

import java.util.Locale
import java.util.UUID

class ReportHandler private constructor() {
    companion object {
        /**
         * Points at the object created by ReportHandlerHolder when that holder is first used, so
         * every caller shares one baseInfo.
         */
        @JvmField var instance: ReportHandler = ReportHandlerHolder.holder

        fun getInstance(): ReportHandler = instance
    }

    @Suppress("MemberVisibilityCanBePrivate")
    val baseInfo: InfoEntity = InfoEntity()

    @Suppress("MemberVisibilityCanBePrivate")
    var hasSetEnv: Boolean = false
        private set

    /**
     * Returns quietly on a null or empty action. It logs an error and returns when the JSON does
     * not parse or when GameReportEntity.isNotEmpty rejects it.
     */
    fun reportEvent(action: String?) {
        if (TextUtils.isEmpty(action)) {
            return
        }
        val entity = JSONHelper.fromJSON(action ?: "", GameReportEntity::class.java)
        if (entity == null || !entity.isNotEmpty()) {
            ComboLog.e("report action error ,the params is empty")
            return
        }

        val event = ReportEntity()
        val time = System.currentTimeMillis()
        val eventTimeMs = time.toString()
        // Both times come from one clock reading. For example, 1234567 ms gives eventTimeMs
        // "1234567" and eventTimeSec "1234", and the seconds value is reused as logTime.
        val eventTimeSec = (time / 1000).toString()
        event.eventTime = eventTimeSec
        event.applicationId = baseInfo.applicationId
        event.applicationName = baseInfo.applicationName
        // Adding a random UUID to the device id keeps msgId distinct for events from one device in
        // the same second.
        event.msgId = "${SDKInfo.deviceId()}_${UUID.randomUUID()}"
        val uploadContent = UploadContent()
        uploadContent.eventTimeMs = eventTimeMs
        DeviceInfo().run {
            ip = baseInfo.ip
            deviceId = SDKInfo.deviceId()
            deviceName = DeviceUtils.getUserName(ComboApplication.getContext())
            deviceModel = DeviceUtils.getDeviceModel()
            bundleId = ComboApplication.getContext().applicationInfo.packageName
            os = DeviceUtils.getDeviceVersion()
            registerCps = baseInfo.registerCps
            currentCps = baseInfo.currentCps
            // Integer division by 1,048,576 drops the remainder, so 3,145,728 becomes 3 and
            // anything below 1,048,576 becomes 0.
            ramRemaining = DeviceUtils.getRamSpaceRemaining(ComboApplication.getContext()) / (1024 * 1024)
            val operator = DeviceUtils.getOperatorType(ComboApplication.getContext())
            // Only the exact string "Unknown" is lowercased. Other operator names pass through
            // unchanged.
            isp = if (operator == "Unknown") {
                "unknown"
            } else {
                operator
            }
            networkType = DeviceUtils.getNetworkType(ComboApplication.getContext()).lowercase(Locale.getDefault())
            uploadContent.deviceInfo = this
        }
        // Inside apply, loginData resolves on the account channel, so this@ReportHandler is needed
        // to reach the handler's own baseInfo. With no login data, accountType and openId become
        // "".
        ComboInternal.accountChannelInternal().apply {
            uploadContent.userInfo = UserInfo().also {
                it.uid = this@ReportHandler.baseInfo.uid
                it.level = entity.level
                it.accountType = loginData?.accountType?.toString() ?: ""
                it.openId = loginData?.openId ?: ""
                it.tag = this@ReportHandler.baseInfo.tag
            }
        }
        uploadContent.versionInfo = VersionInfo().also {
            it.clientVersion = baseInfo.clientVersion
            it.sdkEnv = SDKInfo.envInfo.env
            it.sdkVersion = SDKInfo.channelVersion
            it.logVersion = ReportModule.getModuleVersion()
        }
        uploadContent.logInfo = LogInfo().also {
            it.region = baseInfo.region
            it.actionId = entity.eventId
            it.actionName = entity.eventName
            it.cBody = entity.cBody
            it.logTime = eventTimeSec
        }
        event.uploadContent = uploadContent
        // The event is recorded before the worker starts, so the worker's run can pick it up.
        PersistenceWorker.recordEvent(JSONHelper.toJSONString(event))
        ReportWorker.start()
    }

    /**
     * Null, empty or unparseable input changes nothing. Parsed values are merged through copy
     * rather than replacing baseInfo.
     */
    fun setInfo(info: String?) {
        JSONHelper.fromJSON(info ?: "", InfoEntity::class.java)?.let {
            baseInfo.copy(it)
        }
    }

    fun setReportEnable() {
        hasSetEnv = true
    }

    object ReportHandlerHolder {
        val holder: ReportHandler = ReportHandler()
    }

    class GameReportEntity {
        @SerializedName(value = "event_id")
        @Expose
        var eventId = -1

        @SerializedName(value = "event_name")
        @Expose
        var eventName = ""

        @SerializedName(value = "c_body")
        @Expose
        var cBody = ""

        @SerializedName(value = "level")
        @Expose
        var level = ""

        /**
         * Validates the action and the shared singleton's cached base info together. It needs an
         * eventId other than -1, a cached applicationId other than -1, and StringUtils.isEmpty to
         * return false for eventName and the cached applicationName.
         */
        @Suppress("SimplifyBooleanWithConstants")
        fun isNotEmpty(): Boolean {
            return eventId != -1 &&
                    instance.baseInfo.applicationId != -1 &&
                    !StringUtils.isEmpty(
                        eventName,
                        instance.baseInfo.applicationName
                    )
        }
    }

    class InfoEntity {
        @SerializedName(value = "applicationId")
        @Expose
        var applicationId = -1

        @SerializedName(value = "applicationName")
        @Expose
        var applicationName = ""

        @SerializedName(value = "ip")
        @Expose
        var ip = ""

        @SerializedName(value = "client_version")
        @Expose
        var clientVersion = ""

        @SerializedName(value = "region")
        @Expose
        var region = ""

        @SerializedName(value = "uid")
        @Expose
        var uid = ""

        @SerializedName(value = "register_cps")
        @Expose
        var registerCps = ""

        @SerializedName(value = "current_cps")
        @Expose
        var currentCps = ""

        @SerializedName(value = "tag")
        @Expose
        var tag = ""

        /**
         * Overwrites a field only when the incoming value is not its default, meaning an
         * applicationId other than -1 or a non-empty string. An update can therefore never clear a
         * field. For example, an incoming object with only uid "42" changes uid and nothing else,
         * and a null info changes nothing.
         */
        fun copy(info: InfoEntity?) {
            if (info?.applicationId != null) {
                info.applicationId.takeIf {
                    it != -1
                }?.let {
                    applicationId = it
                }
            }
            if (!TextUtils.isEmpty(info?.applicationName)) {
                applicationName = info?.applicationName ?: ""
            }
            if (!TextUtils.isEmpty(info?.ip)) {
                ip = info?.ip ?: ""
            }
            if (!TextUtils.isEmpty(info?.clientVersion)) {
                clientVersion = info?.clientVersion ?: ""
            }
            if (!TextUtils.isEmpty(info?.region)) {
                region = info?.region ?: ""
            }
            if (!TextUtils.isEmpty(info?.uid)) {
                uid = info?.uid ?: ""
            }
            if (!TextUtils.isEmpty(info?.registerCps)) {
                registerCps = info?.registerCps ?: ""
            }
            if (!TextUtils.isEmpty(info?.currentCps)) {
                currentCps = info?.currentCps ?: ""
            }
            if (!TextUtils.isEmpty(info?.tag ?: "")) {
                tag = info?.tag ?: ""
            }
        }
    }
}
