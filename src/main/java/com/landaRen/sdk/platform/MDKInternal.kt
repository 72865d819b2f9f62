/*
 * Gives other code a nullable handle to the module loaded under "passport" and a flag for whether
 * that module is enabled. Each call can be redirected through runtimeDirector.
 */
package com.landaRen.sdk.platform

import com.torvinor.module.passport.platform.IPassportPlatformModuleInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * MDK框架对于外部的封装
 */
object MDKInternal {

    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    /**
     * 获取通行证模块对外接口
     */
    @JvmStatic
    fun passportPlatform(): IPassportPlatformModuleInternal? {
        if (runtimeDirector?.isRedirect(0)==true){
           return runtimeDirector?.invocationDispatch(0,null, EmptyArgs.EMPTY) as IPassportPlatformModuleInternal?

        }
        // Any Throwable, including a failed load or a module of the wrong type failing the cast,
        // yields null.
        return try {
            ModulesManager.loadModule("passport") as IPassportPlatformModuleInternal
        } catch (e:Throwable){
            null
        }


    }


    @JvmStatic
    fun isOpenPassport(): Boolean {
        if (runtimeDirector?.isRedirect(1)==true){
            return runtimeDirector?.invocationDispatch(1,null, EmptyArgs.EMPTY) as Boolean

        }
        // False when the module cannot be obtained.
        return passportPlatform()?.isEnabled() ?: false
    }


}
