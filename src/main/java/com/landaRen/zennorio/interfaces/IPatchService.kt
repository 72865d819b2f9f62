package com.landaren.zennorio.interfaces

import android.content.Context
import androidx.annotation.Keep
import app.patch.PatchDialogConfig

/**
 * Describe : 补丁服务接口
 */

@Keep
interface IPatchService {

    /**
     * 初始化补丁框架
     */
    fun init(context: Context)


    /**
     * 请求云游戏SDK补丁
     */
    fun fetchCloudSdkPatch(context: Context)

    /**
     * 加载补丁
     */
    fun load()

    /**
     * 是否有云游戏SDK补丁弹窗
     */
    fun canCloudSdkPatchAlert(): Boolean

    /**
     * 保存当前SDK版本
     */
    fun saveCurrentSdkVersion(context: Context, sdkVersion: String)

    /**
     * 获取云游戏SDK补丁弹窗配置
     */
    fun getCloudSdkPatchDialogConfig(): PatchDialogConfig?
    /**
     * 显示补丁弹窗回调
     */
    fun showCloudSdkPatchDialogCallback()
}
