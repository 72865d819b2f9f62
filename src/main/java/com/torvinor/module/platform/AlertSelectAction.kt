/*
 * Wraps another risk-select action and forwards each of its four callbacks to it unchanged. After
 * close and back presses it also interrupts the UI stack, so both of those leave the screen. Each
 * method first reads the shared static redirector. When the redirector reports that method's index
 * as redirected, the call and its arguments go to the redirector, and neither the delegation nor
 * the interrupt runs.
 */
package com.torvinor.module.platform

import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.UIStack
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class AlertSelectAction(private val alertAction: CommonUIManager.IRiskSelectAction) :
    CommonUIManager.IRiskSelectAction {
    /**
     * The indices 0 to 3 used below mean something only to this class's redirector, because every
     * class here keeps its own.
     */
    companion object {
        @JvmStatic
        var redirector: RuntimeDirector? = null
    }

    override fun onCloseButtonClick(data: JSONObject?, callback: INormalCallback?) {
        var runtimeDirector = redirector
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector.invocationDispatch(
                0,
                this,
                arrayOf<Any?>(data, callback)
            )
        } else {
            // The wrapped action handles the event before the UI stack is interrupted.
            alertAction.onCloseButtonClick(data, callback)
            //点击关闭直接退出sdk界面
            UIStack.interruptUI()
        }
    }

    override fun onSelectFirstButtonClick(data: JSONObject?, callback: INormalCallback?) {
        var runtimeDirector = redirector
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector.invocationDispatch(
                1,
                this,
                arrayOf<Any?>(data, callback)
            )
        } else {
            alertAction.onSelectFirstButtonClick(data, callback)
        }

    }

    override fun onSelectSecondButtonClick(data: JSONObject?, callback: INormalCallback?) {
        var runtimeDirector = redirector
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector.invocationDispatch(
                2,
                this,
                arrayOf<Any?>(data, callback)
            )
        } else {
            alertAction.onSelectSecondButtonClick(data, callback)
        }
    }

    override fun onBackPressed() {
        var runtimeDirector = redirector
        if (runtimeDirector?.isRedirect(3) == true) {
            runtimeDirector.invocationDispatch(3, this, emptyArray<Any?>())
        } else {
            // Same order as close: delegate first, then interrupt.
            alertAction.onBackPressed()
            UIStack.interruptUI()
        }
    }
}
