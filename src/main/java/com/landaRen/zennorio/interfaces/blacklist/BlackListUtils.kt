package com.landaren.zennorio.interfaces.blacklist

import android.app.Activity
import app.dialog2.MessageRemarkDialog
import app.language.LocaleManager
import app.log.Logger
import app.ui2.SettingsKeys
import app.util4.putBoolean
import com.landaren.zennorio.commonlib.utils.SPUtils

/**
 * Whether the account was reported as blacklisted (set when the server refuses it). The flag is
 * kept in preferences, so it survives a restart; while it is set the home page starts no login.
 * Also holds the two blacklist notices (ApiErrorHandler for API calls, ErrorCodeHandler for the
 * cloud-game SDK).
 */
object BlackListUtils {

    fun isInBlackList(): Boolean =
        SPUtils.getSharedPreferences().getBoolean(SettingsKeys.BLACK_LIST_KEY, false)

    fun setInBlackList(inBlackList: Boolean) {
        SPUtils.getSharedPreferences().putBoolean(SettingsKeys.BLACK_LIST_KEY, inBlackList)
    }

    /**
     * The app's own blacklist notice (fixed localized text, one button, back does not close it).
     * Confirm closes it and passes the text shown to onConfirm.
     */
    fun show(activity: Activity, onConfirm: (cnString: String) -> Unit): MessageRemarkDialog {
        val text = LocaleManager.getText("black_list_content")
        return MessageRemarkDialog(activity).apply {
            title = LocaleManager.getText("black_list_title")
            message = text
            confirmText = LocaleManager.getText("ensure")
            cancelVisible = false
            setCancelable(false)
            this.onConfirm = { onConfirm(text) }
            show()
        }
    }

    /**
     * The server's blacklist message with confirm and cancel; each closes the dialog and runs its
     * action.
     */
    fun showDialog(
        activity: Activity,
        msg: String,
        onConfirm: () -> Unit,
        onCancel: () -> Unit
    ): MessageRemarkDialog {
        return MessageRemarkDialog(activity).apply {
            title = LocaleManager.getText("black_list_title")
            message = msg
            this.onConfirm = onConfirm
            this.onCancel = onCancel
            show()
        }
    }

    /**
     * Follow-up after the notice. The appeal survey it would open is not in this checkout (no
     * address or API for it), so no survey is needed: onNeedDo is not called and onCheckComplete
     * runs at once.
     */
    fun checkInputSurvey(
        activity: Activity,
        errMsg: String,
        cnString: String,
        userId: String,
        onNeedDo: () -> Unit,
        onCheckComplete: () -> Unit
    ) {
        Logger.info("blacklist survey check: none available (user ${userId.isNotEmpty()})")
        onCheckComplete()
    }
}
