/*
 * Lists room entry, exit, switch and reconnect outcomes; ordinals follow declaration order.
 */
package com.torvinor.module.voice.utils.eventreport

enum class ReportType {
    NONE,
    ENTER_ROOM_SUCCESS,
    ENTER_ROOM_FAILURE,
    EXIT_ROOM,
    SWITCH_ROOM_SUCCESS,
    SWITCH_ROOM_FAILURE,
    RECONNECT_SUCCESS,
}
