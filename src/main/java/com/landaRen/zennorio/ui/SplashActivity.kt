/*
 * Launch screen that gates app start-up on the user agreement. onCreate pulls client config first,
 * and only its callback posts initSdkLogin. initSdkLogin asks checkUserAgreement for a state: 5
 * initialises the combo SDK and account module and then calls initAfterUserAgreement, which opens
 * the main activity after a timed delay; any other state exits the process. Every method and
 * lambda first asks runtimeDirector whether to take over the call, and returns early when it does.
 */
package com.landaren.zennorio.ui

import app.util4.putString
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import app.abtest2.AbTestManager
import app.build.BuildConfig
import app.log.Logger
import app.notch.NotchAdaptActivity
import app.text.RuntimeConfigLoader
import app.ui2.SettingsKeys
import app.util.AppInitializer
import app.util.DeviceIdUtils
import app.util4.AppUtils
import app.util4.LanguageManager
import app.util4.AppUtils.getMainHandler
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.app.CloudApplication
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.interfaces.ComboCompact
import com.landaren.zennorio.main.MiHoYoCloudMainActivity
import com.landaren.zennorio.track.TrackHelper
import com.landaren.combo.MHYCombo
import com.landaren.gamecloud.torvinor.SdkLoginManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlinx.android.synthetic.main.activity_splash.*
import com.landaren.hotfix.runtime.patch.EmptyArgs
import service.registry.ServiceRegistry
import channel.ChannelUtils
import java.util.Locale

class SplashActivity : NotchAdaptActivity() {

    /**
     * Reached only from initSdkLogin after the agreement state is 5, and it ends by replacing this
     * screen with the main activity.
     */
    fun initAfterUserAgreement() {
        if (runtimeDirector?.isRedirect("72c4d7e1", 4) == true) {
            runtimeDirector?.invocationDispatch("72c4d7e1", 4, this, EmptyArgs.EMPTY); return
        }

        // If the activity is already finishing, start-up init and navigation are skipped entirely.
        if (isFinishing) return

        Logger.debug("SplashActivity call initAfterUserAgreement")

        app.abtest.AppInitializer.initAfterAgreement(application, false)

        // 设置cps信息给combo sdk
        var channel = ChannelUtils.getChannelInfo(this)?.getChannel() ?: "mihoyo"
        // The channel falls back to a fixed default name when the channel info or its channel is
        // null, and the same value is passed as both CPS arguments.
        MHYCombo.attributionModule()
            ?.setCpsInfo(channel, channel)

        // Milliseconds elapsed since CloudApplication recorded mTimeOfAttachBase.
        val startUpCost = System.currentTimeMillis() - CloudApplication.app.mTimeOfAttachBase
        Logger.debug("startUpCost : $startUpCost")

        // The delay pads the splash to about 2000 ms after that start mark, but never below 500
        // ms. For example, a cost of 1200 gives 800 ms, while a cost of 1800 gives 200, which is
        // raised to 500.
        getMainHandler().postDelayed({
            if (runtimeDirector?.isRedirect("79f7d45b",0) == true) {
                runtimeDirector?.invocationDispatch("79f7d45b",0, this, EmptyArgs.EMPTY); return@postDelayed
            }

            MiHoYoCloudMainActivity.start(this)
            // 禁止入场动画
            overridePendingTransition(0, 0)
            finish()
        }, (2000L - startUpCost).coerceAtLeast(500L))
    }

