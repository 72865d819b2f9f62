/*
 * Uploads one crash tombstone after the base task has parsed it. It first checks that the field
 * map is non-empty and, for the native and java crash types, that the matching stack field is
 * present. A tombstone missing that stack is reported and deleted without being uploaded.
 * Otherwise the map and raw bytes go out as a CrashReport, whose callback deletes the file on
 * success and only reports on failure. The class is open, so a subclass can inherit this flow.
 */
package crash.upload

import aerial.log.LoggerProvider
import analytics.report.ReportCallback
import app.crash.CrashCallback
import app.crash.CrashPlugin
import app.crash2.CrashTrackManager
import com.landaren.astrolabe.crash_plugin.CrashType
import crash.report.CrashReport
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

/**
 * description :Crash Task.
 */
internal open class CrashUploadTask(
    plugin: CrashPlugin,
    path: String?,
    emergencyPath: String?,
    crashType: Enum<CrashType>,
    crashCallback: CrashCallback?

) : BaseUploadTask(plugin, path, emergencyPath, crashType, crashCallback) {

    companion object {
        private const val TAG3 = "CrashUploadTask"
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    override fun upload(plugin: CrashPlugin, logPath: String, parsedMap: Map<String, String>) {
        //logPath本地文件的路径
        if (parsedMap.isEmpty()) {
            // An empty map is reported, but the tombstone is kept on disk.
            LoggerProvider.logger.error(TAG3, "upload file, parsedMap is null or empty")
            CrashTrackManager.INSTANCE.reportError(
                "err_report_params_map_is_empty"
            )
            return
        }

        //crash type
        when (parsedMap["Crash type"]) {
            "native" -> {
                // A "native" tombstone needs a non-blank backtrace entry. Any other Crash type
                // value, or a missing one, skips both stack checks and goes straight to upload.
                if (parsedMap["backtrace"].isNullOrBlank()) {
                    LoggerProvider.logger.error(
                        TAG3,
                        "the native stack does not exist in the native tombstone"
                    )
                    CrashTrackManager.INSTANCE.reportError(
                        "err_report_native_stack_strace_not_found"
                    )
                    // Unlike the empty-map case, the file is deleted here, so later scans do not
                    // retry a tombstone that has no stack.
                    deleteFile(logPath)
                    return
                }
            }

            "java" -> {
                // A "java" tombstone is checked the same way, but against the java stacktrace
                // entry.
                if (parsedMap["java stacktrace"].isNullOrBlank()) {
                    LoggerProvider.logger.error(
                        TAG3,
                        "the java stack does not exist in the java tombstone"
                    )
                    CrashTrackManager.INSTANCE.reportError(
                        "err_report_java_stack_strace_not_found"
                    )
                    deleteFile(logPath)
                    return
                }
            }
        }
        // The file is read again as raw bytes here. If reading fails, the report is still sent,
        // with null bytes.
        plugin.sendEventChecked(
            CrashReport(
                plugin,
                parsedMap,
                readLogBytes(logPath),
                ReportCallback(
                    {
                        //Delete the log file after the upload status is successful
                        LoggerProvider.logger.info(
                            TAG3,
                            "crash upload success, delete tombstone file"
                        )
                        deleteFile(logPath)
                    },
                    { message, exception ->
                        LoggerProvider.logger.error(
                            TAG3, "crash upload failed: meseage: $message, exception: $exception"
                        )
                        CrashTrackManager.INSTANCE.reportError(
                            "err_report_all_retry_failed",
                            exception
                        )
                    }
                )
            )
        )
    }
}
