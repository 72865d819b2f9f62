package com.landaren.combo.bridge

import android.app.Activity
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.torvinor.openapi.ComboApplication
import java.lang.ref.WeakReference

/**
 * Hands out the one transfer bridge. In the cloud app the game runs remotely, so its messages go
 * to the observers of TorviNorManager, which pass them on to the game stream.
 */
object TransferBridgeFactory {

    private val bridge: ITransferBridge = object : ITransferBridge {
        private var activityRef: WeakReference<Activity>? = null

        override fun init(activity: Activity) {
            activityRef = WeakReference(activity)
        }

        override fun currentActivity(): Activity? =
            activityRef?.get() ?: ComboApplication.getCurrentActivity()

        override fun sendMessage(gameObject: String, methodName: String, message: String) {
            TorviNorManager.instance.sendUnityMessage(message)
        }
    }

    fun loadITransferBridge(): ITransferBridge = bridge
}
