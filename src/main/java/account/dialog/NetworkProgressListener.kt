/*
 * Shows and hides a loading toast while an account network request runs. onProgress picks a text
 * by request stage and shows it, and onFinish closes it.
 */
package account.dialog

import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.network.INetworkProgressListener
import com.landaren.platform.account.sdk.network.RequestStage
import patch.PatchConstants.emptyArgs

class NetworkProgressListener : INetworkProgressListener {
    companion object {
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun onProgress(stage: Int) {
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(0, this, arrayOf(stage))
            return
        }
        // No toast is shown when there is no current activity or the activity is finishing.
        // onFinish still closes the loading toast without this check.
        val currentActivity = ComboApplication.getCurrentActivity()
        if (currentActivity == null || currentActivity.isFinishing) {
            return
        }

        // Only a stage equal to RequestStage.LOGIN.value gets the login text from MDKTools. Every
        // other stage value gets the phone message text from MultiLangManager.
        val loadingText = if (stage == RequestStage.LOGIN.value) {
            MDKTools.getString("login_request")
        } else {
            MultiLangManager.getString("phone_message_request")
        }

        ReplaceableUIManager.showToastWithLoading(loadingText)
    }

    override fun onFinish() {
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector?.invocationDispatch(1, this, emptyArgs)
            return
        }
        ReplaceableUIManager.closeToastWithLoading()
    }
}
