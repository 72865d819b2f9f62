/*
 * Contract for a cloud-game streaming session holder that the play screen and the patch flow call
 * into. It extends LifecycleObserver, so an implementation can be attached to a lifecycle and
 * react to its events. Calls cover SDK setup, starting and exiting a game, background and
 * foreground changes, input forwarding, messages to the game, error display, stream tuning, and
 * plugin update, rollback and removal, which report back through PluginUpdateCallback.
 */
package com.landaren.zennorio.interfaces.sdkholder

import android.app.Application
import android.content.Context
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import app.patch.PatchDialogConfig
import callback.ResultFactory
import callback.ResultListener
import callback.SdkInitCallback
import download.PluginUpdateCallback
import java.io.File

/**
 * The cloud-game session holder: one per streaming SDK, found by providerName through the service
 * registry. The play screen drives it; BaseSdkHolder holds the shared logic.
 */
@Keep
interface SdkHolderService : LifecycleObserver {

    /**
     * Names the reported error callbacks of the streaming SDK.
     */
    enum class ErrorFunc {
        onConnectFailed,
    }

    var isStartGameScreenSuccess: Boolean

    val gamePluginSDKVersionCode: Int

    val mediaCodecType: Int

    val bizData: String

    val extData: String

    fun providerName(): String

    fun sdkInit(application: Application)

    fun sdkInitWhenLaunch(callback: SdkInitCallback)

    /**
     * The default body does nothing, so holders that need no Context-based setup can leave it out.
     * Every holder must implement the three-argument init.
     */
    fun init(context: Context?) {}

    fun init(viewModel: ViewModel, transNo: String, enableSuperResolution: Boolean)

    fun startGame(container: FrameLayout, gameId: String)

    fun exit(exitCode: Int)

    fun exitGame(exitCode: Int, errorCode: Int)

    fun cloudSdkExitGame()

    fun onBackground()

    fun onForeground()

    fun noOperationEnd()

    /**
     * The default body is empty, like init(context), so only holders that react to the end of a
     * pop notification override it.
     */
    fun onPopNotificationEnd() {}

    fun processKeyEvent(event: KeyEvent): Boolean

    fun processGenericMotionEvent(event: MotionEvent): Boolean

    fun resetAllTouch()

    fun simulateTap()

    fun rfInterfereNotice()

    fun sendMsgToGame(msg: String?, name: String)

    fun sendEditMsgToGame(text: String, finish: Boolean)

    fun showMessage(message: String)

    fun showErrorCode(code: Int, aliCode: String, msg: String?, errorFunc: String, innerCode: Int)

    fun obtainErrorCodeMapper(): ResultFactory?

    fun setQosPolicy(policy: Int)

    fun setFps(fps: Int)

    fun openSuperResolution(open: Boolean)

    fun filterResolution(wh: IntArray): IntArray

    fun getNodeList(param: String, listener: ResultListener)

    fun setSdkRuntimeEnvironment(type: Int, env: String, userId: String, deviceId: String)

    fun canCloudSdkPatchAlert(): Boolean

    /**
     * The return type is nullable, so callers must handle a holder that supplies no patch dialog
     * configuration.
     */
    fun getCloudSdkPatchDialogConfig(): PatchDialogConfig?

    fun showCloudSdkPatchDialogCallback()

    fun uninstallPlugin()

    fun updatePlugin(patch: File, patchSize: Long, patchInfo: String, updatePluginCallback: PluginUpdateCallback)

    /**
     * updateSdk and rollbackSdk both work inside workPath and report their outcome through the
     * callback, not through a return value.
     */
    fun updateSdk(patchVersion: String, workPath: String, updateFile: String, updatePluginCallback: PluginUpdateCallback)

    fun rollbackSdk(workPath: String, updatePluginCallback: PluginUpdateCallback)
}
