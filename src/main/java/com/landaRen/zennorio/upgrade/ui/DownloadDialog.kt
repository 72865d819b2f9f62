/*
 * Shows an upgrade download in a dialog the user cannot cancel, and the same object is the
 * download listener, turning download events into one of four screen states. All view changes are
 * posted to the main handler, so they run on the UI thread whichever thread delivers the callback:
 * state changes go through StatusUpdateTask, and progress goes through a lambda. When the download
 * finishes, the dialog stores the APK path and calls installCallback right away. A false result
 * switches to the damaged-package state. Both the failed and damaged states offer a retry that
 * restarts the upgrade store's download.
 */
package com.landaren.zennorio.upgrade.ui

import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.downloader.DownloadListener
import app.language.LocaleManager
import app.log.Logger
import app.track2.TrackUtils.trackWithBody
import app.util4.AppUtils
import app.upgrade.UpgradeManager
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackDownloadFailed
import com.landaren.zennorio.track.TrackDownloadFinish
import com.landaren.zennorio.track.TrackDownloadStart

/**
 * installCallback defaults to returning true, so without a callback the damaged state is never
 * reached. updateType, targetVersion and apkUrl are only used in tracking events.
 */
class DownloadDialog(
    private val mActivity: AppCompatActivity,
    private val mInitStatus: Status,
    private val installCallback: (String) -> Boolean = { _ -> true },
    private val updateType: Int,
    private val targetVersion: String,
    private val apkUrl: String
) : Dialog(mActivity), DownloadListener {

    enum class Status {
        DOWNLOADING, FINISHED, FAILED, APK_DAMAGE
    }

    // Stays empty until onFinishDownload sets it. The install button in the FINISHED state reads
    // it later.
    private var apkPath: String = ""

    /**
     * 展示下载状态
     */
    private fun showStatus(status: Status) {
        // Posted tasks run in the order they are posted, so when two states are posted back to
        // back, the later one is what stays on screen.
        AppUtils.getMainHandler().post(StatusUpdateTask(this, status))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_apk_download)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setWindowAnimations(R.style.NoAnimationDialog)
        setCancelable(false)
        // The layout is set above, before this call, because the posted task looks up views from
        // dialog_apk_download when it runs.
        showStatus(mInitStatus)
    }

    override fun onStartDownload() {
        ActionType.DOWNLOAD_START.trackWithBody(TrackDownloadStart(targetVersion, apkUrl)
        )
        Logger.debug("download onStartDownload")
    }

    override fun onProgress(progress: Int) {
        Logger.debug("onProgress $progress")
        // The same progress value is formatted into the description text and set on the bar.
        AppUtils.getMainHandler().post {
            findViewById<TextView>(R.id.mDescription)!!.setText(
                LocaleManager.format(
                    "upgrade_download_progress",
                    progress
                )
            )
            findViewById<ProgressBar>(R.id.mProgressOfDownload)!!.progress = progress
        }
    }

    override fun onFinishDownload(url: String, path: String) {
        ActionType.DOWNLOAD_FINISH.trackWithBody(TrackDownloadFinish(targetVersion, apkUrl)
        )
        Logger.debug("onFinishDownload $path")
        apkPath = path
        showStatus(Status.FINISHED)
        // Installation is tried as soon as the download finishes. On false, APK_DAMAGE is posted
        // after FINISHED, so the damage screen replaces the finished one.
        if (!installCallback.invoke(path)) {
            showStatus(Status.APK_DAMAGE)
        }
    }

    override fun onFailDownload(url: String, errorInfo: String, isIo: Boolean) {
        // The tracked reason is 1 for an I/O failure and 2 for any other failure.
        ActionType.UPDATE_FAILED.trackWithBody(TrackDownloadFailed(
                updateType = updateType,
                targetVersion = targetVersion,
                reason = if (isIo) 1 else 2
            )
        )
        Logger.debug("download onFail , msg $errorInfo")
        showStatus(Status.FAILED)
    }

    // Each task carries one status and redraws the icon, the description, the bar visibility and
    // the confirm button for it. Every state that shows the button sets a new click listener, so a
    // tap always acts on the state currently shown.
    private class StatusUpdateTask(private val dialog: DownloadDialog, private val status: Status) :
        Runnable {
        override fun run() {
            when (status) {
                Status.DOWNLOADING -> {
                    dialog.findViewById<ImageView>(R.id.mIconOfStatus)!!
                        .setImageResource(R.drawable.icon_download_downloading)
                    dialog.findViewById<TextView>(R.id.mDescription)!!.setText(
                        LocaleManager.getText(
                            "upgrade_download_start_download"
                        )
                    )

                    // The bar is reset to 0 and the button is hidden, so after a retry the bar
                    // starts empty instead of keeping the old progress.
                    dialog.findViewById<ProgressBar>(R.id.mProgressOfDownload)!!.progress = 0
                    AppUtils.show(dialog.findViewById<ProgressBar>(R.id.mProgressOfDownload)!!)
                    AppUtils.setGone(dialog.findViewById<TextView>(R.id.mBtnConfirm)!!)
                }
                Status.FINISHED -> {
                    dialog.findViewById<ImageView>(R.id.mIconOfStatus)!!
                        .setImageResource(R.drawable.icon_download_finished)
                    dialog.findViewById<TextView>(R.id.mDescription)!!
                        .setText(LocaleManager.getText("upgrade_download_finished"))
                    AppUtils.setGone(dialog.findViewById<ProgressBar>(R.id.mProgressOfDownload)!!)
                    AppUtils.show(dialog.findViewById<TextView>(R.id.mBtnConfirm)!!)
                    dialog.findViewById<TextView>(R.id.mBtnConfirm)!!
                        .setText(LocaleManager.getText("upgrade_download_start_install"))
                    // Retries installation with the stored path, using the same damage check as
                    // onFinishDownload.
                    AppUtils.setSafeClickListener(dialog.findViewById<TextView>(R.id.mBtnConfirm)!!) {
                        if (!dialog.installCallback.invoke(dialog.apkPath)) {
                            dialog.showStatus(Status.APK_DAMAGE)
                        }
                    }
                }
                Status.FAILED -> {
                    dialog.findViewById<ImageView>(R.id.mIconOfStatus)!!
                        .setImageResource(R.drawable.icon_download_failure)
                    dialog.findViewById<TextView>(R.id.mDescription)!!
                        .setText(LocaleManager.getText("upgrade_download_network_error"))
                    AppUtils.setGone(dialog.findViewById<ProgressBar>(R.id.mProgressOfDownload)!!)
                    AppUtils.show(dialog.findViewById<TextView>(R.id.mBtnConfirm)!!)
                    dialog.findViewById<TextView>(R.id.mBtnConfirm)!!
                        .setText(LocaleManager.getText("retry"))
                    AppUtils.setSafeClickListener(dialog.findViewById<TextView>(R.id.mBtnConfirm)!!) {
                        // The downloading screen is shown right after restart, without waiting for
                        // onStartDownload.
                        UpgradeManager.getStore().restart()
                        dialog.showStatus(Status.DOWNLOADING)
                    }
                }
                // Unlike FINISHED, the retry here downloads the file again instead of retrying
                // installation on the damaged file.
                Status.APK_DAMAGE -> {
                    dialog.findViewById<ImageView>(R.id.mIconOfStatus)!!
                        .setImageResource(R.drawable.icon_download_failure)
                    dialog.findViewById<TextView>(R.id.mDescription)!!
                        .setText(LocaleManager.getText("upgrade_dialog_tips3"))
                    AppUtils.setGone(dialog.findViewById<ProgressBar>(R.id.mProgressOfDownload)!!)
                    AppUtils.show(dialog.findViewById<TextView>(R.id.mBtnConfirm)!!)
                    dialog.findViewById<TextView>(R.id.mBtnConfirm)!!
                        .setText(LocaleManager.getText("retry"))
                    AppUtils.setSafeClickListener(dialog.findViewById<TextView>(R.id.mBtnConfirm)!!) {
                        UpgradeManager.getStore().restart()
                        dialog.showStatus(Status.DOWNLOADING)
                    }
                }
            }
        }
    }

}
