package com.landaren.zennorio.commonlib.manager

/**
 * Alert kinds reported by H5LogReporter.reportAlert; serial is the number the alert record
 * carries as alert_serial.
 */
enum class AlertSerial(val serial: Int) {
    LAUNCH_GAME_ERROR(1),
    CLOUD_GAME_ENQUEUE_ERROR(2),
    CLOUD_GAME_PAY_ERROR(3),
    GAME_EXCEPTION_ERROR(4);
}
