package report2

import android.content.Context
import app.tracker2.TrackLog

/**
 * 信息收集器
 * 
 * 用于收集特定类型的设备信息
 */
interface InfoCollector {
    /**
     * 收集者名称 - 用作数据key
     */
    val name: String
    
    /**
     * 收集方法, 默认将 [collectValue] 的结果写入 [deviceInfo], 为空时写入 "Unknown"
     */
    fun collect(context: Context, deviceInfo: MutableMap<String, String>) {
        val value = collectValue(context)
        TrackLog.debug("collect $name -> $value")
        // A null or empty value is stored as "Unknown", and it replaces any entry already under
        // the same name.
        deviceInfo[name] = ValueUtils.orUnknown(value)
    }
    
    /**
     * 获取收集值
     */
    fun collectValue(context: Context): String?
}
