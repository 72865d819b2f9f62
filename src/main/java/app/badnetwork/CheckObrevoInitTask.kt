/*
 * Runs a launch-chain step that triggers the cloud SDK's launch-time init when the SDK service
 * reports a plugin version code of -1. When the service is absent or reports any other code, the
 * step succeeds at once. Otherwise it returns and leaves the outcome to the SdkInitCallback.
 */
package app.badnetwork

import android.content.Context
import callback.SdkInitCallback
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import app.language.LocaleManager
import launch.chain.LaunchTask
import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.dialog.SdkHolderLocator

class CheckObrevoInitTask : LaunchTask() {
    override fun doAction(context: Context, info: LaunchInfo) {
        // When m__m is set and isRedirect is true for this key and index, the call goes to
        // invocationDispatch with the same arguments and the body below is skipped.
        val director = m__m
        if (director != null && director.isRedirect("5cb183b3", 1)) {
            director.invocationDispatch("5cb183b3", 1, this, context, info)
            return
        }
        val service = SdkHolderLocator.getService()
        if (service != null && service.gamePluginSDKVersionCode == -1) {
            SdkHolderLocator.getService()?.sdkInitWhenLaunch(object : SdkInitCallback {
                override fun onSuccess() {
                    succeed(info)
                }

                override fun onFailure() {
                    failure(
                        Launcher.LauncherError.OBREVO_INIT_ERROR.ordinal,
                        LocaleManager.getText("launcher_cloud_sdk_init_error")
                    )
                }
            })
            // Returning here keeps succeed(info) below from also running; success or failure comes
            // only from the callback.
            return
        }
        succeed(info)
    }

    override fun getTaskName(): String {
        val director = m__m
        if (director != null && director.isRedirect("5cb183b3", 0)) {
            return director.invocationDispatch("5cb183b3", 0, this, *EmptyArgs.EMPTY) as String
        }
        return "CheckObrevoInitTask"
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
