package com.torvinor.module.voice.api.model

/**
 * gme房间初始化参数
 */
data class VoxEnterRoomParams(val roomId: String, val authBuffer: String,val roomType:String?)
