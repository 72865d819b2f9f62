/*
 * Receives the response to RealPeopleService.requestTicket and hands the ticket string to the
 * caller's action.
 */
package com.landaRen.sdk.platform.module.shiren

import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class RequestTicketSubscriber(
    private val action: (ticket: String) -> Unit
) : ProgressSubscriber<TicketEntity>() {
    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun call(entity: TicketEntity?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(entity))
            return
        }
        // A null or unsuccessful entity is dropped silently, and action does not run for it.
        if (entity != null && entity.isSuccess) {
            val ticket = entity.ticket
            action(ticket)
        }
    }
}
