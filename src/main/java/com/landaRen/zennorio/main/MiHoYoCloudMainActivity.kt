/*
 * Runs the home screen: creation adds a home page view to the content frame and keeps a weak
 * static reference so the companion helpers can restart or refresh the screen, and it may attach a
 * temporary GL surface view to probe GPU info. Each resume handles a pending game dispatch and
 * sets up the bridge and combo layers again. It also restores status bar styling and loads
 * patches, and each start checks the wolf service and retries orders. Stored dispatch data
 * launches a game only within one minute of its timestamp, otherwise it is dropped with a dialog.
 * Back must be pressed twice within two seconds to end the task and process.
 */
package com.landaren.zennorio.main

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.app.SdkReconstructActivity
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.interfaces.ComboCompact
import com.landaren.zennorio.interfaces.IPatchService
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.main.page.MainGameHomePage
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.zennorio.track.TrackPlayerRecharge
import com.landaren.combo.MHYCombo
import com.landaren.combo.bridge.TransferBridgeFactory

import app.h5log.LoginManager2
import app.h5log.WalletDataCenter
import app.build.BuildConfig
import app.dialog2.MessageRemarkDialog
import zennorio.launch.ZennoRioConfig
import app.language.LocaleManager
import app.log.Logger
import io.reactivex.Observable
import app.popup.PopupManager
import app.badnetwork.EnqueueTaskHelper
import router.NativePageRouter
import app.text.RuntimeConfigLoader
import app.holder.SdkHolder
import service.registry.ServiceRegistry
import app.ui2.SettingsKeys
import app.util4.DeviceInfo2
import app.util4.ForegroundTracker
import app.util4.GpuInfo
import app.util4.LanguageManager
import app.util4.StatusBarUtil
import app.util4.AppUtils
import app.util4.AppUtils.isDebugPanelEnabled
import app.util4.AppUtils.getMainHandler
import app.util4.AppUtils.showToast
import wolf.WolfServiceManager
import wolf.isWolfServiceEnabled

import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.system.exitProcess

/**
 * 游戏主页面
 */
class MiHoYoCloudMainActivity : SdkReconstructActivity() {

    /**
     * Created in initView and nullable, so lifecycle calls that reach it before creation simply
     * skip it.
     */
    var homePage: MainGameHomePage? = null
    /**
     * Time of the last back press that showed the exit toast, where 0 means no press has been
     * recorded.
     */
    private var lastBackPressTime: Long = 0L
    /**
     * Non-null only while a GPU probe surface is attached, because the probe callback clears it
     * and pause and resume then stop forwarding to it.
     */
    private var glSurfaceView: GLSurfaceView? = null

    companion object {
        const val RESTART_MAIN_KEY = "restart_main_key"
        const val CLICK_ENQUEUE_NOTIFICATION = "click_enqueue_notification"

        /**
         * Weak, so the static companion does not keep a destroyed activity alive, and restart and
         * refreshActivity do nothing once it is cleared.
         */
        var activityRef: WeakReference<MiHoYoCloudMainActivity>? = null

        /**
         * 启动主页面
         *
         * @param context
         * @param isRestartApp 是否重启app
         */
        fun start(context: Context, isRestartApp: Boolean = false) {
            val intent = Intent(context, MiHoYoCloudMainActivity::class.java)
            // A context that is not an activity, such as the application, has no task to join, so
            // NEW_TASK is needed; CLEAR_TASK also empties the target task first.
            if (context !is AppCompatActivity) {
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
            }
            if (isRestartApp) {
                intent.putExtra(RESTART_MAIN_KEY, true)
            }
            context.startActivity(intent)
        }

        /**
         * 清空当前页面并重启
         */
        fun restart() {
            PopupManager.reset()
            // Popups are reset even when no live activity exists, and the old instance is finished
            // before the fresh one starts with the restart extra.
            activityRef?.get()?.apply {
                val intent = Intent(this, MiHoYoCloudMainActivity::class.java)
                intent.putExtra(RESTART_MAIN_KEY, true)
                finish()
                startActivity(intent)
            }
        }

        /**
         * 刷新主页面
         */
        fun refreshActivity() {
            activityRef?.get()?.refreshHomeData()
        }
    }

