/*
 * Keeps wallet and session values in one shared object and defers work until a wallet update
 * arrives. runOrQueue runs a block at once when ready, else stores it; updateWallet sets balances,
 * marks ready, then runs and clears stored blocks under the object's lock.
 */
package app.h5log

import app.log.Logger

object WalletDataCenter {

    var freeTime = 0L
        private set
    var coinCount = 0L
        private set
    var remainingTime = 0L
        private set
    var mode = 0
    var state = 0
    var dailyLimit = 0
    var lastCheckTime = 0L
    var level = 0
    var appId = ""
    var userId = ""
    var token = ""
    var sessionId = ""
    var deviceId = ""
    var orderId = ""
    var returnUrl = ""
    var callbackUrl = ""
    var maxRetries = 3
    var deadline = -1L
    var syncTime = 0L
    var baseTime = 0L
    var updateCount = 0
    var startIndex = 1
    var intervalSeconds = 60
    var stepSize = 1
    var maxStep = 2
    var auxIndex = 0
    var regionCode = ""
    var channel = ""
    var platformType = if ("obrevo" == "obrevo") "1" else "2"
    var separator = "-"
    var maxPending = 10
    var fetchRound = 1
    var gameStayActive = 0
    var lineType = ""
    var current = 0L
    var lastLocalLogin = 0L

    @Volatile
    var ready = false
    var pendingActions = mutableListOf<Function0<Unit>>()
    var records = mutableListOf<Map<String, Any>>()

    fun runOrQueue(block: Function0<Unit>) {
        // Sharing updateWallet's lock means no block is queued after the drain; the block runs
        // outside the lock.
        val runNow = synchronized(this) {
            if (ready) true
            else {
                // A block equal to one already queued is dropped, so it runs once.
                if (!pendingActions.contains(block)) pendingActions.add(block)
                false
            }
        }
        if (runNow) block.invoke()
    }

    @Synchronized
    fun updateWallet(freeMs: Long, newCoinCount: Long, newLastCheckTime: Long, newMax: Int) {
        Logger.info("WalletDataCenter update freeTime : $freeMs , coinCount : $newCoinCount")
        freeTime = freeMs
        coinCount = newCoinCount
        // Treats newLastCheckTime as epoch seconds: 100 seconds ahead of now gives 100, a past
        // value gives 0.
        remainingTime = (newLastCheckTime - System.currentTimeMillis() / 1000).coerceAtLeast(0L)
        ready = true
        pendingActions.forEach { it.invoke() }
        pendingActions.clear()
        maxPending = newMax
    }
}
