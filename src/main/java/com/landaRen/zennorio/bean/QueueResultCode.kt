package com.landaren.zennorio.bean

/** ticket_status of a queue ticket. */
enum class QueueResultCode {
    NEW,
    QUEUEING,
    SUCCESS,
    FAILED,
    DEVICE_CONFLICT,
    OP_KICK_OUT,
    GAME_MAINTENANCE
}
