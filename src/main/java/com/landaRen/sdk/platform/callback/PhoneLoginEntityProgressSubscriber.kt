/*
 * Handles the result of a phone login: a null entity is dropped, otherwise the entity's account is
 * converted and its uid stored as the config's account id before the subclass's call0 runs. Each
 * method first checks the shared static runtimeDirector and, when it redirects that method's
 * index, returns or stops with invocationDispatch's result instead.
 */
package com.landaRen.sdk.platform.callback

import android.app.Activity
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaren.hotfix.runtime.patch.RuntimeDirector

abstract class PhoneLoginEntityProgressSubscriber(activity: Activity) :
    ProgressSubscriber<PhoneLoginEntity>() {
    private val activity: Activity
    fun getActivity(): Activity {
        val runtimeDirector = runtimeDirector
        return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, arrayOfNulls<Any>(0)) as Activity
        } else activity
    }

    override fun call(entity: PhoneLoginEntity?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(entity))
            return
        }
        // A null response ends here quietly: call0 is not invoked and accountId keeps its old
        // value.
        if (entity == null) {
            return
        }
        val account = entity.account.toAccount()
        // Stored before call0 so the subclass already sees the new account id.
        MDKConfig.getInstance().accountId = account.uid
        call0(entity)
    }

    /**
     * Reached only with a non-null entity, after accountId has been updated.
     */
    abstract fun call0(loginEntity: PhoneLoginEntity)

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    init {
        this.activity = activity
    }
}
