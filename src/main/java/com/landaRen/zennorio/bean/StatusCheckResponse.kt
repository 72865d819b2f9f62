package com.landaren.zennorio.bean

import androidx.annotation.Keep

/** Answer of /matrix/api/statusCheck: maintenance info while the service is down, else none. */
@Keep
data class StatusCheckResponse(
    val maintenance_info: DispatchMaintenanceInfo? = null
)
