package com.landaren.zennorio.bean

import com.google.gson.annotations.SerializedName

/**
 * 维护中bean
 */
data class AppMaintenanceBean(
    @SerializedName("application_maintenance") val info: AppMaintenanceInfo?
)
