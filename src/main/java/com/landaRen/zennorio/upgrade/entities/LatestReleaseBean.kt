package com.landaren.zennorio.upgrade.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Reply of the release check: whether a newer package exists, where to get it, and how often the
 * upgrade dialog of its strategy may be shown.
 */
@Keep
data class LatestReleaseBean(
    val retcode: Int = 0,
    val message: String = "",
    val data: Data = Data()
) {
    @Keep
    data class Data(
        @SerializedName("has_update") val hasUpdate: Boolean = false,
        @SerializedName("strategy_id") val strategyId: Int = 0,
        @SerializedName("update_type") val updateType: Int = 0,
        @SerializedName("package_url") val packageUrl: String = "",
        @SerializedName("package_size") val packageSize: Int = 0,
        @SerializedName("package_version") val packageVersion: String = "",
        @SerializedName("package_md5") val packageMd5: String = "",
        @SerializedName("dialog_title") val dialogTitle: String = "",
        @SerializedName("dialog_content") val dialogContent: String = "",
        @SerializedName("dialog_period_type") val dialogPeriodType: Int = 0,
        @SerializedName("dialog_period") val dialogPeriod: Int = 0,
        @SerializedName("dialog_num") val dialogNum: Int = 0,
        @SerializedName("user_defined") val userDefined: String = ""
    )
}
