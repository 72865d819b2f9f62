/*
 * Names each kind of pending voice callback by an event string and carries a timeout.
 */
package com.torvinor.module.voice.api.message

/**
 * timeout defaults to -1 and is a var.
 */
enum class CallbackType(val value:String,var timeout:Long = -1) {
    CALLBACK_ENTER_ROOM("callback_enter_room"),
    CALLBACK_EXIT_ROOM("callback_exit_room"),
    CALLBACK_SET_ROOM_AUDIO_QUALITY("callback_room_audio_quality")
}
