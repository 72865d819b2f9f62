/*
 * Appends device, app and user metadata as extra sections to an existing crash log file, then lets
 * the caller start the upload. handleCrash checks the path, calls appendMetaData, runs the
 * caller's finish lambda and finally reports the file size, keyed by an md5 of the device id
 * joined with the path. Gathering values and writing them run in separate try blocks. A failure
 * while gathering still writes whatever keys were collected before the exception, and each failure
 * is both logged and reported under its own error key.
 */
package app.crash

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.crash_plugin.CrashType
import activitytrack.ActivityTracker
import activitytrack.getProcessErrorState
import activitytrack.md5
import activitytrack.DeviceInfo2
import aerial.log.LoggerProvider
import app.crash2.CrashTrackManager
import com.landaren.astrolabe.core.common.Params
import xcrash.TombstoneManager
import java.io.File
import java.util.HashMap

class CrashExtraDataWriter {

    /**
     * Builds a key-to-value map and writes it with TombstoneManager.appendSection. For ANRs it
     * also adds Title, Activity and LongMsg from the process error state, but only for fields that
     * are non-empty.
     */
    private fun appendMetaData(logPath: String?, customData: String, isANR: Boolean, context: Context?) {
        val metaData: MutableMap<String?, String?> = HashMap()
        try {
            metaData["NetWork"] = DeviceInfo2.getNetworkType()
            metaData["FreeDiskSize"] = DeviceInfo2.AppInfo.getFreeDataSpace().toString()
            metaData["FreeMemory"] = DeviceInfo2.AppInfo.getAvailableMemory().toString()
            metaData["BuildId"] = Params.App.buildId
            metaData["CustomData"] = customData
            metaData["DeviceId"] = DeviceInfo2.deviceId
            metaData["UserId"] = Astrolabe.userId
            metaData["Channel"] = Astrolabe.channel
            metaData["Rom"] = DeviceInfo2.romName
            metaData["AppId"] = Params.App.appId
            metaData["Region"] = Astrolabe.region
            metaData["DeviceName"] = DeviceInfo2.bluetoothName
            metaData["SDKVersion"] = Astrolabe.sdkVersion
            metaData["UserDeviceId"] = Astrolabe.userDeviceId
            metaData["CompileType"] = Params.App.compileType
            metaData["Area"] = Params.App.area
            metaData["SymbolId"] = Params.App.symbolId
            metaData["LifecycleId"] = Params.App.lifecycleId
            metaData["PageHistory"] = ActivityTracker.getActivityPathJson()
            if (isANR) {
                val errorState = getProcessErrorState(context)
                if (errorState != null) {
                    if (!TextUtils.isEmpty(errorState.shortMsg)) {
                        metaData["Title"] = errorState.shortMsg
                    }
                    if (!TextUtils.isEmpty(errorState.tag)) {
                        metaData["Activity"] = errorState.tag
                    }
                    if (!TextUtils.isEmpty(errorState.longMsg)) {
                        // NO_WRAP keeps the encoded message on a single line, so a multi-line long
                        // message becomes one section value without inserted line breaks.
                        val encoded = Base64.encodeToString(
                            errorState.longMsg.toByteArray(Charsets.UTF_8),
                            Base64.NO_WRAP
                        )
                        metaData["LongMsg"] = encoded
                    }
                }
            }
        } catch (e: Exception) {
            CrashTrackManager.INSTANCE.reportError("err_extra_data_append_params_get_failed", e)
            LoggerProvider.logger.error(tag, "append metaData params failed", e)
        }
        try {
            // Each entry becomes its own section, in HashMap order, not insertion order. An
            // exception stops the loop, so entries after the failing one are not written.
            metaData.forEach { (key, value) -> TombstoneManager.appendSection(logPath, key, value) }
        } catch (e: Exception) {
            LoggerProvider.logger.error(tag, "write metaData failed", e)
            CrashTrackManager.INSTANCE.reportError("err_extra_data_append_write_file_filed", e)
        }
    }


    /**
     * Returns early, without calling handleFinish, when the path is null, empty or points to a
     * missing file. In that case no upload is started for the crash and only an error is reported.
     */
    fun handleCrash(
        context: Context?,
        logPath: String?,
        crashType: Enum<CrashType>,
        customData: String,
        handleFinish: () -> Unit
    ) {
        if (logPath.isNullOrEmpty()) {
            LoggerProvider.logger.e(tag, "logPath is empty: $logPath")
            CrashTrackManager.INSTANCE.reportError("err_extra_data_append_path_empty")
            return
        }
        val handler = File(logPath)
        if (!handler.exists()) {
            LoggerProvider.logger.e(tag, "logPath is not exists: $logPath")
            CrashTrackManager.INSTANCE.reportError("err_extra_data_append_file_not_exist")
            return
        }
        // The ANR-only fields are chosen by comparing crashType with CrashType.ANR. JAVA and
        // NATIVE crashes get only the common keys.
        appendMetaData(logPath, customData, crashType == CrashType.ANR, context)
        // Runs after the metadata is written, so any upload the lambda queues reads the file with
        // the sections already appended.
        handleFinish.invoke()
        // Runs even when the lambda exits early, so the size is reported whether or not an upload
        // was queued.
        CrashTrackManager.INSTANCE.reportFileSize(logPath, md5(DeviceInfo2.deviceId + logPath))
    }

    companion object {
        private const val tag = "CrashHandler"
    }
}
