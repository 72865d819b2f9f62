package com.torvinor.module.voice.api.realtime

import com.torvinor.module.voice.api.IVoicePluginInterface
import com.torvinor.module.voice.api.model.VoxEnterRoomParams

/**
 * Room, team and 3D position operations for real-time voice. Each call returns the Int result of
 * the implementation.
 */
interface IRealTimeVoiceInterface : IVoicePluginInterface {

    /**
     * 查询是否已加入房间
     */
    fun isInRoom(): Boolean

    /**
     * 设置队伍ID
     *
     * @param teamID 队伍ID
     */
    fun setTeamID(teamID: Int): Int

    /**
     * 设置团队模式
     *
     * @param teamMode 团队模式
     */
    fun setTeamMode(teamMode: Int): Int

    /**
     * 设置房间类型
     *
     * @param roomType 房间类型
     */
    fun setRoomType(roomType: Int): Int

    /**
     * 加入到房间时，使用VoxEnterRoomParams来设置进入房间时的参数。
     * @param params 加入房间时的参数信息
     */
    fun enterRoom(params: VoxEnterRoomParams): Int

    /**
     * 切换房间。
     *
     * @param roomID 请求加入的房间号
     * @param authBuffer 鉴权信息
     */
    fun switchRoom(roomID: String, authBuffer: String): Int

    /**
     * 设置自己的语音接收范围
     *
     * @param range 接收范围
     */
    fun setSelfRecRange(range: Int): Int

    /**
     * 更新自身位置，朝向参数可省略
     *
     * @param position 位置
     * @param forwardAxis 前方朝向
     * @param rightAxis 右方朝向
     * @param upAxis 上方朝向
     */
    fun updateSelfPosition(
        position: IntArray,
        forwardAxis: FloatArray? = null,
        rightAxis: FloatArray? = null,
        upAxis: FloatArray? = null
    ): Int

    /**
     * The shown unInit path calls this only while isInRoom() is true, and does so before resetting
     * team ID and mode.
     */
    fun exitRoom(): Int

    fun getSendAudioStreamLevel(): Int

    fun getRecvAudioStreamLevel(userId: String): Int

    fun addUserToBlockList(userId: String): Int

    fun removeUserFromBlockList(userId: String): Int
}
