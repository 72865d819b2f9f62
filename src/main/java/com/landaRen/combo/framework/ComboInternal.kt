/*
 * Gives SDK code typed access to the modules that ModulesManager holds, each found by its factory
 * key. It also keeps the two interceptor lists that are shared across the process. register adds
 * an interceptor at most once, and the getters hand out those same lists.
 */
package com.landaren.combo.framework

import com.landaren.combo.base.ICallbackInterceptor
import com.landaren.combo.base.IInvokeInterceptor
import com.landaren.combo.interf.IAttributionModuleInternal
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IHeadsetBluetoothModuleInternal
import com.landaren.combo.interf.IInfoModule
import com.landaren.combo.interf.IInitDispatchModule
import com.landaren.combo.interf.ILaunchModuleInternal
import com.landaren.combo.interf.INoticeInternal
import com.landaren.combo.interf.IPassportPlatformModule
import com.landaren.combo.interf.IPayPlatformModuleInternal
import com.landaren.combo.interf.IPerformanceReportModuleInternal
import com.landaren.combo.interf.IPushModuleInternal
import com.landaren.combo.interf.IShareModule
import com.landaren.combo.interf.IUAModuleInternal
import com.landaren.combo.interf.IWaterMarkModuleInternal
import com.landaren.combo.interf.IWebViewModule
import com.landaren.combo.interf.IWidgetModuleInternal
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The modules as the SDK's own code sees them, looked up in ModulesManager by the keys of the
 * module factory. A module that the app does not hold is null.
 */
object ComboInternal {

    /**
     * Iterating a copy-on-write list walks a snapshot, so an interceptor registered during a pass
     * over the list is seen only by the next pass.
     */
    private val invokeInterceptors = CopyOnWriteArrayList<IInvokeInterceptor>()
    private val callbackInterceptors = CopyOnWriteArrayList<ICallbackInterceptor>()

    fun registerInvokeInterceptor(interceptor: IInvokeInterceptor) {
        // addIfAbsent compares with equals, so registering the same interceptor twice leaves one
        // entry.
        invokeInterceptors.addIfAbsent(interceptor)
    }

    fun registerCallbackInterceptor(interceptor: ICallbackInterceptor) {
        callbackInterceptors.addIfAbsent(interceptor)
    }

    /**
     * This is the live list, not a copy, so later registrations show through it; the List type
     * offers no add.
     */
    fun invokeInterceptors(): List<IInvokeInterceptor> = invokeInterceptors

    fun callbackInterceptors(): List<ICallbackInterceptor> = callbackInterceptors

    /**
     * A hard cast: it throws when the "login" key holds no IChannelModule. "info" and "all" below
     * work the same way.
     */
    fun accountChannelInternal(): IChannelModule = ModulesManager.loadModule("login") as IChannelModule

    fun info(): IInfoModule = ModulesManager.loadModule("info") as IInfoModule

    fun initDispatchModule(): IInitDispatchModule = ModulesManager.loadModule("all") as IInitDispatchModule

    /**
     * A safe cast: the result is null both when the app has no launch module and when the module
     * under that key has another type.
     */
    fun launchInternal(): ILaunchModuleInternal? = ModulesManager.loadModule("launch") as? ILaunchModuleInternal

    fun uaInternal(): IUAModuleInternal? = ModulesManager.loadModule("user_agreement") as? IUAModuleInternal

    internal fun noticeInternal(): INoticeInternal? = ModulesManager.loadModule("notice") as? INoticeInternal

    internal fun attributionInternal(): IAttributionModuleInternal? =
        ModulesManager.loadModule("attribution") as? IAttributionModuleInternal

    internal fun payPlatformInternal(): IPayPlatformModuleInternal? =
        ModulesManager.loadModule("pay") as? IPayPlatformModuleInternal

    fun passportPlatformInternal(): IPassportPlatformModule? =
        ModulesManager.loadModule("passport") as? IPassportPlatformModule

    fun waterMarkModuleInternal(): IWaterMarkModuleInternal? =
        ModulesManager.loadModule("watermark") as? IWaterMarkModuleInternal

    fun webViewInternal(): IWebViewModule? = ModulesManager.loadModule("web") as? IWebViewModule

    fun shareInternal(): IShareModule? = ModulesManager.loadModule("share") as? IShareModule

    internal fun pushInternal(): IPushModuleInternal? = ModulesManager.loadModule("push") as? IPushModuleInternal

    internal fun headsetBlueToothModuleInternal(): IHeadsetBluetoothModuleInternal? =
        ModulesManager.loadModule("headset_bluetooth") as? IHeadsetBluetoothModuleInternal

    fun performanceModule(): IPerformanceReportModuleInternal? =
        ModulesManager.loadModule("performance") as? IPerformanceReportModuleInternal

    /**
     * Nothing is cached here; each call asks ModulesManager again.
     */
    fun widgetModuleInternal(): IWidgetModuleInternal? = ModulesManager.loadModule("widget") as? IWidgetModuleInternal
}
