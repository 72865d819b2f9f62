/*
 * Handles the exit confirmation dialog. Every handler first closes Common.Confirm. The left button
 * and back press report cancellation as -112, while the right button asks AccountModule to exit
 * and passes the caller's callback along.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.CommonUIManager
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.trace.H5LogProxy
import org.json.JSONObject

class AccountModuleExitForInvokeExitAction(private val callback: IInvokeCallback) : CommonUIManager.IConfirmAction {
    override fun onLeftButtonClick(
            jsonObject: JSONObject?,
            normalCallback: INormalCallback?
    ) {
        // Click events are logged only when gameBiz is bh3_cn or nxx_cn. The two buttons log the
        // same msg and differ only in the function field.
        if (SDKInfo.gameBiz() == "bh3_cn" || SDKInfo.gameBiz() == "nxx_cn") {
            H5LogProxy.recordEvent(mapOf(
                    "module" to "exit_game_or_logout",
                    "function" to "left_button_click",
                    "msg" to "click exit game confirm button"
            ))
        }
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        this.callback.callback(-112, "exit cancel")
    }

    override fun onRightButtonClick(
            jsonObject: JSONObject?,
            normalCallback: INormalCallback?
    ) {

        if (SDKInfo.gameBiz() == "bh3_cn" || SDKInfo.gameBiz() == "nxx_cn") {
            H5LogProxy.recordEvent(mapOf(
                    "module" to "exit_game_or_logout",
                    "function" to "right_button_click",
                    "msg" to "click exit game confirm button"
            ))
        }

        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        AccountModule.exitGame(AccountModuleExitForInvokeExitActionOnRightButtonClickCallback(this@AccountModuleExitForInvokeExitAction.callback))
    }

    /**
     * Cancels exactly like the left button but records no event.
     */
    override fun onBackPressed() {
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        this.callback.callback(-112, "exit cancel")
    }

}
