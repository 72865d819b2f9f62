package base

import app.h5log.LoginManager2

/**
 * The player's session as the play screen sees it when a game opens: the login token that the
 * launch chain signed in with, and how long the game start has been waiting.
 */
object GameSession {

    /** Longest wait, in ms, from the start of waiting until the play screen opens. */
    private const val MAX_WAIT_MS = 10 * 60 * 1000L

    private var waitStartTime = 0L

    val sessionInfo: String
        get() = LoginManager2.getComboToken()

    fun isInvalid(info: String?): Boolean = info.isNullOrEmpty()

    /** True while no wait is counted or it is still within MAX_WAIT_MS. */
    fun isWithinWaitTime(): Boolean =
        waitStartTime == 0L || System.currentTimeMillis() - waitStartTime <= MAX_WAIT_MS

    fun resetWaitTime() {
        waitStartTime = 0L
    }

    /** Stops waiting for a race ticket: the play screen has opened. */
    fun stopWaitRaceTicketTask() {
        resetWaitTime()
    }

    /** Stops the connect wait: the play screen has opened. */
    fun stopConnectTask() {
        resetWaitTime()
    }

    fun clear() {
        resetWaitTime()
    }
}
