/*
 * Builds the shared body of a tracking record, where every constructor default reads current state
 * at the moment of construction. It draws on the network monitor, wallet data, runtime config,
 * build flags, the channel lookup, cloud config, shared preferences and device hardware probes.
 * Each instance is therefore a snapshot, and logTime_ms is the time it was created. The class is
 * open so event-specific bodies can extend it and carry these fields.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import channel.ChannelUtils
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.utils.SPUtils
import app.h5log.WalletDataCenter
import app.text.RuntimeConfigLoader
import app.util4.AppUtils
import app.util4.DeviceInfo4
import app.util4.GpuInfo
import app.util4.NetworkMonitor
import app.build.BuildConfig

@Keep
open class CommonTrackBodyInfo(
    // 剩余免费时长
    var leftFreeTime: Long = 0L,
    // 米币余额
    var coin1: Long = 0L,
    // 米币余额
    var coin2: Long = WalletDataCenter.remainingTime,
    // 网络状态  // 1 WIFI,2 移动网络，3 有线网络，4 无网络
    val netState: Int = when {
        /**
         * Monitor type 1 maps to 1, 4 to 2, 6 to 3, and any other type to 4; for example, type 6
         * reports 3. The monitor may be queried up to three times here.
         */
        NetworkMonitor.getNetworkType(AppUtils.getApplication()) == 1 -> 1
        NetworkMonitor.getNetworkType(AppUtils.getApplication()) == 4 -> 2
        NetworkMonitor.getNetworkType(AppUtils.getApplication()) == 6 -> 3
        else -> 4
    },
    // 用户凭证(unique identifier)
    val session: String = WalletDataCenter.token,
    // 服务器环境
    val env: Int = RuntimeConfigLoader.runtimeConfig.appEnv.env,
    // 是否为测试包
    val debugMode: Boolean = BuildConfig.DEBUG,
    // 渠道
    val cps: String = ChannelUtils.getChannel(AppUtils.getApplication(), "mihoyo") ?: "mihoyo",
    // 是否是自动选择最佳节点
    val nodeType: Int = if (CloudConfig.isFunctionShielded(
            AppUtils.getApplication(),
            "cg.key_function_select_node"
        )
    ) {
        3  // 服务端节点
    } else {
        // The preference decides only when node selection is not shielded, and a missing
        // preference counts as true, which gives 2.
        if (SPUtils.getSharedPreferences().getBoolean("key_auto_select_recommend_checked", true)) {
            2  // 自动选择最佳节点
        } else {
            1  // 手动选择节点
        }
    },
    // 设备ID
    val sdk_device_id: String = WalletDataCenter.regionCode,
    // 日志生成时间
    val logTime_ms: Long = System.currentTimeMillis(),
    // 语言
    val client_language: String = SPUtils.getSharedPreferences().getString("key_app_local_language_code", "") ?: "",
    // 系统语言
    val system_language: String = WalletDataCenter.deviceId,
    val platform_features: PlatformFeatures = PlatformFeatures(
        DeviceInfo4.readHardware(),
        DeviceInfo4.getCpuCoreCount(),
        DeviceInfo4.getMaxCpuFreq(),
        GpuInfo.renderer,
        WalletDataCenter.deadline
    ),
    // 扣除时长
    val coin_change: Int = WalletDataCenter.maxPending,
    // 游戏类型
    val game_id: String = WalletDataCenter.returnUrl,
    val abtest_info: List<Map<String, Any>> = WalletDataCenter.records
)
