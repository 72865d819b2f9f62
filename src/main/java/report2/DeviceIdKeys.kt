package report2

/**
 * 设备标识参数
 */
internal object DeviceIdKeys {
    /**
     * OAID
     */
    const val oaid = "oaid"
    
    /**
     * GAID
     */
    const val gaid = "gaid"
    
    /**
     * TimeZone
     */
    const val timeZone = "tz"
    
    /**
     * Carrier
     */
    const val carrier = "carrier"
}
