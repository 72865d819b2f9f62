/*
 * Receives the result of the one-key phone lookup started by LocalPhoneLoginAction. A failure is
 * traced through MDKInternalTracker; success has no effect here beyond the redirect check.
 */
package account.dialog

import com.landaRen.sdk.platform.module.login.localphone.LocalPhoneConstants
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.StringUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.bean.OneKeyLoginInfo
import com.landaren.platform.account.sdk.callback.IOneKeyLoginGetPhoneCallback

class OneKeyPhoneCallback(private val op: Int) : IOneKeyLoginGetPhoneCallback {
    override fun onFailure(code: Int, msg: String) {
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector?.invocationDispatch(1, this, arrayOf(code, msg))
            return
        }
        // The trace map carries op, the INIT source, a reason built from the error, and result
        // "fail". For example, code 5 with msg "timeout" gives the reason "code:5 msg:timeout".
        val hashMap = HashMap<String, Any>()
        hashMap["op"] = op
        hashMap["source"] = LocalPhoneConstants.INIT
        hashMap["reason"] = StringUtils.safeFormat("code:%s msg:%s", code, msg)
        hashMap["result"] = "fail"
        MDKInternalTracker.traceOneKeyLogin(1, hashMap)
    }


    override fun onSuccess(phoneInfo: OneKeyLoginInfo) {
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(0, this, arrayOf(phoneInfo))
            return
        }
    }

    companion object {
        var runtimeDirector: RuntimeDirector? = null
    }
}
