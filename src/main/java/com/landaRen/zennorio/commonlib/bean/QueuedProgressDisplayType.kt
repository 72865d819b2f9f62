package com.landaren.zennorio.commonlib.bean

/**
 * How the queue screen shows progress, as DispatchQueueInfo.queued_progress_display names it;
 * the kinds whose value contains "TIME" show the estimated waiting time.
 */
enum class QueuedProgressDisplayType(val value: String) {
    UNSPECIFIED("UNSPECIFIED"),
    POSITION_LENGTH_TIME("POSITION_LENGTH_TIME"),
    POSITION_LENGTH("POSITION_LENGTH"),
    POSITION_TIME("POSITION_TIME"),
    LENGTH_TIME("LENGTH_TIME"),
    TIME("TIME")
}
