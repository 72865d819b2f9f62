/*
 * Enumerates named steps of a game session, such as start, reconnect, bitrate choice, node lookup,
 * pause, resume, exit and messages between app and game. Each step is tied to a lowercase
 * snake_case string that getStep returns.
 */
package com.landaren.zennorio.commonlib.manager

import com.landaren.hotfix.runtime.patch.RuntimeDirector

import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * Each step's string is the lowercase form of its constant name, for example START_GAME_SUCCESS
 * gives "start_game_success".
 */
enum class ObrevoStep(private val step: String) {
    START_GAME("start_game"),                       // 游戏启动
    START_GAME_SUCCESS("start_game_success"),       // 游戏启动成功
    OBREVO_GAME_ERROR("obrevo_game_error"),
    RECONNECT_SUCCESS("reconnect_success"),         // 重连成功
    SET_BITRATE("set_bitrate"),                     // 设置码率
    SEND_MSG_TO_GAME("send_msg_to_game"),           // app发送消息给game
    GAME_SEND_MSG_TO_APP("game_send_msg_to_app"),   // game回复给app
    GET_NODE_SUCCESS("get_node_success"),           // 获取节点成功
    EXIT_GAME("exit_game"),                         // 退出游戏
    PAUSE_GAME("pause_game"),
    RESUME_GAME("resume_game"),
    GET_NODE_ERROR("get_node_error"),               // 获取节点错误
    GAME_VIEW_CREATE("game_view_create"),
    CHOICE_BITRATE("choice_bitrate");               // 选择码率

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    fun getStep() : String {
        var director: RuntimeDirector? = m__m
        if (director != null) {
            // When the director claims slot 0, its result replaces the stored string and is cast
            // to String, so any other type throws ClassCastException.
            if (director.isRedirect(0)) {
                return director.invocationDispatch(0, this, EmptyArgs.EMPTY) as String
            }
        }

        return this.step
    }
}
