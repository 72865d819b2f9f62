// Stand-in for the AppsFlyer attribution SDK's conversion-data listener (ad attribution service, not rebuilt).
package com.appsflyer

interface AppsFlyerConversionListener {
    fun onConversionDataSuccess(conversionData: Map<String, Any>?)
    fun onConversionDataFail(errorMessage: String?)
    fun onAppOpenAttribution(attributionData: Map<String, String>?)
    fun onAttributionFailure(errorCode: String?)
}
