/*
 * Builds error, confirm and disconnect dialogs, each a BackHandlingActivity that hands back
 * handling to a lambda supplied by the caller. createErrorDialog asks the cached
 * SdkHolderService's error-code mapper to turn a code into dialog texts. Through a callback, the
 * mapper then chooses between createConfirmDialog and createDisconnectDialog. Both builders apply
 * the given or localized texts to a subclass instance and stop touches outside the dialog from
 * cancelling it. Every method, and both dialog classes, first offer the call to a RuntimeDirector
 * held in their own m__m.
 */
package app.dialog

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import app.dialog2.BackHandlingActivity
import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.language.LocaleManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object DialogFactory {
    /**
     * 创建错误对话框
     */
    fun createErrorDialog(
        activity: AppCompatActivity,
        code: Int,
        message: String? = null,
        backPressed: (BackHandlingActivity) -> Boolean
    ): BackHandlingActivity? {
        m__m?.let {
            if (it.isRedirect("4e6226d1", 0)) {
                return it.invocationDispatch(
                    "4e6226d1",
                    0,
                    this,
                    activity,
                    code,
                    message,
                    backPressed
                ) as BackHandlingActivity?
            }
        }
        // Returns null when SdkHolderLocator has no cached service, which holds until findService
        // has run, or when the mapper is null. Otherwise it passes back whatever create returns,
        // unchanged.
        return SdkHolderLocator.getService()?.obtainErrorCodeMapper()
            ?.create(code) { isConfirm, title, msg, confirmText, cancelText ->
                if (isConfirm) {
                    createConfirmDialog(activity, title, msg, confirmText, cancelText, code, backPressed)
                } else {
                    createDisconnectDialog(activity, code, backPressed)
                }
            }
    }

    /**
     * 创建普通对话框
     */
    fun createConfirmDialog(
        activity: AppCompatActivity,
        title: String? = null,
        message: String? = null,
        confirmText: String? = null,
        cancelText: String? = null,
        code: Int = 0,
        backPressed: (BackHandlingActivity) -> Boolean
    ): BackHandlingActivity {
        m__m?.let {
            if (it.isRedirect("4e6226d1", 1)) {
                return it.invocationDispatch(
                    "4e6226d1",
                    1,
                    this,
                    activity,
                    title,
                    message,
                    confirmText,
                    cancelText,
                    code,
                    backPressed
                ) as BackHandlingActivity
            }
        }

        return BackPressDialog(backPressed, activity, activity).apply {
            // Null or empty texts are skipped, leaving the dialog's own values in place.
            if (!TextUtils.isEmpty(title)) {
                this.title = title!!
            }

            if (!TextUtils.isEmpty(message)) {
                this.message = message!!
                // A nonzero code replaces the raw message with a formatted one; for example, the
                // message and 1001 are passed into game_common_error_message. Code 0 shows the
                // message unchanged, and an empty message means the code is ignored.
                if (code != 0) {
                    this.message = LocaleManager.format("game_common_error_message", message, code)
                }
            }

            if (!TextUtils.isEmpty(confirmText)) {
                this.confirmText = confirmText!!
            }

            // Without cancel text, the cancel button is hidden instead of being given a label.
            if (TextUtils.isEmpty(cancelText)) {
                cancelVisible = false
            } else {
                this.cancelText = cancelText!!
            }
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * 创建断开连接对话框
     */
    fun createDisconnectDialog(
        activity: AppCompatActivity,
        code: Int,
        backPressed: (BackHandlingActivity) -> Boolean
    ): BackHandlingActivity {
        m__m?.let {
            if (it.isRedirect("4e6226d1", 2)) {
                return it.invocationDispatch(
                    "4e6226d1",
                    2,
                    this,
                    activity,
                    code,
                    backPressed
                ) as BackHandlingActivity
            }
        }
        // All texts here are fixed and localized. Only the code varies, inserted into
        // disconnect_notice, and the single button takes its text from the exit key.
        return DisconnectDialog(
            backPressed,
            activity,
            activity
        ).apply {
            title = LocaleManager.getText("network_disconnect")
            message = LocaleManager.format("disconnect_notice", code)
            confirmText = LocaleManager.getText("exit")
            setCanceledOnTouchOutside(false)
            cancelVisible = false
        }
    }

    /**
     * A dialog whose interceptBack result comes from the caller's lambda, which receives this
     * dialog.
     */
    internal class BackPressDialog(
        private val backPressed: (BackHandlingActivity) -> Boolean,
        private val hostActivity: AppCompatActivity,
        activity: AppCompatActivity
    ) :
        BackHandlingActivity(activity) {

        override fun interceptBack(): Boolean {
            m__m?.let {
                if (it.isRedirect("1154c2ef", 0)) {
                    return it.invocationDispatch("1154c2ef", 0, this, *EmptyArgs.EMPTY) as Boolean
                }
            }
            return backPressed(this)
        }

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    /**
     * Behaves the same as BackPressDialog, but is kept as its own type with its own m__m and
     * redirect key.
     */
    internal class DisconnectDialog(
        private val backPressed: (BackHandlingActivity) -> Boolean,
        private val hostActivity: AppCompatActivity,
        activity: AppCompatActivity
    ) :
        BackHandlingActivity(activity) {
        override fun interceptBack(): Boolean {
            m__m?.let {
                if (it.isRedirect("-5f299552", 0)) {
                    return it.invocationDispatch("-5f299552", 0, this, *EmptyArgs.EMPTY) as Boolean
                }
            }
            return backPressed(this)
        }

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    /**
     * 全局运行指导，info:[RuntimeDirector]
     */
    @JvmField
    var m__m: RuntimeDirector? = null
}
