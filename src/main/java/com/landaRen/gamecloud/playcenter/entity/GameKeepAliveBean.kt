package com.landaren.gamecloud.playcenter.entity

/**
 * The game's keep-alive request: enable starts (true) or ends (false) keeping the session alive
 * for duration minutes in the named stage; timestamp is set when the app starts it.
 */
class GameKeepAliveBean {
    var enable: Boolean? = null
    var duration: Int? = null
    var stage: String? = null
    var timestamp: Long = 0L
}
