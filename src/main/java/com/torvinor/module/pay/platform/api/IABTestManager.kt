/*
 * Declares three abstract members that any implementing class must supply.
 */
package com.torvinor.module.pay.platform.api

interface IABTestManager {
    fun startABTestRequest()
    fun refreshInitStatus()
    fun didUsePayPlatform(): Boolean
}
