/*
 * Builds flat string maps for error and file-size reports and hands each one to the shared
 * Reporter. Both report methods first fill in their own keys and then call addCommonParams to add
 * client, OS, device, package and build fields. Because the common fields are written last, a
 * same-named key set earlier is overwritten. The single instance lives in a holder object and is
 * exposed through the companion as INSTANCE.
 */
package app.crash2

import activitytrack.DeviceInfo2
import android.annotation.SuppressLint
import android.os.Build
import java.io.File
import sdk.shenhe.Reporter
import com.landaren.astrolabe.core.common.Params

@SuppressLint("StaticFieldLeak")
class CrashTrackManager {
    companion object {
        const val TAG = "CrashTrackManager"
        @JvmStatic
        val INSTANCE = SingletonHolder.instance
    }

    fun addCommonParams(params: MutableMap<String, String>) {
        params[ReportKeys.CLIENT_TYPE] = "android"
        params[ReportKeys.SDK_VERSION] = "1.0"
        params[ReportKeys.OS_VERSION] = Build.VERSION.SDK_INT.toString()
        val deviceInfo = DeviceInfo2
        params[ReportKeys.DEVICE_BRAND] = deviceInfo.brand
        params[ReportKeys.DEVICE_MANUFACTURER] = deviceInfo.manufacturer
        params[ReportKeys.PACKAGE_NAME] = DeviceInfo2.AppInfo.packageName
        params[ReportKeys.BUILD_ID] = Params.App.buildId
    }

    /**
     * Joins each stack frame's text with a trailing newline. Only this throwable's own frames are
     * included; its message goes in separately under ERROR_STACK_MESSAGE, and causes are not
     * walked.
     */
    fun stackTraceToString(throwable: Throwable): String {
        val sb = StringBuilder()
        throwable.stackTrace.forEach { element ->
            sb.append(element.toString()).append("\n")
        }
        return sb.toString()
    }

    /**
     * The stack and message keys are added only when throwable is non-null, and the extra message
     * only when errorMessage is non-null. A call with just a tag therefore reports the tag plus
     * the common fields.
     */
    fun reportError(
        reportTAG: String,
        throwable: Throwable? = null,
        errorMessage: String? = null
    ) {
        val params = mutableMapOf<String, String>().apply {
            put(ReportKeys.REPORT_TAG, reportTAG)
            throwable?.let {
                put(ReportKeys.ERROR_STACK, stackTraceToString(it))
                put(ReportKeys.ERROR_STACK_MESSAGE, it.toString())
            }
            errorMessage?.let {
                put(ReportKeys.EXTRA_ERROR_MESSAGE, it)
            }
        }
        addCommonParams(params)
        Reporter.instance.reportParams(params)
    }

    fun reportFileSize(path: String, reportID: String) {
        val file = File(path)
        // Missing paths and directories return without sending any report.
        if (!file.exists() || !file.isFile) return
        // Integer division truncates to whole KB: a 1,500-byte file gives 1 and lands in the
        // under-100KB bucket.
        val fileSize = file.length() / 1024
        val params = mutableMapOf<String, String>().apply {
            put(ReportKeys.KEY_FILE_SIZE_REAL, fileSize.toString())
            put(ReportKeys.FILE_SIZE_TYPE, fileSizeType(fileSize))
            put(ReportKeys.KEY_FILE_SIZE_REPORT_ID, reportID)
        }
        addCommonParams(params)
        Reporter.instance.reportParams(params)
    }

    // Buckets a file size given in KB.
    fun fileSizeType(fileSize: Long): String {
        // Branches are tried in order, and neighbouring ranges share their end values, so a
        // boundary value goes to the lower bucket. For example, 100 gives LESS_THEN_100KB and 1024
        // gives BETWEEN_500KB_AND_1MB. Anything above 10240 falls through to MORE_THEN_10MB.
        return when (fileSize) {
            in 0..100 -> ReportKeys.LESS_THEN_100KB
            in 100..500 -> ReportKeys.BETWEEN_100KB_AND_500KB
            in 500..1024 -> ReportKeys.BETWEEN_500KB_AND_1MB
            in 1024..3072 -> ReportKeys.BETWEEN_1MB_AND_3MB
            in 3072..5120 -> ReportKeys.BETWEEN_3MB_AND_5MB
            in 5120..10240 -> ReportKeys.BETWEEN_5MB_AND_10MB
            else -> ReportKeys.MORE_THEN_10MB
        }
    }

    /**
     * Holds the instance created on first access to this holder; INSTANCE in the companion reads
     * it.
     */
    object SingletonHolder {
        val instance = CrashTrackManager()
    }
}
