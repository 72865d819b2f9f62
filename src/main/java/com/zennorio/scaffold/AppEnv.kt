/*
 * Holds one environment's settings as a data class with read-only properties: an integer env, many
 * string values and keys, and three nested setting objects.
 */
package com.zennorio.scaffold

import androidx.annotation.Keep

import com.landaren.hotfix.runtime.patch.RuntimeDirector

@Keep
data class AppEnv(
    val env: Int,
    val login: String,
    val takumi: String,
    val upgrade: String,
    val zennorio: String,
    val feedbackRemind: String,
    val matrix: String,
    val mdk: String,
    val cdn: String,
    val announcement: Announcement,
    val box: String,
    val cgBox: String,
    val appKey: String,
    val payAppKey: String,        // 支付appkey
    val tracker: String,
    val kibanaReportUrl: String,
    val appUpgrade: AppUpgrade,
    val cloudSdkPatchUpgrade: CloudSdkPatchUpgrade,
    val feedback: String,
) {
    companion object {

        // Hotfix runtime hook; when set, member calls may be redirected to a patch.
        @JvmField
        var m__m: RuntimeDirector? = null;
    }

}
