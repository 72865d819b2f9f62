package com.landaRen.sdk.platform.config

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.module.platform.http.SimpleSubscriber

/**
 * The human check before a request that sends a captcha: the passport server is asked for a
 * check (createMMT) for the request's path; a check that needs no challenge passes at once with
 * its key as the x-rpc-risky header. A challenge needs the outside captcha SDK, which this app
 * does not have, so it fails.
 */
object ManMachineVerify {

    abstract class MMVerifyCallback {
        /** The check passed; header goes with the request as x-rpc-risky. */
        abstract fun passed(header: String)

        open fun failed() {}
    }

    @JvmStatic
    fun verify(
        path: String,
        actionType: String?,
        email: String?,
        mobile: String?,
        userName: String?,
        callback: MMVerifyCallback
    ) {
        val params = hashMapOf<String, Any?>(
            "scene_type" to 1,
            "now" to System.currentTimeMillis(),
            "path" to path,
            "action_type" to actionType,
            "email" to email,
            "mobile" to mobile,
            "username" to userName
        )
        AccountService.createMMT(HttpCompleteUtils.completeNotSign(params))
            .subscribe(object : SimpleSubscriber<CreateMMTEntity>() {
                override fun call(entity: CreateMMTEntity) {
                    if (entity.isGee) {
                        ReplaceableUIManager.showToast(MDKTools.getString("login_failed"))
                        callback.failed()
                    } else {
                        callback.passed("mmt_key=${entity.mmtData?.mmtKey ?: ""}")
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    callback.failed()
                }
            })
    }
}
