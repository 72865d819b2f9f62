// Stand-in for the entity classes of the outside track-point SDK: the fields the app's Tracker,
// TrackerBuilder and track callers set, serialised to JSON as one track point.
package com.landaren.sora.tracker.entities

class EventType(var id: Int = 0, var name: String = "")

class ReportApplication(var id: Int = 0, var name: String = "")

class DeviceInfo(
    var platform: String = "",
    var systemInfo: String = "",
    var deviceName: String = "",
    var deviceId: String = "",
    var deviceModel: String = "",
    var registerCPS: String = "",
    var cps: String = "",
    var bundleId: String = "",
    var isp: String = "",
    var sciX: Int = 0,
    var sciY: Int = 0
)

class UserInfo(var accountId: String = "", var userId: String = "")

class VersionInfo(var clientVersion: String = "", var logVersion: String = "")

class LogInfo<T>(var actionId: Int = 0, var actionName: String = "", var cBody: T? = null)

class TrackPointInfo(
    var eventId: Int = 0,
    var eventName: String = "",
    var applicationId: Int = 0,
    var applicationName: String = "",
    var eventTime: String = "",
    var deviceInfo: DeviceInfo? = null,
    var userInfo: UserInfo? = null,
    var versionInfo: VersionInfo? = null,
    var logInfo: LogInfo<*>? = null,
    var extendInfo: Map<String, String>? = null
)
