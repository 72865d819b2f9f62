/*
 * Turns failed API calls into effects the user sees. onApiExceptionCall chooses by errorCode among
 * four outcomes: a maintenance dialog that ends the process, a blacklist flow, a forced logout, or
 * forwarding to mBlock with an optional toast. logError prints and reports only when the debug
 * panel is on. Each method first asks the shared m__m whether to redirect; if it says yes, the
 * arguments go to invocationDispatch and the method's own body is skipped.
 */
package app.cloud

import app.constants.CommonConstants
import app.error.ApiException
import app.error.BaseExceptionHandler
import app.h5log.LoginManager2
import app.language.LocaleManager
import app.log.Logger
import maintenance.MaintenanceDialog
import app.util4.AppUtils
import app.util4.NetworkMonitor
import app.util4.AppUtils.getMainHandler
import app.ralbeto.WolfErrorReporter
import com.landaren.zennorio.app.CloudApplication
import com.landaren.zennorio.interfaces.blacklist.BlackListUtils
import com.landaren.gamecloud.torvinor.SdkLoginManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import monitor.WrappedThrowable
import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * showCommonToast gates only the -100002 and -100 toasts. showToast gates the fallback toast and
 * is passed to BaseExceptionHandler together with mBlock, which is a no-op by default.
 */
class ApiErrorHandler(
    private val showToast: Boolean = true,
    private val showCommonToast: Boolean = true,
    private val mBlock: (code: Int, msg: String) -> Unit = { code: Int, msg: String -> }
) : BaseExceptionHandler(showToast, mBlock) {

    companion object {
        /**
         * While this is null, or while isRedirect returns false, each method runs its own body.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun logError(e: Throwable) {
        if (m__m?.isRedirect("-b673663", 1) == true) {
            m__m?.invocationDispatch("-b673663", 1, this, e)
            return
        }

        // With the debug panel off, the error is neither printed nor reported.
        if (AppUtils.isDebugPanelEnabled()) {
            e.printStackTrace()
            // 仅在网络连接时上报
            if (NetworkMonitor.isConnected()) {
                WolfErrorReporter.report(WrappedThrowable(e))
            }
        }
    }

    override fun onApiExceptionCall(e: ApiException) {
        if (m__m?.isRedirect("-b673663", 0) == true) {
            m__m?.invocationDispatch("-b673663", 0, this, e)
            return
        }
        when (e.errorCode) {
            -104999 -> {
                // mBlock runs first, and the posted dialog can only appear after this call has
                // returned.
                mBlock(e.errorCode, e.errorMessage)
                getMainHandler().post {
                    showMaintenanceDialog()
                }
            }

            // Here mBlock runs only if BlackListUtils invokes its callback, after the logout, and
            // with an empty message.
            CommonConstants.ERROR_NEG_100004 -> showBlackListDialog(
                e.errorMessage,
                onShown = {},
                onGetUserForbiddenInfo = {
                    SdkLoginManager.instance.logoutWithoutConfirm()
                    mBlock(e.errorCode, "")
                })

            // This branch matches -100 except that its toast passes duration 1.
            CommonConstants.ERROR_NEG_100002 -> {
                if (showCommonToast) {
                    AppUtils.showToast(e.errorMessage, duration = 1)
                }
                SdkLoginManager.instance.logoutWithoutConfirm()
                mBlock(e.errorCode, e.errorMessage)
            }

            CommonConstants.ERROR_NEG_100 -> {
                if (showCommonToast) {
                    AppUtils.showToast(e.errorMessage)
                }
                SdkLoginManager.instance.logoutWithoutConfirm()
                mBlock(e.errorCode, e.errorMessage)
            }

            // Forwards passErrorCode instead of errorCode, with no toast and no log.
            2001 -> {
                mBlock(e.passErrorCode, e.errorMessage)
            }

            else -> {
                mBlock(e.errorCode, e.errorMessage)
                if (showToast) AppUtils.showToast(e.errorMessage)
                Logger.debug("code:${e.errorCode} msg:${e.errorMessage}")
            }
        }
    }

    private fun showMaintenanceDialog() {
        if (m__m?.isRedirect("-b673663", 2) == true) {
            m__m?.invocationDispatch("-b673663", 2, this, EmptyArgs.EMPTY)
            return
        }
        // With no top activity, only a localized toast is shown and the process keeps running.
        val act = CloudApplication.app.getTopAppCompatActivity()
        if (act != null) {
            MaintenanceDialog.checkAndShow(act) {
                // 500 ms after the dialog invokes this callback, the captured activity is finished
                // and the process exits.
                getMainHandler().postDelayed({
                    AppUtils.finishAndExitProcess(act)
                }, 500)
            }
        } else {
            AppUtils.showToast(LocaleManager.getText("zennorio_app_maintenance"))
        }
    }

    private fun showBlackListDialog(
        errMsg: String,
        onShown: () -> Unit,
        onGetUserForbiddenInfo: () -> Unit
    ) {
        if (m__m?.isRedirect("-b673663", 3) == true) {
            m__m?.invocationDispatch("-b673663", 3, this, errMsg, onShown, onGetUserForbiddenInfo)
            return
        }

        val topActivity = CloudApplication.app.getTopAppCompatActivity()
        if (topActivity != null) {
            BlackListUtils.show(topActivity) { cnString ->

                val userId = LoginManager2.getUserId()
                /*开始进入黑名单检查流程*/
                onGetUserForbiddenInfo()
                // userId is read before onGetUserForbiddenInfo runs, and that callback logs out
                // when called from onApiExceptionCall, so checkInputSurvey receives the id from
                // before that logout.
                BlackListUtils.setInBlackList(true)

                // The top activity is looked up again after 100 ms. If none remains, the blacklist
                // flag is cleared, the user is logged out and errMsg is shown as a toast.
                getMainHandler().postDelayed({
                    val topActivity = CloudApplication.app.getTopAppCompatActivity()
                    if (topActivity != null) {
                        BlackListUtils.checkInputSurvey(
                            topActivity,
                            errMsg,
                            cnString,
                            userId,
                            onNeedDo = onShown,
                            onCheckComplete = {})
                    } else {
                        /*exit*/
                        BlackListUtils.setInBlackList(false)
                        SdkLoginManager.instance.logoutWithoutConfirm()
                        AppUtils.showToast(errMsg)
                    }
                }, 100)
            }
        } else {
            // Without a top activity, onGetUserForbiddenInfo never runs, so the caller's mBlock is
            // skipped.
            SdkLoginManager.instance.logoutWithoutConfirm()
            AppUtils.showToast(errMsg)
        }
    }
}
