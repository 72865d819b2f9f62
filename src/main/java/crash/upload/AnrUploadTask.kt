/*
 * Uploads one ANR tombstone that the base task has already parsed. It first rejects an empty field
 * map, then wraps the map and the raw log bytes in an AnrReport and passes it to the plugin's
 * checked send. The report callback links the file's fate to the upload result: success deletes
 * the tombstone, while failure only logs and reports it, so the file stays on disk for a later
 * tombstone scan.
 */
package crash.upload

import aerial.log.LoggerProvider
import analytics.report.ReportCallback
import app.crash.CrashCallback
import app.crash.CrashPlugin
import app.crash2.CrashTrackManager
import com.landaren.astrolabe.crash_plugin.CrashType
import crash.report.AnrReport
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

/**
 *  description :ANR.
 */
internal class AnrUploadTask(
    plugin: CrashPlugin,
    path: String?,
    emergencyPath: String?,
    crashType: Enum<CrashType>,
    crashCallback: CrashCallback?
) : BaseUploadTask(plugin, path, emergencyPath, crashType, crashCallback) {

    companion object {
        const val TAG2 = "AnrUploadTask"
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    override fun upload(plugin: CrashPlugin, logPath: String, parsedMap: Map<String, String>) {

        // Unlike crash uploads, no stack field is checked for ANRs, so only an empty map stops the
        // upload. In that case the tombstone is reported but left on disk.
        if (parsedMap.isEmpty()) {
            LoggerProvider.logger.error(TAG2, "upload file, parsedMap is null or empty")
            CrashTrackManager.INSTANCE.reportError(
                "err_report_params_map_is_empty"
            )
            return
        }
        //anr no need check

        plugin.sendEventChecked(
            AnrReport(
                plugin,
                parsedMap,
                readLogBytes(logPath),
                ReportCallback(
                    {
                        //Delete the log file after the upload status is successful
                        LoggerProvider.logger.info(TAG2, "anr upload success, delete tombstone file")
                        deleteFile(logPath)
                    },
                    { message, exception ->
                        LoggerProvider.logger.error(
                            TAG2, "anr upload failed: meseage: $message, exception: $exception"
                        )
                        // The tombstone is not deleted here, so it can be picked up again by a
                        // later scan of the tombstone directory.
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
