/*
 * Handles the login-verify response for a JustLoginVerifyTask. On success it stores the user data
 * in SDKData, builds the cloud login map on the task's handler, and reports code 0 with that map.
 * A null entity or a failure reports code -101.
 */
package com.torvinor.module.platform

import com.torvinor.module.platform.PlatformApiServer.LoginVerifyEntity
import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class JustLoginVerifyCallback(private val outer: JustLoginVerifyTask) : ComboResponseCallback<LoginVerifyEntity>() {
    override fun onSuccess(data: LoginVerifyEntity?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, arrayOf(data))
            return
        }
        if (data == null) {
            // Null data is reported through callLoginResult. Both other outcomes use
            // callLoginWithAccountResult.
            CallbackManager.getInstance()
                .callLoginResult(-101, "verify error,callback entity is null!")
            return
        }
        SDKData.getInstance().userData = data.toUserData()
        // Extra parameters come from the task's listener, and null is passed when there is none.
        // The map is stored on the handler first because the report below reads it back from
        // there.
        outer.handler.cloudLoginCallback = data.toMap(outer.paramsGetListener?.addParams())
        CallbackManager.getInstance()
            .callLoginWithAccountResult(0, "login " + "success!!", outer.handler.cloudLoginCallback)
    }

    override fun onFailure(code: Int, t: Throwable) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, arrayOf(code, t))
            return
        }
        CallbackManager.getInstance().callLoginWithAccountResult(
            -101, "verify error,code:" + code + ",msg:" + t.message
        )
    }

    companion object {
        // Hot-fix hook; when set, calls can be redirected to a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
