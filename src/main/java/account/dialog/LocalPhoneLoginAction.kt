/*
 * Starts the local phone number check only when the init config enables it and the device is not
 * flagged as special; otherwise the call does nothing. It can also run as a no-argument function,
 * which forwards to startLocalPhoneLogin.
 */
package account.dialog

import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.login.localphone.LocalPhoneLoginManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import patch.PatchConstants.emptyArgs

/**
 * 启动本机号码校验
 * */
object LocalPhoneLoginAction : (() -> Unit) {
    var runtimeDirector: RuntimeDirector? = null

    fun startLocalPhoneLogin() {
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(0, this, emptyArgs)
            return
        }
        // 检查是否打开本机号码校验
        if (MDKConfig.getInstance().getInitConfig().isLocalPhoneLoginOpen) {
            // 判断是否为特殊机型
            if (!LocalPhoneLoginManager.isSpecialDevice) {
                val timeout = LocalPhoneLoginManager.getLocalPhoneTimeout()
                // The same timeout is both the wait passed to oneKeyLoginGetPhone and the value
                // OneKeyPhoneCallback records under "op". A null passport platform skips the
                // request.
                MDKInternal.passportPlatform()?.oneKeyLoginGetPhone(
                    OneKeyPhoneCallback(timeout),
                    timeout
                )
            }
        }
    }

    override fun invoke() {
        startLocalPhoneLogin()
    }
}
