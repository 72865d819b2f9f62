/*
 * Maps a checkbox change onto the SDK holder's debug switch, inverted: checking the box sets the
 * switch to false and unchecking sets it to true.
 */
package com.landaren.zennorio.debug

import android.widget.CompoundButton
import app.dialog.SdkHolderLocator
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.gamecloud.playcenter.third.BaseSdkHolder
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object DebugToggleListener: CompoundButton.OnCheckedChangeListener {

    @JvmField
    var m__m: RuntimeDirector? = null

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        val runtimeDirectorTemp: RuntimeDirector? = m__m
        if (runtimeDirectorTemp != null && runtimeDirectorTemp.isRedirect("-533e894", 0)) {
            runtimeDirectorTemp.invocationDispatch("-533e894", 0, this, button, isChecked)
            return
        }
        val sdkHolderService: SdkHolderService? = SdkHolderLocator.getService()
        // Nothing happens when no service is returned or when the service is not a BaseSdkHolder.
        if (sdkHolderService != null) {
            ((sdkHolderService as? BaseSdkHolder))?.setDebugSwitch(!isChecked)
        }
    }
}