    /**
     * 游戏调度
     */
    private fun enterGameIfNeeded() {
        Logger.debug("enterGameIfNeeded begin")
        // With no stored dispatch message the method does nothing.
        if (!TextUtils.isEmpty(ZennoRioConfig.getWlDispatchMsg())) {
            val currentTimeMillis = System.currentTimeMillis()
            // Example: a timestamp of 10:00:00.000 and a current time of 10:01:00.001 give 60001
            // ms, which is more than 60000, so the dialog shows; exactly 60000 ms still launches.
            if (currentTimeMillis - ZennoRioConfig.getDispatchTimestamp() > 60 * 1000) {
                // 超过一分钟，重置调度信息，弹窗提示
                val warningDialog = MessageRemarkDialog(this)
                warningDialog.title = LocaleManager.getText("comm_dialog_title_tip")
                warningDialog.message = LocaleManager.getText("zennorio_too_long_time")
                warningDialog.confirmText = LocaleManager.getText("ok")
                warningDialog.setCancelable(false)

                warningDialog.show()
                // Cleared right after the dialog is shown, so the next resume does not show it
                // again.
                ZennoRioConfig.resetDispatchInfo()
            } else {
                Logger.debug("enterGameIfNeeded: call startGame")
                // The stored info is cleared only when the launcher calls back, so a resume before
                // that sees the same message again.
                Launcher.launchMainActivity(
                    context = this,
                    sdkMsg = ZennoRioConfig.getWlDispatchMsg(),
                    transNo = ZennoRioConfig.getTransNo(),
                    costMethod = ZennoRioConfig.getDispatchCode()
                ) {
                    // 回调后清除调度信息
                    ZennoRioConfig.resetDispatchInfo()
                }
            }
        }
    }


    /**
     * Fetches the background only when the debug panel check passes for this context; the default
     * 0 sizes are passed on unchanged.
     */
    fun notifyHomePage(maxWidth: Int = 0, maxHeight: Int = 0) {
        if (isDebugPanelEnabled(this)) {
            homePage?.fetchMainPageBackground(maxWidth, maxHeight)
        }
    }

    private fun subscribeRomSpaceReport() {
        // The storage query runs inside fromCallable on whatever schedulers applySchedulers
        // applies, and its result is written to WalletDataCenter.deadline.
        AppUtils.applySchedulers(Observable.fromCallable {
            Logger.debug("getRomSpaceRemaining")
            WalletDataCenter.deadline = DeviceInfo2.getSpaceBytes(
                AppUtils.getApplication(), true, true
            )
        }).subscribe()
    }

    /**
     * 初始化view
     */
    private fun initView() {
        Logger.debug("initView")
        subscribeRomSpaceReport()

        homePage = MainGameHomePage(this)
        // The !! makes a layout without this frame fail here at once, instead of the home page
        // silently not being shown.
        findViewById<FrameLayout>(R.id.mHomeAcContent)!!.addView(homePage)

        // GPU相关信息获取
        if (!GpuInfo.ready) {
            // The probe view is built only while GpuInfo is not yet ready.
            val glsView = GLSurfaceView(this)
            GpuInfo.initGlSurfaceView(findViewById(R.id.mHomeAcContent), glsView) {
                // runOnUiThread keeps the view removal on the main thread, whichever thread the
                // probe callback runs on.
                runOnUiThread {
                    var content = findViewById<FrameLayout>(R.id.mHomeAcContent)
                    content?.removeView(glsView)
                    glSurfaceView = null
                    Logger.debug("initGpuInfo callback")
                }
            }
            glSurfaceView = glsView
        }
    }

    private fun refreshHomeData() {
        homePage?.updateLoginState(LoginManager2.isLoggedIn())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 is handled: popups are switched back on for any result, and payment
        // starts only for result code 10 when the charge function is not shielded.
        if (requestCode == 1) {
            PopupManager.postSwitch(true)
            if (resultCode == 10) {
                Logger.debug("MainActivity finish with payFull request")
                // 判断功能屏蔽逻辑
                if (!CloudConfig.isFunctionShielded(
                        this,
                        "cg.key_function_charge"
                    )
                ) {
                    // When no PayService is registered, loadFirst yields null and nothing happens.
                    ServiceRegistry.loadFirst(PayService::class.java)?.pay(
                        this,
                        source = TrackPlayerRecharge.Source.TimeOutTickDialogButton
                    )
                }
            }
        }
    }

