package com.landaren.combo.framework

import java.util.UUID

/**
 * One id for this start of the app, so that reports sent during one launch can be grouped.
 */
object LaunchTrace {

    private val launchTraceId: String = UUID.randomUUID().toString()

    @JvmStatic
    fun getLaunchTraceId(): String = launchTraceId
}
