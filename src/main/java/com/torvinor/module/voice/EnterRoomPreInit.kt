/*
 * Runs only when initialization reports 0, then applies the cached receive range and position.
 * Each key is removed from the repository before its value is used, so a cached value is applied
 * at most once.
 */
package com.torvinor.module.voice

import com.torvinor.module.voice.VoxHandler.PreInitRepository

/**
 * 初始化完成后, 重新执行初始化前缓存的调用参数(range, pos)
 *
 * 详细使用逻辑见[PreInitRepository]
 * @param result 初始化结果, 为0时才执行缓存的调用
 */
internal object EnterRoomPreInit : (Int) -> Unit {
    override fun invoke(result: Int) {
        if (result != 0) {
            return
        }

        val repository = PreInitRepository
        (repository.beforeSDKInitDataMap.remove("range") as? String)?.let {
            // A range string that does not parse as an Int is applied as 0.
            val value = it.toIntOrDefault()
            VoxHandler.realtime().setSelfRecRange(value)
        }
        (repository.beforeSDKInitDataMap.remove("pos") as? IntArray)?.let {
            VoxHandler.realtime().updateSelfPosition(it)
        }
    }
}
