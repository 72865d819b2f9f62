package com.torvinor.support.base.info

/**
 *
 * @property env Int 哪个环境
 * @property appId Int 合作方的appId
 * @property appKey String 合作方的appKey
 */
data class EnvInfo(
        val env : Int,
        val appId : Int,
        val appKey: String,
)
