/*
 * Shows an upgrade prompt with title, notes and package size, and turns the user's choice into a
 * store redirect or an in-app APK download and install. Display does not go straight through
 * Dialog: show and dismiss hand the dialog to PopupManager, and only showPopup and dismissPopup
 * reach the real Dialog methods. On confirm, non-oversea builds reuse a cached APK or download
 * under a ".tmp" name, then rename it and pass it to verifyAndInstall, which checks the MD5 before
 * installing. Every method first offers the call to runtimeDirector and returns the patch result
 * instead of running its own body when redirected.
 */
package app.upgrade3

import app.util4.putInt
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.build.BuildConfig
import app.language.LocaleManager
import app.log.Logger
import app.popup.Popup
import app.popup.PopupManager
import app.track2.TrackUtils.trackWithBody
import app.upgrade.UpgradeCallback
import app.upgrade.UpgradeManager
import app.util4.AppUtils
import app.util4.AppUtils.dp2px
import app.util4.AppUtils.setGone
import app.util4.AppUtils.setSafeClickListener

import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackInstallFinish
import com.landaren.zennorio.track.TrackUpdateShow
import com.landaren.zennorio.upgrade.ui.DownloadDialog
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import java.io.File

/**
 * updateType decides whether the cancel button exists and what onResult reports; strategyId is
 * saved and later reported once the user confirms.
 */
