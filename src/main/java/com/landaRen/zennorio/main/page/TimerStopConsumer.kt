package com.landaren.zennorio.main.page

import app.event.RemindManager
import io.reactivex.functions.Consumer as g_2

object TimerStopConsumer : g_2<Long> {
    /**
     * The tick value is ignored; each emission refreshes the wallet and notifications.
     */
    override fun accept(tick: Long) {
        val remindManager = RemindManager
        remindManager.requestWallet()
        remindManager.requestNotifications()
    }
}
