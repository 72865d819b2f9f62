package com.landaren.zennorio.commonlib.manager

/**
 * Alert classes sent with reportAlert; the number identifies the alert on the log server.
 */
enum class AlertSerial(val serial: Int) {
    LAUNCH_GAME_ERROR(1),
    CLOUD_GAME_ENQUEUE_ERROR(2),
    CLOUD_GAME_PAY_ERROR(3),
    GAME_EXCEPTION_ERROR(4)
}
