/*
 * Declares the public SDK surface: start with a config, feed values as a map, as JSON or as a
 * single key, set or clear the log and tracker callbacks, and flush.
 */
package aerial.sdk

import com.landaren.aerial.core.bean.MDKTrackerEvent

interface AerialSdkApi {

    fun init(aerialConfig: AerialConfig)

    fun reportMap(map: Map<String, String>)

    fun reportJson(json: String)

    fun updateProviderValue(key: String, value: String)

    fun setLogCallback(callback: ((Map<String, String>) -> Unit)?)

    fun setTrackerCallback(callback: ((MDKTrackerEvent, Map<String, String>?) -> Unit)?)

    fun flush()
}
