package com.torvinor.module.voice.api.model

/**
 * 语音模块初始化参数
 */
data class VoxInitParams(val appId: String, val uid: String, val region: String)