class UpgradeDialog(
    private var activity: Activity,
    private var dialogContent: String,
    private var dialogTitle: String,
    private var packageUrl: String,
    private var googleStoreUrl: String = "",
    private var packageSize: Int,
    private var updateType: Int,
    private var sourceType: Int,
    private var strategyId: Int,
    private var packageVersion: String,
    private var md5: String,
    private var callback: UpgradeCallback?,
    private var dispatchTransNo: String?
) : Dialog(activity), Popup {

    companion object {
        // Hotfix hook: when set, calls are redirected to the patch
        var runtimeDirector: RuntimeDirector? = null
    }

    /**
     * Back presses and outside touches cannot close the dialog, so it leaves through its buttons
     * or a PopupManager dismissal.
     */
    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    /**
     * Queues rather than displays: the window only opens through super.show() in showPopup.
     */
    override fun show() {
        if (runtimeDirector?.isRedirect("-581afd95", 6) == true) {
            runtimeDirector?.invocationDispatch("-581afd95", 6, this, EmptyArgs.EMPTY)
            return
        }

        PopupManager.postShow(this)
    }

    override fun dismiss() {
        if (runtimeDirector?.isRedirect("-581afd95", 7) == true) {
            runtimeDirector?.invocationDispatch("-581afd95", 7, this, EmptyArgs.EMPTY)
            return
        }

        PopupManager.postDismiss(this)
    }

    /**
     * If PopupManager already counts this dialog as its showing popup, super.show() opens the
     * window; otherwise the call goes back through show(), which posts it to PopupManager again.
     */
    override fun showPopup() {
        if (runtimeDirector?.isRedirect("-581afd95", 8) == true) {
            runtimeDirector?.invocationDispatch("-581afd95", 8, this, EmptyArgs.EMPTY)
            return
        }

        if (PopupManager.isShowingPopup(this)) {
            super.show()
        } else {
            show()
        }
    }

    /**
     * Mirrors showPopup: super.dismiss() closes the window only while PopupManager counts this as
     * the showing popup, and any other case is routed back through dismiss().
     */
    override fun dismissPopup() {
        if (runtimeDirector?.isRedirect("-581afd95", 9) == true) {
            runtimeDirector?.invocationDispatch("-581afd95", 9, this, EmptyArgs.EMPTY)
            return
        }

        if (PopupManager.isShowingPopup(this)) {
            super.dismiss()
        } else {
            dismiss()
        }
    }


    override fun getPriority(): Int {
        if (runtimeDirector?.isRedirect("-581afd95", 10) == true) {
            return runtimeDirector?.invocationDispatch("-581afd95", 10, this, EmptyArgs.EMPTY) as Int
        }

        return 40000
    }


    /**
     * Every findViewById uses !!, so the layout must contain all five ids or this throws
     * NullPointerException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (runtimeDirector?.isRedirect("-581afd95", 0) == true) {
            runtimeDirector?.invocationDispatch("-581afd95", 0, this, savedInstanceState)
            return
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_upgrade)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        findViewById<TextView>(R.id.mUpgradeTitle)!!.text = dialogTitle
        findViewById<TextView>(R.id.mUpgradeContent)!!.text = dialogContent
        // Integer division truncates: 52,428,800 bytes shows as 50M, and anything under 1,048,576
        // bytes shows as 0M.
        findViewById<TextView>(R.id.mUpgradeSizeTip)!!.text = LocaleManager.getText("upgrade_dialog_tips1") +
                "" + (packageSize / 1024 / 1024) +
                "M"
        findViewById<TextView>(R.id.mUpgradeContent)!!.movementMethod = ScrollingMovementMethod.getInstance()
        // With updateType 2 the cancel button is removed and OK gets a 20dp bottom margin, leaving
        // OK as the only button.
        if (updateType == 2) {
            val t = findViewById<TextView>(R.id.mUpgradeDialogOK)!!.layoutParams as LinearLayout.LayoutParams
            t.bottomMargin = dp2px(20)
            setGone(findViewById<TextView>(R.id.mUpgradeDialogCancel)!!)
        }
        setSafeClickListener(findViewById<TextView>(R.id.mUpgradeDialogCancel)!!) {
            if (runtimeDirector?.isRedirect("-7cb5869e", 0) == true) {
                runtimeDirector?.invocationDispatch("-7cb5869e", 0, this, EmptyArgs.EMPTY)
                return@setSafeClickListener
            }

            // Records the decline as op 2 (confirm uses op 1); a null dispatchTransNo is sent as
            // an empty string.
            ActionType.UPDATE_SHOW.trackWithBody(TrackUpdateShow(
                    op = 2,
                    updateType = updateType,
                    sourceType = sourceType,
                    targetVersion = packageVersion,
                    transno = dispatchTransNo ?: ""
                )
            )
            this@UpgradeDialog.dismiss()
            callback?.onFinished()
        }
        setSafeClickListener(findViewById<TextView>(R.id.mUpgradeDialogOK)!!) {
            if (runtimeDirector?.isRedirect("-7cb5869d", 0) == true) {
                runtimeDirector?.invocationDispatch("-7cb5869d", 0, this, EmptyArgs.EMPTY)
                return@setSafeClickListener
            }

            Logger.debug("download mPackageUrl:$packageUrl")
            ActionType.UPDATE_SHOW.trackWithBody(TrackUpdateShow(
                    op = 1,
                    updateType = updateType,
                    sourceType = sourceType,
                    targetVersion = packageVersion,
                    transno = dispatchTransNo ?: ""
                )
            )

            // Oversea builds never download here: strategyId is saved and the user is sent to the
            // store URL, and this branch does not dismiss the dialog itself.
            if (BuildConfig.isOversea) {
                SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_UPGRADE).putInt(
                    "app_update_strategy_id",
                    strategyId
                )
                openGoogleStore()
            } else {
                // A blank URL gives up before anything is saved, so strategyId is not stored and
                // the caller gets onFailed.
                if (packageUrl.isBlank()) {
                    this@UpgradeDialog.dismiss()
                    callback?.onFailed()
                    return@setSafeClickListener
                }
                SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_UPGRADE).putInt(
                    "app_update_strategy_id",
                    strategyId
                )
                val fileName = fileNameFromUrl(packageUrl)
                Logger.debug("download fileName:$fileName")

                // 如果已经下载过APK了，就跳过下载尝试安装
                val apkPath = File(
                    AppUtils.getCachePath() +
                            "/soda_download/" + fileName
                )
                // A finished download was renamed from ".tmp", so a partial file never matches
                // this name. FINISHED status skips the transfer and installs through
                // verifyAndInstall; onResult is not called on this path. The cast requires
                // activity to be an AppCompatActivity.
                if (apkPath.exists()) {
                    DownloadDialog(
                        activity as AppCompatActivity,
                        DownloadDialog.Status.FINISHED,
                        { verifyAndInstall(apkPath.absolutePath) },
                        updateType,
                        packageVersion,
                        packageUrl
                    ).show()
                    this@UpgradeDialog.dismiss()
                    UpgradeManager.setSilent(true)

                } else {
                    startDownload(fileName)
                    // The callback hears only whether updateType is 2, after the download has been
                    // started.
                    callback?.onResult(updateType == 2)
                    this@UpgradeDialog.dismiss()
                }
            }
        }
    }

    /**
     * Tries the store app package first; ActivityNotFoundException or any other exception retries
     * with a plain ACTION_VIEW intent so another app can open the URL, and an exception from that
     * retry is not caught. A blank URL returns without calling the callback.
     */
    fun openGoogleStore() {
        if (runtimeDirector?.isRedirect("-581afd95", 1) == true) {
            runtimeDirector?.invocationDispatch("-581afd95", 1, this, EmptyArgs.EMPTY)
            return
        }

        if (googleStoreUrl.isNullOrBlank()) {
            googleStoreUrl = ""
            Logger.debug("mGoogleStoreUrl isNullOrBlank, goto default url : " + googleStoreUrl)
        }

        if (googleStoreUrl.isNullOrBlank()) {
            Logger.debug("mGoogleStoreUrl isNullOrBlank, return")
            return
        }

        Logger.debug("mGoogleStoreUrl = " + googleStoreUrl)

        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(googleStoreUrl)
            intent.setPackage("com.android.vending")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (anf: ActivityNotFoundException) {
            Logger.debug("谷歌应用市场不存在，跳转到浏览器")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(googleStoreUrl)
            context.startActivity(intent)
        } catch (e: Exception) {
            Logger.debug("谷歌应用市场跳转失败，跳转到浏览器")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(googleStoreUrl)
            context.startActivity(intent)
        }

        callback?.onResult(updateType == 2)
    }

    /**
     * Takes the text after the last slash, cuts at the first ".apk" and appends ".apk" again,
     * dropping any query string; a URL without a slash gives "" and one ending in a slash gives
     * ".apk".
     */
    private fun fileNameFromUrl(url: String): String {
        if (runtimeDirector?.isRedirect("-581afd95", 5) == true) {
            return runtimeDirector?.invocationDispatch("-581afd95", 5, this, url) as String
        }

        if (url.isBlank()) return ""
        var str = url.split("/")
        return (if (str.size > 1) str.last().split(".apk")[0] + ".apk" else "")
    }

    /**
     * The file downloads as "$fileName.tmp"; when DownloadDialog calls back with that path, the
     * suffix is stripped, the file renamed, and the lambda returns verifyAndInstall's Boolean.
     */
    private fun startDownload(fileName: String) {
        if (runtimeDirector?.isRedirect("-581afd95", 3) == true) {
            runtimeDirector?.invocationDispatch("-581afd95", 3, this, fileName)
            return
        }

        DownloadDialog(
            activity as AppCompatActivity,
            DownloadDialog.Status.DOWNLOADING,
            { filePath ->
                if (runtimeDirector?.isRedirect("-767e47e0", 0) == true) {
                    runtimeDirector?.invocationDispatch("-767e47e0", 0, this, filePath) as Boolean
                } else {
                    val newPath = stripTmpSuffix(filePath)
                    Logger.debug("download rename oldpath:$filePath newPath:$newPath")
                    AppUtils.renameFile(filePath, newPath)
                    verifyAndInstall(newPath)
                }
            },
            updateType,
            packageVersion,
            packageUrl
        ).apply dialog@{
            UpgradeManager.apply {
                // The transfer from packageUrl starts before the dialog is shown, and
                // UpgradeManager is then marked silent.
                getStore().start(packageUrl, "$fileName.tmp", true, this@dialog)
                this@dialog.show()
                setSilent(true)
            }
        }
    }

    /**
     * Example: "/cache/soda_download/app.apk.tmp" becomes "/cache/soda_download/app.apk"; a path
     * that is exactly ".tmp", or lacks the suffix, comes back unchanged.
     */
    private fun stripTmpSuffix(path: String): String {
        if (runtimeDirector?.isRedirect("-581afd95", 4) == true) {
            return runtimeDirector?.invocationDispatch("-581afd95", 4, this, path) as String
        }

        if (path.isBlank()) {
            return path
        }
        if (!(path.endsWith(".tmp") && path.length > 4)) {
            return path
        }
        return path.substring(0, path.length - 4)
    }

    /**
     * A blank md5 skips the check. On mismatch the file is deleted, so the next confirm finds no
     * cached APK and downloads again; the result is false. Tracking sends isPass 1 for a pass and
     * 2 for a failure, and a pass also reports strategyId after installing.
     */
    private fun verifyAndInstall(path: String): Boolean {
        if (runtimeDirector?.isRedirect("-581afd95", 2) == true) {
            return runtimeDirector?.invocationDispatch("-581afd95", 2, this, path) as Boolean
        }

        if (md5.isNotBlank() && !UpgradeManager.checkFileMd5(path, md5)) {
            ActionType.INSTALL_FINISH.trackWithBody(TrackInstallFinish(
                    apk = packageUrl,
                    md5 = md5,
                    targetVersion = packageVersion,
                    isPass = 2
                )
            )
            AppUtils.deleteRecursively(File(path))
            Logger.debug("download 更新包校验失败，请重新下载")
            return false
        }
        ActionType.INSTALL_FINISH.trackWithBody(TrackInstallFinish(
                apk = packageUrl,
                md5 = md5,
                targetVersion = packageVersion,
                isPass = 1
            )
        )
        UpgradeManager.let {
            it.installApk(activity, path)
            it.reportStrategyData(activity, it.getStepDialog(), strategyId)
        }
        return true
    }

    /**
     * Tells PopupManager the window is gone, whichever path closed it.
     */
    override fun onDetachedFromWindow() {
        if (runtimeDirector?.isRedirect("-581afd95", 11) == true) {
            runtimeDirector?.invocationDispatch("-581afd95", 11, this, EmptyArgs.EMPTY)
            return
        }

        super.onDetachedFromWindow()
        PopupManager.onPopupDetached(this)
    }
}
