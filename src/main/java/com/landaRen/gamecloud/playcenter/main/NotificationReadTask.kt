/*
 * Marks one notification as read when run. It builds a NotificationApi through ServiceLocator and
 * sends a one-entry map keyed "id". The call is given NotificationReadResponseConsumer for results
 * and a new ApiExceptionHandler for errors. A redirecting m__m replaces this whole body.
 */
package com.landaren.gamecloud.playcenter.main

import com.landaren.zennorio.interfaces.Notification
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import app.error.ApiExceptionHandler
import app.util4.AppUtils.applySchedulers
import com.landaren.hotfix.runtime.patch.EmptyArgs
import zennorio.bridge.NotificationApi
import zennorio.bridge.ServiceLocator

class NotificationReadTask(
    private val notification: Notification,
) : Runnable {

    override fun run() {
        val director = m__m
        if (director != null && director.isRedirect("700d5dcf", 0)) {
            director.invocationDispatch("700d5dcf", 0, this, *EmptyArgs.EMPTY)
            return
        }

        // The id is sent as its toString text, whatever its type.
        ServiceLocator.create(NotificationApi::class.java).markRead(
            mapOf(
                "id" to notification.id.toString(),
            ),
        ).applySchedulers().E5(
            NotificationReadResponseConsumer,
            ApiExceptionHandler(),
        )
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
