/*
 * Collects application identity fields into a flat map that BaseEvent places under its AppInfo
 * key. Values are read fresh on each call from the app parameters, DeviceInfo2 and Astrolabe.j, so
 * nothing is cached between reports.
 */
package analytics.report

import activitytrack.DeviceInfo2
import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.common.Params

class AppInfoProvider {

    /**
     * Built with mapOf, so the result is read-only and keeps the key order written here. Keys come
     * from the companion constants, so callers can look entries up by the same names.
     */
    fun buildInfo(): Map<String, Any> {
        val env = Params.App
        val astrolabeEnv = Astrolabe.j

        return mapOf(
            APP_VERSION_KEY to env.appVersionName,
            PACKAGE_NAME_KEY to DeviceInfo2.AppInfo.packageName,
            CHANNEL_KEY to astrolabeEnv.b(),
            APP_ID_KEY to env.appId,
            REGION_KEY to astrolabeEnv.c(),
            COMPILE_TYPE_KEY to env.compileType,
            AREA_KEY to env.area,
            USER_DEVICE_ID_KEY to astrolabeEnv.e(),
            USER_ID_KEY to astrolabeEnv.f(),
            LIFECYCLE_ID_KEY to env.lifecycleId
        )
    }

    /**
     * These strings become JSON field names, so renaming one changes what the server receives.
     */
    companion object {
        const val APP_VERSION_KEY = "AppVersion"
        const val PACKAGE_NAME_KEY = "PackageName"
        const val CHANNEL_KEY = "Channel"
        const val APP_ID_KEY = "AppId"
        const val REGION_KEY = "Region"
        const val COMPILE_TYPE_KEY = "CompileType"
        const val AREA_KEY = "Area"
        const val USER_DEVICE_ID_KEY = "UserDeviceId"
        const val USER_ID_KEY = "UserId"
        const val LIFECYCLE_ID_KEY = "LifecycleId"
    }
}
