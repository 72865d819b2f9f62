/*
 * Internal attribution contract. It adds per-event reports that each take a string map, provider
 * value updates, a push token hook and an init callback.
 */
package com.landaren.combo.interf

internal interface IAttributionModuleInternal : IAttributionModule {

    fun reportLogin(extra: Map<String, String>)
    fun reportOrder(extra: Map<String, String>)
    fun reportPay(extra: Map<String, String>)
    fun reportConsent(extra: Map<String, String>)
    fun reportSilentPushFull(extra: Map<String, String>)
    fun updateProviderValue(key: String, value: String)
    fun onFCMNewToken(token: String)
    /**
     * The callback takes no arguments, so any result it needs must come from elsewhere.
     */
    fun setOnAttributionInit(callback: () -> Unit)
}
