/*
 * Answers whether a feature is gray and reports every answer. init builds an empty config map, a
 * ClientData fed by the uid supplier, an UpdateScheduler and a LogicProcessor. isGray asks the
 * LogicProcessor, falls back to false on any throw, logs the answer, then sends a report with
 * fields read from ClientData. The non-null properties throw UninitializedPropertyAccessException
 * until init or their setters fill the backing fields. So isGray before init returns false and its
 * report attempt fails, is caught and is logged. Each accessor and method can be taken over by
 * runtimeDirector for its own index.
 */
package com.torvinor.framework.drm

import com.torvinor.framework.drm.impl.ClientData
import com.torvinor.framework.drm.impl.LogicProcessor
import com.torvinor.framework.drm.impl.UpdateScheduler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.KibanaDataReport
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * @Desc : 灰度管理总类
 */
object DrmManager {
    @JvmField
    var  runtimeDirector: RuntimeDirector? = null


    /**
     * Null until init or the config setter runs; the config getter throws while it is null.
     */
    private var configStore:kotlin.collections.Map<String, Any>?= null



    private var clientDataStore:ClientData?= null
    var clientData: ClientData
        get(){
            val director = runtimeDirector
            if(director != null && director.isRedirect(2)){
                return director.invocationDispatch(2, this, EmptyArgs.EMPTY) as ClientData
            }
            // The Elvis throw reproduces lateinit behaviour for a property that has a redirectable
            // getter.
            return clientDataStore ?: throw UninitializedPropertyAccessException("lateinit property clientData has not been initialized")
        }
    set(value){
        val director = runtimeDirector
        if(director != null && director.isRedirect(3)){
            director.invocationDispatch(3, this, arrayOf<Any?>(value))
            return
        }
        clientDataStore = value
    }


    private var updateSchedulerStore:UpdateScheduler?= null
    private var logicProcessorStore:LogicProcessor?= null

    var config: kotlin.collections.Map<String, Any>
        get(){
            val director = runtimeDirector
            if(director != null && director.isRedirect(0)){
                return director.invocationDispatch(0, this, EmptyArgs.EMPTY) as kotlin.collections.Map<String, Any>
            }



            return configStore ?: throw UninitializedPropertyAccessException("lateinit property config has not been initialized")
        }
        set(value){
            val director = runtimeDirector
            if(director != null && director.isRedirect(1)){
                director.invocationDispatch(1, this, arrayOf<Any?>(value))
                return
            }
            this.configStore = value
        }

    var updateScheduler: UpdateScheduler
        get(){
            val director = runtimeDirector
            if(director != null && director.isRedirect(4)){
                return director.invocationDispatch(4, this, EmptyArgs.EMPTY) as UpdateScheduler
            }
            return updateSchedulerStore ?: throw UninitializedPropertyAccessException("lateinit property updateScheduler has not been initialized")
        }
    set(value){
        val director = runtimeDirector
        if(director != null && director.isRedirect(5)){
            director.invocationDispatch(5, this, arrayOf<Any?>(value))
            return
        }
        updateSchedulerStore = value
    }

    var logicProcessor: LogicProcessor
        get(){
            val director = runtimeDirector
            if(director != null && director.isRedirect(6)){
                        return director.invocationDispatch(6, this, EmptyArgs.EMPTY) as LogicProcessor
                    }
            return logicProcessorStore ?: throw UninitializedPropertyAccessException("lateinit property logicProcessor has not been initialized")
        }
        set(value){
            val director = runtimeDirector
            if(director != null && director.isRedirect(7)){
                director.invocationDispatch(7, this, arrayOf<Any?>(value))
                return
            }
            this.logicProcessorStore = value
        }

    /**
     * Calling init again replaces all four fields with fresh objects, discarding any earlier
     * config map and processors.
     */
    fun init(getUidCallback: () -> String?) {
        val director = runtimeDirector
        if(director != null && director.isRedirect(8)){
                director.invocationDispatch(8, this, arrayOf<Any?>(getUidCallback))
                return
            }
        ComboLog.i("DrmManager: init")
        // If a constructor throws, the fields assigned before it keep their new values and the
        // rest keep whatever they held before. The error is logged, not rethrown.
        try {

            configStore = mutableMapOf()
            clientDataStore = ClientData(getUidCallback)
            updateSchedulerStore = UpdateScheduler()
            logicProcessorStore = LogicProcessor()


        } catch (ex: Throwable) {
            ComboLog.e("DrmManager: init ex", ex)
        }
    }

    /**
     * Sends one report per isGray call, carrying the feature key, its answer and four client
     * values.
     */
    private fun addReport(featureId: String, isGray: Boolean) {
        val director = runtimeDirector
        if(director != null && director.isRedirect(10)){
                director.invocationDispatch(10, this, arrayOf<Any?>(featureId, isGray))
                return
            }
        try {
            val map = hashMapOf<String, Any>()
            map["feature_id"] = featureId
            // Stored as the text "true" or "false", not as a Boolean.
            map["is_gray"] = isGray.toString()
            // Each value is read through the clientData getter. Before init the first read throws,
            // so no report is sent and only the error is logged.
            map["device_fp"] = clientData.get("deviceFp")
            map["open_id"] = clientData.get("uid")
            map["manufacturer"] = clientData.get("manufacturer")
            map["sdk_version"] = clientData.get("sdkVersion")
            KibanaDataReport.instance.report(map)
        } catch (ex: Throwable) {
            ComboLog.e("DrmManager: $featureId: addReport ex", ex)
        }
    }

    fun isGray(key: String): Boolean {
        val director = runtimeDirector
        if(director != null && director.isRedirect(9)){
            return director.invocationDispatch(9, this, arrayOf<Any?>(key)) as Boolean
        }
        // Stays false when logicProcessor is uninitialized or its isGray throws.
        var isGray = false
        try {
            isGray = logicProcessor.isGray(key)
        } catch (ex: Throwable) {
            ComboLog.e("DrmManager: $key: isGray ex", ex)
        }
        ComboLog.i("DrmManager: $key: isGray = $isGray")
        // Runs even when evaluation failed, so a failure is reported as is_gray "false".
        this.addReport(key, isGray)
        return isGray
    }
}
