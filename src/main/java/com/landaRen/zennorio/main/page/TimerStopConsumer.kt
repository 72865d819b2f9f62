/*
 * On each tick, asks RemindManager for wallet data and then for notifications; the tick value
 * itself is ignored.
 */
package com.landaren.zennorio.main.page

import app.event.RemindManager
import io.reactivex.functions.Consumer

object TimerStopConsumer : Consumer<Long> {
    override fun accept(tick: Long) {
        val remindManager = RemindManager
        remindManager.requestWallet()
        remindManager.requestNotifications()
    }
}