    override fun onBackPressed() {
        // Example: a press at 5000 ms shows the toast, a press at 6500 ms (1500 ms later) exits,
        // and a press at 7100 ms instead (2100 ms later) shows the toast again and resets the
        // time.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            finishAndRemoveTask()
            // The process is killed 300 ms after the task removal is requested, not at the same
            // moment.
            getMainHandler().postDelayed({
                exitProcess(0)
            }, 300)
        } else {
            showToast(LocaleManager.getText("exit_app_tip"))
            lastBackPressTime = System.currentTimeMillis()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_cloud_main)
        // Set before initView, so restart and refreshActivity can reach this instance from then
        // on.
        activityRef = WeakReference(this)
        initView()
        ServiceRegistry.loadFirst(IPatchService::class.java)?.fetchCloudSdkPatch(this)
        // The app has started: from here on the routers open a linked page themselves.
        SettingsKeys.ENV.debugEnabled = true
        // A one-shot link: the page opens, then the flag and URL are cleared so later creations do
        // not open it again.
        if (SettingsKeys.ENV.netstatEnabled) {
            NativePageRouter.openNativePage(
                this, SettingsKeys.ENV.customUrl
            )
            SettingsKeys.ENV.netstatEnabled = false
            SettingsKeys.ENV.customUrl = null
        }
        Logger.debug("MiHoYoCloudMainActivity onCreate")
    }

    override fun onDestroy() {
        // The home page is torn down before the activity's own teardown.
        homePage?.onDestroy()
        super.onDestroy()
        Logger.debug("onDestroy")
        // Clears global foreground listeners and the queued-task subscription, which would
        // otherwise outlive this screen.
        ForegroundTracker.getInstance().clearListeners()
        EnqueueTaskHelper.enqueueDisposable?.dispose()
        // The cache is cancelled only when SdkHolder reports a helper.
        if (SdkHolder.hasHelper) {
            SdkHolder.cache?.cancel()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // A GLSurfaceView has to be told about pause and resume, so both are forwarded while the
        // probe is attached.
        glSurfaceView?.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // testMode is reset on every resume.
        SettingsKeys.ENV.testMode = false

        Logger.debug("MiHoYoCloudMainActivity onResume")

        // Called on each resume, so dispatch data stored while the screen was in the background is
        // handled on return.
        enterGameIfNeeded()

        // ITransferBridge init
        TransferBridgeFactory.loadITransferBridge().init(this)

        // Oversea builds pass the stored language code in lower case, and other builds pass
        // "zh-CN" lowercased to "zh-cn".
        MHYCombo.init(
            RuntimeConfigLoader.instance.get().miHoYoSdkEnv,
            "hk4e_cn",
            if (BuildConfig.isOversea) LanguageManager.getSpLanguageCode()
                .lowercase(Locale.getDefault())
            else "zh-CN".lowercase(Locale.getDefault())
        )
        // Gives the combo compat service the current activity on each resume.
        ServiceRegistry.loadFirst(ComboCompact::class.java)?.updateActivity(this)

        StatusBarUtil.setTranslucentActivity(this)
        StatusBarUtil.setStatusBarLayout(window, false)

        homePage?.onResume()

        // onCreate fetches the patch, and each resume loads it.
        ServiceRegistry.loadFirst(IPatchService::class.java)?.load()

        glSurfaceView?.onResume()
    }

    override fun onStart() {
        super.onStart()
        // With the block_wolf build flag, onStart returns here and retryOrder is skipped too.
        if (BuildConfig.block_wolf) return

        if (isWolfServiceEnabled() || WolfServiceManager.needsRalbeTo(this)) {
            // Posting to the frame's message queue shows the wolf dialog after the current start
            // work has finished.
            findViewById<FrameLayout>(R.id.mHomeAcContent)?.post {
                WolfServiceManager.showRalbeTo(
                    changeModelWhenReload = true, context = this
                )
            }
        }

        // Retries orders on every start that the block flag does not end early.
        ServiceRegistry.loadFirst(ComboCompact::class.java)?.retryOrder()
    }

    override fun onLogout() {
    }
}
