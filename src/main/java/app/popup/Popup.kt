/*
 * Defines what PopupManager needs from a popup: a priority for ordering, a tag for dropping
 * duplicates, and showPopup and dismissPopup for the manager to call once it has decided.
 * PopupDefaults holds the fallback tag and blocking answers that implementers reuse.
 */
package app.popup

import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 悬浮弹窗，用于监听弹窗状态和显示弹窗
 */
interface Popup {

    val tag: String
        get() = PopupDefaults.defaultTag(this)

    fun showPopup()

    fun dismissPopup()

    fun getPriority(): Int

    /**
     * 弹窗管理被禁用时是否直接丢弃该弹窗，默认false
     */
    fun isBlocking(): Boolean = PopupDefaults.defaultIsBlocking(this)

    /**
     * Unless redirected, these defaults make a popup non-blocking with a blank tag, and the
     * manager treats a blank tag as needing no duplicate check.
     */
    object PopupDefaults {

        var runtimeDirector: RuntimeDirector? = null

        fun defaultIsBlocking(popup: Popup): Boolean {
            val arr = arrayOf(popup)
            val runtimeDirectorV = runtimeDirector
            if (runtimeDirectorV?.isRedirect("-685d6252", 1) == true) {
                return runtimeDirectorV.invocationDispatch(
                    "-685d6252",
                    1,
                    null,
                    *arr
                ) as Boolean
            }
            return false
        }

        fun defaultTag(popup: Popup): String {
            val arr = arrayOf(popup)
            val runtimeDirectorV = runtimeDirector
            if (runtimeDirectorV?.isRedirect("-685d6252", 0) == true) {
                return runtimeDirectorV.invocationDispatch(
                    "-685d6252",
                    0,
                    null,
                    *arr
                ) as String
            }
            return ""
        }

    }
}
