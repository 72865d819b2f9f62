/*
 * Opens a web page for the account flow through GameLifeCallback.webLoginHandler. It resets the
 * captcha first when the phone login page is on top of the UI stack.
 */
package account.dialog

import android.content.Context
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaren.combo.plugin.ui.UIStack
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.ui.IPorteWebEventListener

/**
 * 处理网页请求，手机号登录页时先重置验证码
 * */
object WebLoginAction :
    (Context, String, Boolean, IPorteWebEventListener) -> Unit {
    var runtimeDirector: RuntimeDirector? = null

    fun openWebLogin(context: Context, url: String, proxy: Boolean, eventListener: IPorteWebEventListener) {
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(0, this, arrayOf(context, url, proxy, eventListener))
            return
        }
        // peek can return null when the stack is empty. The safe call then compares null, so no
        // reset happens and the page still opens.
        if (UIStack.peek()?.eventId() == "Login.PhoneLogin") {
            LoginManager.getInstance().resetCaptcha()
        }
        GameLifeCallback.webLoginHandler.openWebPage(url, eventListener)
    }

    override fun invoke(
        context: Context,
        url: String,
        proxy: Boolean,
        listener: IPorteWebEventListener
    ) {
        openWebLogin(context, url, proxy, listener)
    }
}
