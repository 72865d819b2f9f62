package tracking

import com.landaren.zennorio.bean.DispatchRequestBody

/**
 * What the reports of the running cloud-game session carry: who plays which game in which
 * session and region, with the keep-alive, launch and bitrate figures of that session. The
 * session holder fills it and clears it when the game exits.
 */
object GameSessionInfo {

    private var userId = ""
    private var gameId = ""
    private var sessionId = ""
    private var region = "-"
    private var clientType = ""
    private var keepAliveCount = 0
    private var keepAliveState = 0
    private var launchTime = 0L
    private var retryCount = 0
    private var bitrateTop = 0

    /** Latency of the node entered, its state and the page the game was entered from. */
    var nodeLag = 0L
    var nodeState = 0
    var enterGameSourcePage = 0

    /** The dispatch request of this session, sent again when the session is dispatched anew. */
    var dispatchRequestBody: DispatchRequestBody? = null

    /** The node the session entered, kept as the last entered node once the game shows. */
    private var lastEnterNode = ""

    fun setLastEnterNode(value: String) { lastEnterNode = value }
    fun getLastEnterNode(): String = lastEnterNode

    fun setUserId(value: String) { userId = value }
    fun getUserId(): String = userId
    fun setGameId(value: String) { gameId = value }
    fun getGameId(): String = gameId
    fun setSessionId(value: String) { sessionId = value }
    fun getSessionId(): String = sessionId
    fun setRegion(value: String) { region = value }
    fun getRegion(): String = region
    fun setClientType(value: String) { clientType = value }
    fun getClientType(): String = clientType

    fun incrementCount(step: Int) { keepAliveCount += step }
    fun getKeepAliveCount(): Int = keepAliveCount
    fun setKeepAliveState(value: Int) { keepAliveState = value }
    fun getKeepAliveState(): Int = keepAliveState

    fun setLaunchTime(value: Long) { launchTime = value }
    fun getLaunchTime(): Long = launchTime
    fun setRetryCount(value: Int) { retryCount = value }
    fun getRetryCount(): Int = retryCount
    fun setBitrateTop(value: Int) { bitrateTop = value }
    fun getBitrateTop(): Int = bitrateTop

    // for wlsdk
    /** Extra info, stream vendors (from code 6135) and tag of the session; cleared on exit. */
    var extraInfo = ""
    var vendors = ""
    var extraTag = ""

    /** Audio and video stalls (codes 6110, 6092: count and total ms) and frame freezes (6093). */
    var audioLagCount = 0
    var audioLagTime = 0L
    var videoLagCount = 0
    var videoLagTime = 0L
    var frameFreezeCount = 0
}
