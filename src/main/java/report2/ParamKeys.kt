package report2

/**
 * 上报通用参数
 */
internal object ParamKeys {
    /**
     * 应用版本
     */
    const val appVersion = "app_version"
    
    /**
     * 厂商
     */
    const val manufacturer = "manufacturer"
    
    /**
     * 操作系统
     */
    const val os = "os"
    
    /**
     * Android ID
     */
    const val androidId = "androidid"
    
    /**
     * 是否是平板
     */
    const val isTablet = "istablet"
    
    /**
     * Android操作系统版本
     */
    const val androidVersion = "android_version"
    
    /**
     * MAC地址
     */
    const val mac = "mac"
    
    /**
     * 设备ID
     */
    const val deviceId = "deviceid"
    
    /**
     * 包名
     */
    const val pkgName = "pkgname"
    
    /**
     * 事件时间戳
     */
    const val eventTimestamp = "event_timestamp"
    
    /**
     * 库类型
     */
    const val lib = "lib"
    
    /**
     * 库版本号
     */
    const val libVersion = "lib_version"
    
    /**
     * 应用ID
     */
    const val appId = "appid"
    
    /**
     * 分辨率
     */
    const val resolution = "resolution"
    
    /**
     * 网络类型
     */
    const val networkType = "network_type"
    
    /**
     * 操作系统版本
     */
    const val osVersion = "osversion"
    
    /**
     * 型号
     */
    const val model = "model"
    
    /**
     * 设备类型
     */
    const val deviceType = "devicetype"
    
    /**
     * 屏幕亮度
     */
    const val screenBrightness = "screen_brightness"
    
    /**
     * 音量
     */
    const val audioVolume = "audio_volume"
    
    /**
     * 陀螺仪数据
     */
    const val gyroData = "gyroData"
    
    /**
     * 电量数据
     */
    const val electricityData = "electricityData"
    
    /**
     * UA
     */
    const val ua = "ua"
    
    /**
     * 语言区域
     */
    const val language = "language"
    
    /**
     * 支付类型
     */
    const val paymentType = "paymentType"
}
