/*
 * A mutable holder for report fields. Every property is nullable, and toString prints all eight in
 * one string.
 */
package com.landaRen.sdk.analysis.internal

class ReportEntity {
    var appId: String? = ""
    /**
     * Starts at 1 rather than 0 or null when left unset.
     */
    var channelId: Int? = 1
    var comboVersion: String? = ""
    var action: String? = ""
    var openId: String? = ""
    var channelVersion: String? = ""
    var deviceId: String? = ""
    var eventInfoExtra: Map<String, Any>? = null

    override fun toString(): String {
        return "ReportEntity(appId=$appId, channelId=$channelId, comboVersion=$comboVersion, action=$action, openId=$openId," +
                " channelVersion=$channelVersion, deviceId=$deviceId, eventInfoExtra=$eventInfoExtra)"
    }
}
