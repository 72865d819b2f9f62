/*
 * Values are read from the Tracker each time build runs, so setInfo can be chained once and build
 * called later with the latest config and common info.
 */
package app.config

import com.landaren.sora.tracker.entities.LogInfo
import com.landaren.sora.tracker.entities.TrackPointInfo

/**
 * Builds one track point from the Tracker's config and common info and the given action info.
 */
class TrackerBuilder(private val tracker: Tracker) {
    /**
     * Stays null until setInfo is called, and build then passes null as logInfo.
     */
    private var info: LogInfo<*>? = null

    fun setInfo(info: LogInfo<*>): TrackerBuilder {
        this.info = info
        return this
    }

    fun build(): TrackPointInfo {
        val config = tracker.trackConfig
        val common = tracker.currentCommonInfo()
        // A missing config gives id 0 and empty names; eventTime is whole seconds, so 12345678 ms
        // becomes "12345".
        return TrackPointInfo(
            eventId = config?.eventType?.id ?: 0,
            eventName = config?.eventType?.name ?: "",
            applicationId = config?.reportApplication?.id ?: 0,
            applicationName = config?.reportApplication?.name ?: "",
            eventTime = (System.currentTimeMillis() / 1000).toString(),
            deviceInfo = common.deviceInfo,
            userInfo = common.userInfo,
            versionInfo = common.versionInfo,
            logInfo = info,
            extendInfo = tracker.dataProvider?.getExtraParams()
        )
    }
}
