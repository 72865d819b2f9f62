/*
 * Routes result strings to other modules' callbacks: register copies each BaseModule's
 * moduleCallback into a map under its key, and callback finds funcName in that map and passes it
 * the result. When runtimeDirector reports isRedirect for a method's index, that method hands its
 * arguments to invocationDispatch and skips its own body.
 */
package com.torvinor.framework.base

import com.torvinor.framework.utils.ComboLog
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * @Desc : 管理其他模块的callback
 */
class ModuleCallbackManager {

    /**
     * Only register adds entries, and it never clears the map, so entries from earlier calls
     * remain.
     */
    private var otherModuleCallbacks = HashMap<String, ModuleCallback>()

    fun callback(funcName: String?, result: String?) {
        val director = runtimeDirector
        if(director != null && director.isRedirect(1)){
                director.invocationDispatch(1, this, arrayOf<Any?>(funcName, result))
                return
            }
        // An unregistered or null funcName finds no entry, so the result is dropped without
        // notice.
        otherModuleCallbacks[funcName]?.onResult(result)
    }

    fun register(map: Map<String, BaseModule>?) {
        val director = runtimeDirector
        if(director != null && director.isRedirect(0)){
                director.invocationDispatch(0, this, arrayOf<Any?>(map))
                return
            }
        // A null map registers nothing; a key seen again overwrites its earlier callback.
        map?.entries?.forEach {
            ComboLog.d(it.key)
            otherModuleCallbacks[it.key] = it.value.moduleCallback
        }
    }
    companion object{
        @JvmField
        var  runtimeDirector: RuntimeDirector? = null
    }
}
