/*
 * Wraps the inherited SDK base in one shared object: init extends the caller's config with OAID,
 * time-zone and carrier-name providers before starting the SDK. The report and update methods pass
 * their arguments unchanged to the base class's send and put calls.
 */
package app.bridge

import aerial.sdk.AerialConfig
import aerial.sdk.AerialSdkBase
import device.identity.CarrierNameProvider
import device.identity.OaidProvider
import device.identity.TimeZoneProvider

object AgentBridge : AerialSdkBase() {
    
    override fun init(config: AerialConfig) {
        val enriched = AerialConfig.Builder(config)
            .addProvider(OaidProvider())
            .addProvider(TimeZoneProvider())
            .addProvider(CarrierNameProvider())
            .build()
        startSdk(enriched)
    }
    
    override fun reportMap(map: Map<String, String>) {
        super.sendMap(map)
    }
    
    override fun reportJson(json: String) {
        super.sendJson(json)
    }
    
    override fun updateProviderValue(key: String, value: String) {
        super.putProviderValue(key, value)
    }
}
