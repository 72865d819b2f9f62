/*
 * Makes an AppCompatDialog take part in PopupManager's queue. Its public show and dismiss do not
 * touch the window; they post requests to the manager, and the manager later calls showPopup or
 * dismissPopup on the dialog. Those callbacks reach the real dialog only while PopupManager
 * reports this dialog as the showing one; otherwise they loop back through show or dismiss and the
 * request is posted again. When the window detaches, the manager is told so it can stop treating
 * the dialog as current. Subclasses must supply getPriority.
 */
package app.popup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 由 PopupManager 统一调度显示和关闭的对话框基类
 */
abstract class BasePopupDialog(activity: AppCompatActivity) : AppCompatDialog(activity), Popup {

    companion object {

        /**
         * When this is set and isRedirect answers true for a method's key and index, that method
         * passes the call to invocationDispatch and returns its result instead of running the body
         * below.
         */
        var runtimeDirector: RuntimeDirector? = null

    }

    override fun show() {
        val arr = arrayOf<Any>()
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-1514e62a", 0) == true) {
            runtimeDirectorV.invocationDispatch("-1514e62a", 0, this, *arr)
            return
        }
        PopupManager.postShow(this)
    }

    override fun dismiss() {
        val arr = arrayOf<Any>()
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-1514e62a", 1) == true) {
            runtimeDirectorV.invocationDispatch("-1514e62a", 1, this, *arr)
            return
        }
        PopupManager.postDismiss(this)
    }

    override val tag: String get() {
        val arr = arrayOf<Any>()
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-1514e62a", 5) == true) {
            return runtimeDirectorV.invocationDispatch(
                "-1514e62a",
                5,
                this,
                *arr
            ) as String
        }
        return Popup.PopupDefaults.defaultTag(this)
    }

    /**
     * PopupManager records this dialog as showingPopup before calling this method, so the normal
     * path ends in super.show(). A direct call while another popup is current goes through show()
     * and is queued.
     */
    override fun showPopup() {
        val arr = arrayOf<Any>()
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-1514e62a", 2) == true) {
            runtimeDirectorV.invocationDispatch("-1514e62a", 2, this, *arr)
            return
        }
        if (PopupManager.isShowingPopup(this)) {
            super.show()
        } else {
            show()
        }
    }

    /**
     * dismissInternal calls this while the dialog is still current, so super.dismiss() closes the
     * window. In any other case the request is posted and handled later on the main looper.
     */
    override fun dismissPopup() {
        val arr = arrayOf<Any>()
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-1514e62a", 3) == true) {
            runtimeDirectorV.invocationDispatch("-1514e62a", 3, this, *arr)
            return
        }
        if (PopupManager.isShowingPopup(this)) {
            super.dismiss()
        } else {
            dismiss()
        }
    }

    override fun isBlocking(): Boolean {
        val arr = arrayOf<Any>()
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-1514e62a", 6) == true) {
            return runtimeDirectorV.invocationDispatch(
                "-1514e62a",
                6,
                this,
                *arr
            ) as Boolean
        }
        return Popup.PopupDefaults.defaultIsBlocking(this)
    }

    override fun onDetachedFromWindow() {
        val arr = arrayOf<Any>()
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-1514e62a", 4) == true) {
            runtimeDirectorV.invocationDispatch("-1514e62a", 4, this, *arr)
            return
        }
        super.onDetachedFromWindow()
        // Runs after the window is gone, so a dialog closed outside the manager does not stay
        // recorded as current.
        PopupManager.onPopupDetached(this)
    }

}
