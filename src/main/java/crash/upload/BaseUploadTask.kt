/*
 * Provides the shared pipeline for tombstone upload jobs run as Runnables. run parses the file at
 * path into a field map, passes that map to the subclass's upload, and then gives an unmodifiable
 * view of the same map to the optional crash callback. Parsing rejects a missing path, an absent
 * file or an empty file, adds a ReportId and reports parser-side problems without failing. The
 * companion holds date helpers for the parser's timestamp format, and the instance helpers read a
 * log into bytes and delete a tombstone through TombstoneManager.
 */
package crash.upload

import app.crash.CrashCallback
import app.crash.CrashPlugin
import app.crash2.CrashTrackManager
import aerial.log.LoggerProvider
import activitytrack.md5
import activitytrack.DeviceInfo2
import com.landaren.astrolabe.crash_plugin.CrashType
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import java.util.TimeZone
import xcrash.TombstoneManager
import xcrash.TombstoneParser

internal abstract class BaseUploadTask(
    val plugin: CrashPlugin,
    private val path: String?,
    private val emergencyPath: String?,
    private val crashType: Enum<CrashType>,
    private val crashCallback: CrashCallback?
) : Runnable {

    companion object {
        private const val TAG = "BaseUploadTask"
        private const val EMPTY = ""
        private const val ZERO = 0L
        /**
         * Both date helpers share this formatter. Its pattern expects milliseconds and a numeric
         * zone offset such as +0800.
         */
        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH)

        /**
         * Returns crashAt minus startAt in milliseconds. For example, a start at 10:00:00.000+0000
         * and a crash at 10:00:01.500+0000 give 1500. The result is 0 when either value is null or
         * unparsable, or when the crash precedes the start.
         */
        internal fun getDurationMillis(startAt: String?, crashAt: String?): Long {
            if (startAt == null || crashAt == null) {
                return ZERO
            }
            return try {
                val crash = DATE_FORMAT.parse(crashAt)?.time
                val start = DATE_FORMAT.parse(startAt)?.time
                if (crash == null || start == null || crash < start) {
                    return ZERO
                } else {
                    crash - start
                }
            } catch (ex: ParseException) {
                // A parse failure is reported and turned into 0 rather than thrown, so callers
                // cannot tell it apart from a zero duration.
                ex.printStackTrace()
                CrashTrackManager.INSTANCE.reportError(
                    "err_report_parse_error",
                    ex
                )
                ZERO
            }
        }

        /**
         * time zone to GMT
         */
        internal fun formatToGmt(time: String?): String {
            // Re-renders a timestamp in GMT and drops the milliseconds, so 10:00:00.000+0800
            // becomes 02:00:00 followed by a literal Z. Null, empty or unparsable input yields an
            // empty string.
            if (time.isNullOrEmpty()) {
                return EMPTY
            }
            return try {
                val date = DATE_FORMAT.parse(time)
                if (date == null) {
                    EMPTY
                } else {
                    val sdf = SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'", Locale.ENGLISH)
                    sdf.timeZone = TimeZone.getTimeZone("GMT")
                    return sdf.format(date)
                }
            } catch (ex: ParseException) {
                ex.printStackTrace()
                CrashTrackManager.INSTANCE.reportError(
                    "err_report_parse_error",
                    ex
                )
                EMPTY
            }
        }
    }


    override fun run() {
        LoggerProvider.logger.info(
            TAG, "BaseUploadTask start，running in thread: [${Thread.currentThread().name}], path: $path," +
                " emergency: $emergencyPath"
        )
        val parsedMap = parseLog(path, emergencyPath)
        if (parsedMap != null) {
            // path is non-null here because parseLog returns null for a null or empty path. The
            // callback below runs whenever parsing succeeded, even if upload returned early
            // without sending.
            upload(plugin, path!!, parsedMap)
            crashCallback?.onCrash(crashType, Collections.unmodifiableMap(parsedMap))
        }
    }

    /**
     * upload
     */
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    abstract fun upload(plugin: CrashPlugin, logPath: String, parsedMap: Map<String, String>)

    /**
     * delete error log
     * @param filePath local path
     */
    fun deleteFile(filePath: String?) {
        // Both the upload success callbacks and the empty-file branch of parseLog delete through
        // this method. An empty path is reported instead of being passed on.
        if (filePath.isNullOrEmpty()) {
            CrashTrackManager.INSTANCE.reportError("err_delete_file_path_is_empty")
            return
        }
        TombstoneManager.deleteTombstone(filePath)
    }

    /**
     * read Log Bytes
     * @param logPath path
     * @return crash data
     */
    fun readLogBytes(logPath: String): ByteArray? {
        // Any read failure is reported and becomes null. The caller still builds its report, just
        // with null bytes.
        return try {
            val file = File(logPath)
            readFileBytes(file)
        } catch (ex: Exception) {
            LoggerProvider.logger.error(TAG, "file to byte array failed")
            CrashTrackManager.INSTANCE.reportError(
                "err_report_file_to_byte_failed",
                ex
            )
            null
        }
    }

    @Throws(IOException::class)
    private fun readFileBytes(file: File): ByteArray? {
        // Returns null for a missing or zero-length file. Otherwise it sizes the buffer from
        // available() and fills it with a single read call.
        if (!file.exists()) {
            return null
        }
        val fis = FileInputStream(file)
        if (fis.channel.size() == 0L) {
            return null
        }
        val data = ByteArray(fis.available())
        fis.read(data)
        fis.close()
        return data
    }

    /**
     *  解析log
     * @param logPath log file path
     * @return param map
     */
    private fun parseLog(logPath: String?, emergencyPath: String?): Map<String, String>? {
        // The checks run in order: a null or empty path, then a missing file, then a zero-length
        // file. Each one reports its own error key and makes run skip the upload.
        if (logPath.isNullOrEmpty()) {
            LoggerProvider.logger.error(TAG, "logPath is empty: $logPath")
            CrashTrackManager.INSTANCE.reportError("err_parse_path_is_empty")
            return null
        }
        val file = File(logPath)
        if (!file.exists()) {
            LoggerProvider.logger.error(TAG, "file dose not exists: $logPath")
            CrashTrackManager.INSTANCE.reportError("err_parse_file_not_exist")
            return null
        }
        if (file.length() == 0L) {
            LoggerProvider.logger.error(TAG, "file is empty: $logPath")
            CrashTrackManager.INSTANCE.reportError("err_parse_file_is_empty")
            // An empty tombstone has nothing to upload, so it is deleted here to keep later scans
            // from finding it again.
            deleteFile(logPath)
            return null
        }
        return try {
            val parsedMap = TombstoneParser.parse(logPath, emergencyPath)
            // The id is the md5 of the device id concatenated with the path. The same file on the
            // same device therefore always gets the same ReportId across repeated attempts.
            parsedMap["ReportId"] = md5(DeviceInfo2.deviceId + logPath)
            // An error the parser stored under "xcrash error" is forwarded to tracking but does
            // not stop the upload.
            parsedMap["xcrash error"]?.let {
                LoggerProvider.logger.error(TAG, "crash sdk internal error: $it")
                CrashTrackManager.INSTANCE.reportError(
                    "err_sdk_internal_error",
                    null,
                    it
                )
            }
            // A missing or blank BuildId is only reported; the map is still returned and uploaded.
            if (parsedMap.get("BuildId").isNullOrBlank()) {
                CrashTrackManager.INSTANCE.reportError("err_report_build_id_invalid")
            }
            parsedMap
        } catch (ex: Throwable) {
            LoggerProvider.logger.error(TAG, "tombstone parser throwable occurs: $logPath")
            CrashTrackManager.INSTANCE.reportError(
                "err_parse_tombstone_error",
                ex
            )
            null
        }
    }
}
