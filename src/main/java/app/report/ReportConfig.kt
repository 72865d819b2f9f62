/*
 * Holds report settings mapped by Gson from the JSON keys shown, with defaults for absent keys and
 * read-only aliases that return the same values under longer names.
 */
package app.report

import com.google.gson.annotations.SerializedName

data class ReportConfig(
    @SerializedName("enabled") val enabled: Boolean = true,
    @SerializedName("report_detail") val params: String = "",
    @SerializedName("device_blacklist") val blackList: String = "",
    @SerializedName("report_interval_seconds") val interval: Int = 3
) {
    /** The initializer's names for the fields (see UploadConfig). */
    val deviceBlacklist: String get() = blackList
    val reportDetail: String get() = params
    val reportIntervalSeconds: Int get() = interval

    override fun toString(): String {
        return """
            {
                "enabled": $enabled,
                "report_detail": $params,
                "black_device_info": $blackList,
                "report_interval_second": $interval
            }
        """
    }
}
