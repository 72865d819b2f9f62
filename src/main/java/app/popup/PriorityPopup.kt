/*
 * Adapts MessageRemarkDialog to PopupManager, with a fixed priority chosen at construction and an
 * optional tag. Like BasePopupDialog, its show and dismiss only post requests. Its showPopup and
 * dismissPopup reach the real dialog only when PopupManager reports this instance as current, and
 * the manager makes sure of that before calling them. Each member first offers its call to
 * runtimeDirector and returns the dispatched result when the call is redirected.
 */
package app.popup

import androidx.appcompat.app.AppCompatActivity
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import app.dialog2.MessageRemarkDialog

/**
 * priority defaults to PRIORITY_NORMAL. Pass PRIORITY_URGENT if the popup must still show while
 * popup management is disabled.
 */
class PriorityPopup constructor(
    activity: AppCompatActivity,
    private val priority: Int = PopupManager.PRIORITY_NORMAL
) : MessageRemarkDialog(activity), Popup {

    companion object {

        var runtimeDirector: RuntimeDirector? = null

    }

    /**
     * The tag starts empty, which turns off duplicate filtering. Set a non-blank tag before
     * calling show, so that a second request with the same tag is dropped while the first is
     * showing or queued.
     */
    override var tag: String = ""
        get() {
            val arr = arrayOf<Any>()
            val runtimeDirectorV = runtimeDirector
            if (runtimeDirectorV?.isRedirect("-4db6cbb2", 2) == true) {
                return runtimeDirectorV.invocationDispatch(
                    "-4db6cbb2",
                    2,
                    this,
                    *arr
                ) as String
            }
            return field
        }
        set(value) {
            val arr = arrayOf<Any>(value)
            val runtimeDirectorV = runtimeDirector
            if (runtimeDirectorV?.isRedirect("-4db6cbb2", 1) == true) {
                runtimeDirectorV.invocationDispatch("-4db6cbb2", 1, this, *arr)
                return
            }
            field = value
        }

    /**
     * Gives the same answer as the interface default. When true, the popup is dropped rather than
     * queued while management is disabled.
     */
    override fun isBlocking(): Boolean {
        val arr = arrayOf<Any>()
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-4db6cbb2", 8) == true) {
            return runtimeDirectorV.invocationDispatch(
                "-4db6cbb2",
                8,
                this,
                *arr
            ) as Boolean
        }
        return Popup.PopupDefaults.defaultIsBlocking(this)
    }

    /**
     * Reads through the tag getter, so a redirected getter also changes this result.
     */
    fun getTagValue(): String {
        val arr = arrayOf<Any>()
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-4db6cbb2", 0) == true) {
            return runtimeDirectorV.invocationDispatch(
                "-4db6cbb2",
                0,
                this,
                *arr
            ) as String
        }
        return this@PriorityPopup.tag
    }

    override fun show() {
        val arr = arrayOf<Any>()
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-4db6cbb2", 3) == true) {
            runtimeDirectorV.invocationDispatch("-4db6cbb2", 3, this, *arr)
            return
        }
        // This only posts MSG_SHOW; the dialog appears later, possibly after popups of higher
        // priority.
        PopupManager.postShow(this)
    }

    override fun dismiss() {
        val arr = arrayOf<Any>()
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-4db6cbb2", 4) == true) {
            runtimeDirectorV.invocationDispatch("-4db6cbb2", 4, this, *arr)
            return
        }
        PopupManager.postDismiss(this)
    }

    override fun showPopup() {
        val arr = arrayOf<Any>()
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-4db6cbb2", 5) == true) {
            runtimeDirectorV.invocationDispatch("-4db6cbb2", 5, this, *arr)
            return
        }
        // This is true when the manager has just made this instance current. An outside call takes
        // the show() path and is queued.
        if (PopupManager.isShowingPopup(this@PriorityPopup)) {
            super.show()
        } else {
            show()
        }
    }

    override fun dismissPopup() {
        val arr = arrayOf<Any>()
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-4db6cbb2", 6) == true) {
            runtimeDirectorV.invocationDispatch("-4db6cbb2", 6, this, *arr)
            return
        }
        // During dismissInternal this instance is still current, so super.dismiss() closes the
        // window. Otherwise the request is posted and handled later.
        if (PopupManager.isShowingPopup(this@PriorityPopup)) {
            super.dismiss()
        } else {
            dismiss()
        }
    }

    override fun getPriority(): Int {
        val arr = arrayOf<Any>()
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-4db6cbb2", 7) == true) {
            return runtimeDirectorV.invocationDispatch("-4db6cbb2", 7, this, *arr) as Int
        }
        // Returns the value passed to the constructor, which the queue comparator and showInternal
        // read on each use.
        return priority
    }

}