    fun initSdkLogin() {
        if (runtimeDirector?.isRedirect("72c4d7e1", 2) == true) {
            runtimeDirector?.invocationDispatch("72c4d7e1", 2, this, EmptyArgs.EMPTY); return
        }

        checkUserAgreement { state, msg ->
            if (runtimeDirector?.isRedirect("-59fd3820",0) == true) {
                runtimeDirector?.invocationDispatch("-59fd3820",0, this, state, msg); return@checkUserAgreement
            }

            // State 5 is treated as an accepted agreement, and the oversea branch of
            // checkUserAgreement always reports 5.
            if (state == 5) {
                Logger.debug("Call torviNor realInit")

                // onCreate turned this flag off, so the orientation listener is enabled only after
                // the agreement is accepted.
                mEnableCallOrientationEventListener = true
                enableOrientationEventListener()

                MHYCombo.init(
                    RuntimeConfigLoader
                        .runtimeConfig
                        .miHoYoSdkEnv,
                    "hk4e_cn",
                    if (BuildConfig.isOversea) LanguageManager.getLanguageCode(this).lowercase(Locale.getDefault())
                    else "zh-CN".lowercase(Locale.getDefault())
                )

                // The result arrives in AccountInitCallback, which sets
                // WalletDataCenter.regionCode on success.
                MHYCombo.accountModule()?.realInit(AccountInitCallback())

                // 记录首次运行标识
                val isFirstRun: Boolean = AppInitializer.getFirstRunFlag()
                // The first-run flag is read before the current version is written under this key
                // in the common table.
                SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_COMMON)
                    .putString("comm_app_first_run_dia_agree_new", AppInitializer.getVersion())

                // Device-id reporting is turned off before TrackHelper refreshes its device id,
                // and both steps come before initAfterUserAgreement.
                DeviceIdUtils.setReportEnabled(false)
                TrackHelper.updateDeviceId(this)
                initAfterUserAgreement()
            } else {
                // On a non-5 state the process exits after 300 ms.
                getMainHandler().postDelayed(
                    {
                        if (runtimeDirector?.isRedirect(
                                "3070546e",
                                0
                            ) == true
                        ) { runtimeDirector?.invocationDispatch("3070546e", 0, this, EmptyArgs.EMPTY); return@postDelayed }
                        // 不同意的情况
                        AppUtils.finishAndExitProcess(this)
                    },
                    300
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (runtimeDirector?.isRedirect(
                "72c4d7e1",
                0
            ) == true
        ) { runtimeDirector?.invocationDispatch("72c4d7e1", 0, this, savedInstanceState); return }
        super.onCreate(savedInstanceState)

        // The splash is marked as shown before the duplicate-launch check, so the mark is set even
        // when the activity closes at once.
        SettingsKeys.ENV.setSplashShown(true)

        // A launcher MAIN intent arriving on an activity that is not the task root means the app
        // is already running, so this copy closes without showing anything.
        if (!isTaskRoot) {
            // 从桌面图标重复启动时直接关闭
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action) {
                finish()
                return
            }
        }

        // The orientation listener stays disabled until initSdkLogin accepts the agreement.
        mEnableCallOrientationEventListener = false
        setContentView(R.layout.activity_splash)

        // All remaining start-up work waits for this client-config callback.
        Box.pullClientConfig(application, 5) {
            if (runtimeDirector?.isRedirect("-1e7a41d4",0) == true) {
                runtimeDirector?.invocationDispatch("-1e7a41d4",0, this, EmptyArgs.EMPTY); return@pullClientConfig
            }

            Logger.debug("SplashActivity onCreate: Box.pullClientConfig complete")
            Box.setEnabled(true)
            AbTestManager.refresh()
            SdkLoginManager.instance.onCreate(this)

            val comboCompact = ServiceRegistry.loadFirst(ComboCompact::class.java)
            comboCompact?.updateActivity(this)

            // Posting through the root view defers initSdkLogin to the UI thread's queue, after
            // this callback has returned.
            mSplashRootLayout.post {
                if (runtimeDirector?.isRedirect("-68f11847",0) == true) {
                    runtimeDirector?.invocationDispatch("-68f11847",0, this, EmptyArgs.EMPTY); return@post
                }

                initSdkLogin()
            }
        }
    }

    /**
     * Reports the agreement result through the callback. Oversea builds skip the dialog and report
     * 5 at once, while other builds delegate to SdkLoginManager, which calls the callback itself.
     */
    fun checkUserAgreement(callback: (state: Int, msg: String) -> Unit) {
        if (runtimeDirector?.isRedirect("72c4d7e1", 3) == true) {
            runtimeDirector?.invocationDispatch("72c4d7e1", 3, this, callback); return
        }

        // 海外服，登录前不需要显示用户协议。
        if (BuildConfig.isOversea) {
            Logger.debug("It's oversea , no need to show UserAgreement before login")
            callback.invoke(5, "oversea")
        } else {
            // 国内服，显示隐私协议
            SdkLoginManager.instance.callUserAgreement(this, callback)
        }
    }

    companion object Starter {
        var runtimeDirector: RuntimeDirector? = null

        fun start(context: Context) {
            if (runtimeDirector?.isRedirect("3a751de9", 0) == true) { runtimeDirector?.invocationDispatch("3a751de9", 0, this, context); return }
            context.startActivity(Intent(context, SplashActivity::class.java))
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (runtimeDirector?.isRedirect("72c4d7e1",1) == true) { runtimeDirector?.invocationDispatch("72c4d7e1",1, this, newConfig); return }
        super.onConfigurationChanged(newConfig)
    }

}
