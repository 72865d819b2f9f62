/*
 * Declares a single method for stopping a heartbeat; implementers decide what cancelling involves.
 */
package com.torvinor.module.voice.utils.eventreport

interface IEventReportInterface {

    fun cancelHeartbeat()
}
