package com.landaren.gamecloud.playcenter.entity

/**
 * One network sample of the running stream, as the session holder reports it: round trip in ms,
 * packet loss in percent, the three frame rates, bitrate in kbps and the reconnects so far.
 */
data class NetStats(
    val delay: Long = 0L,
    val lossRate: Double = 0.0,
    val clientFps: Int = 0,
    val decodingFps: Int = 0,
    val serverFps: Int = 0,
    val jitter: Int = 0,
    val resolution: String = "",
    val bitrate: Long = 0L,
    val packetLoss: Double = 0.0,
    val rttStream: Long = 0L,
    val frameRate: Int = 0,
    val reconnectCount: Int = 0,
    // for sdkholder: the network grade of the sample, 3 and above counts as a bad point
    val rank: Int = 0,
    // for wlsdk: the streaming SDK's statistics as WLSdkHolder grades them (bandwidth in MB/s,
    // decode time in ms, the game server's address and room, levels 0 good to 3 bad)
    val bandwidth: Float = 0f,
    val decodeTime: Int = 0,
    val gsIp: String = "",
    val gsPort: String = "",
    val machineRoom: String = "",
    val netLevel: Int = 0,
    val delayLevel: Int = 0,
    val lossLevel: Int = 0,
    val isBadFps: Boolean = false
)
