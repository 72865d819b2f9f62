package com.torvinor.module.voice.api.message

/**
 * 消息类型
 */
public enum class MessageType(public val event: String) {
    // 有人员进入房间
    EVENT_VOX_OTHER_USER_ENTER("vox_other_user_enter"),
    // 有人员离开房间
    EVENT_VOX_OTHER_USER_EXIT("vox_other_user_exit"),
    // 房间断开
    EVENT_VOX_ROOM_DISCONNECTED("vox_room_disconnected"),
    // 房间重连
    EVENT_VOX_ROOM_RECONNECTED("vox_room_reconnected"),
    // 其他消息
    EVENT_VOX_OTHER("vox_message_other")
}
