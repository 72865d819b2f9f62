package com.landaren.zennorio.bean

/** result_code of a dispatch answer. */
enum class DispatchResultCode {
    FINISHED,
    QUEUED,
    MAINTENANCE,
    UNAVAILABLE,
    BAD_NETWORK
}
