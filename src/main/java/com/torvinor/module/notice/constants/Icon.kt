/*
 * Holds the image file names for the notice web view and pop-up buttons, and turns one into a path
 * with getIconPath. That method first checks the shared RuntimeDirector in m__m for slot 0. Only
 * when m__m is null or slot 0 is not redirected does it fall through to the platform Icon lookup.
 */
package com.torvinor.module.notice.constants

import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * IconManager
 */
object Icon {

    /**
     * 公告webview返回按钮
     */
    const val WEB_BACK = "web_back.png"

    /**
     * 公告webview返回按钮 selector 样式
     */
    const val WEB_BACK_PRESSED = "web_back_pressed.png"

    /**
     * 公告webview关闭按钮
     */
    const val WEB_CLOSE = "web_close.png"

    /**
     * 公告webview关闭按钮 selector 样式
     */
    const val WEB_CLOSE_PRESSED = "web_close_pressed.png"

    /**
     * 公告弹窗关闭按钮
     */
    const val NOTICE_CLOSE = "popimage_close_default.png"

    /**
     * 公告弹窗不再通知样式
     */
    const val NOTICE_NOT_SHOW_SELECTED = "popimage_no_disturb_pressed.png"

    /**
     * 公告弹窗不再通知样式
     */
    const val NOTICE_NOT_SHOW_UNSELECTED = "popimage_no_disturb_default.png"

    /**
     * Stays null unless assigned from outside. While it is null, every call runs the local body.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    fun getIconPath(subName: String): String {
        // The single argument is packed into an array so that a redirected call gets subName at
        // position 0.
        val arrayOfNulls = arrayOfNulls<Any>(1)
        arrayOfNulls[0] = subName
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(
                0,
                this,
                arrayOfNulls
            ) as String
        } else {
            // The fully qualified name is needed because this object is also called Icon.
            com.landaRen.sdk.platform.constants.Icon.getIcon(subName)
        }
    }
}
