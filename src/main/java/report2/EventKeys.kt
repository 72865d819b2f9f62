package report2

/**
 * 通用的事件上报参数
 */
internal object EventKeys {
    /**
     * 用户ID
     */
    const val who = "who"
    
    /**
     * 事务ID
     */
    const val transactionId = "transactionId"
    
    /**
     * 货币金额
     */
    const val currencyAmount = "currencyAmount"
    
    /**
     * 货币类型
     */
    const val currencyType = "currencytype"
    
    /**
     * 事件名称
     */
    const val eventName = "event_name"
    
    /**
     * 是否为默认事件
     */
    const val isDefaultEvent = "isdefaultevent"
    
    /**
     * 设备指纹
     */
    const val deviceFp = "device_fp"
}
