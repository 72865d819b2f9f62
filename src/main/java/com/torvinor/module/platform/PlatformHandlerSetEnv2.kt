/*
 * Callback for the config request that fills SDKData.initData and applies it. Every outcome
 * (success, failure or a null entity) ends in initSDKEnv, which turns the UA module on or off from
 * initData.protocol. On failure or a null entity, the initData stored before is used. Only a
 * non-null entity also passes the announcement urls, the picture popup switch and the push alias
 * type to the notice and push modules.
 */
package com.torvinor.module.platform

import com.torvinor.module.platform.data.SDKData
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.hotfix.runtime.patch.RuntimeDirector

internal class PlatformHandlerSetEnv2 : ComboResponseCallback<PlatformApiServer.InitEntity>() {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    fun initSDKEnv() {
        if (m__m != null && m__m!!.isRedirect(2)) {
            m__m!!.invocationDispatch(2, this, arrayOf())
            return
        }

        // Nothing happens when no UA module is installed.
        ComboInternal.uaInternal()?.setEnable(SDKData.instance.initData.protocol)
    }

    override fun onFailure(code: Int, t: Throwable) {
        if (m__m != null && m__m!!.isRedirect(1)) {
            m__m!!.invocationDispatch(1, this, arrayOf(code, t))
            return
        }

        LogUtils.e("getConfig failed:" + code.toString() + " msg:" + t.message)
        initSDKEnv()
    }

    override fun onSuccess(entity: PlatformApiServer.InitEntity?) {
        if (m__m != null && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(0, this, arrayOf<Any?>(entity))
            return
        }

        if (entity == null) {
            initSDKEnv()
            return
        }

        // initData must be replaced before initSDKEnv, which reads protocol from it.
        SDKData.instance.initData = entity.toInitData()
        initSDKEnv()

        ComboInternal.noticeInternal()?.setUrls(entity.announceUrl)
        // The popup switch and the alias type are both passed on as strings.
        ComboInternal.noticeInternal()?.setPicSwitch(entity.isEnableAnnouncePicPopup.toString())
        ComboInternal.pushInternal()?.setAliasType(entity.pushAliasType.toString())
    }
}
