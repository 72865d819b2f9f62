/*
 * Handles a notify-message list response in one of two ways. An absent or empty list goes straight
 * to the callback. Otherwise the whole list is saved in NotifyMessageStore, and only the messages
 * whose timing matches LOGIN go to the page's notify display, with the callback handed along for
 * that display to use.
 */
package com.landaren.zennorio.main.page

import X8.E_2
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.interfaces.ListNotifyMessageResp
import com.landaren.zennorio.interfaces.NotifyMessage
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import log.Logger
import store.NotifyMessageStore

/**
 * Stores the received notify messages and shows those meant for login;
 * falls through to the callback when there are none.
 */
class LoginNotifyFilter(private val callback: () -> Unit, private val page: MainGameHomePage) : (BaseEntity<ListNotifyMessageResp>) -> Unit {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke(entity: BaseEntity<ListNotifyMessageResp>) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("-4c8d465", 0)) {
                runtimeDirector.invocationDispatch("-4c8d465", 0, this, entity)
                return@invoke
            }
        }
        // Null data and a null message list both become null here and are handled the same way as
        // an empty list.
        val messages = entity.data?.message
        if (messages.isNullOrEmpty()) {
            callback()
        } else {
            // Stores every message, including those with other timings, before any filtering.
            NotifyMessageStore.setMessages(messages)
            val filteredMessages = ArrayList<NotifyMessage>()
            messages.forEach { message ->
                Logger.log("Checking message timing: ${message.timing}")
                // Timing is compared as a string with the enum constant's name. A message with
                // timing "LOGIN" is kept; any other spelling or case is dropped.
                if (message.timing == NotifyMessage.NotifyTiming.LOGIN.name) {
                    filteredMessages.add(message)
                }
            }
            Logger.log("Filtered messages size: ${filteredMessages.size}")
            // Passes the callback on even when the filtered list is empty, so in this branch the
            // callback is never called directly.
            MainGameHomePage.showNotifyMessages(page, E_2.V5(filteredMessages), callback)
        }
    }
}
