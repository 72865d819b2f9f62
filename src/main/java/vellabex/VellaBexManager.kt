/*
 * Singleton that drives two patch paths for the cloud game SDK: a Selronex host that initSdk sets
 * up and loadPatch applies, and a PatchManager that fetchPatch creates on demand and that the
 * dialog helpers query. initSdk must run before loadPatch, because loadPatch checks the
 * initialized flag. The dialog methods return false or null, or do nothing, until a PatchManager
 * is stored. PatchFetchCallback hands fetched files to the player plugin's current SDK holder.
 * Fetch, install, uninstall and Selronex events are reported to H5LogReporter.
 */
package vellabex

import android.content.Context
import app.build.BuildConfig
import channel.ChannelUtils
import app.ui2.SettingsKeys as EnvConfig
import app.h5log.H5LogReporter
import app.log.Logger
import app.text.RuntimeConfigLoader
import app.util.AppInitializer
import app.util.DeviceIdUtils
import app.util4.AppUtils
import app.util4.DeviceInfo4
import app.patch.PatchDialogConfig
import callback.SdkResultCallback
import com.landaren.zennorio.cn.patch.bean.PatchData
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.manager.SelronexStep
import com.landaren.zennorio.interfaces.player.IPlayerService
import com.landaren.hotfix.runtime.event.SelronexEvent
import cloudsdk.patch.PatchInstaller
import cloudsdk.patch.PatchManager
import selronex.core.Config
import selronex.core.Selronex
import selronex.host.PatchHostConfig
import event.PatchObserver
import service.registry.ServiceRegistry
import java.io.File

/**
 * 管理云游戏SDK热更新功能
 */
class VellaBexManager private constructor() {
    
    /**
     * 是否已初始化Elekto SDK
     */
    var initialized = false
    /**
     * Null until fetchPatch builds it; canShowPatchAlert, getDialogConfig and notifyDialogShown
     * reach it only through safe calls.
     */
    private var patchManager: PatchManager? = null

    /**
     * 获取单例实例
     */
    companion object {
        /**
         * Fixed app id given to PatchHostConfig in initSdk and included in its INIT log message.
         */
        private const val SELRONEX_APP_ID = 1953439974

        /**
         * Taken from ManagerHolder when the companion is initialized, so every getInstance call
         * returns the same object.
         */
        private val instance = ManagerHolder.manager
        
        fun getInstance(): VellaBexManager {
            return instance
        }
    }
    
    /**
     * 单例持有者
     */
    object ManagerHolder {
        val manager = VellaBexManager()
    }

    /**
     * 检查是否可以显示补丁提示
     */
    fun canShowPatchAlert(): Boolean {
        // Comparing with true turns a missing patchManager into false rather than null.
        return patchManager?.shouldShowDialog() == true
    }

    /**
     * 拉取云游戏SDK补丁
     */
    fun fetchPatch(context: Context) {
        if ("obrevo" != "examplecorp") {
            Logger.debug("SelronexManager $this : fetchCloudSdkPatch cloudProvider is not examplecorp, stop fetchCloudSdkPatch")
            return
        }
        // Continues only when a player service implementation is registered and its plugin reports
        // as installed; otherwise nothing is fetched.
        ServiceRegistry.loadFirst(IPlayerService::class.java)?.let { playerService ->
            if (!playerService.isPluginInstalled()) return
            
            // Reads the channel from the channel info extras and falls back to a fixed default
            // when any link in the chain is null.
            var selronexChannel = ChannelUtils.getChannelInfo(context)?.getExtraInfo()?.get("selronex_channel")
            if (selronexChannel == null) {
                selronexChannel = "examplecorp"
            }

            // Built once and then reused, so env, id, channel, device id and version all come from
            // the first call that gets this far.
            if (patchManager == null) {
                // An env setting of 0 selects "dev"; any other value selects "release".
                val env = if (EnvConfig.ENV.getEnv() == 0) "dev" else "release"

                val appId = RuntimeConfigLoader.getRuntimeConfig().appEnv
                    .cloudSdkPatchUpgrade.appId
                // A null or empty appId becomes "0", so id is 0; "1024" gives 1024, while a
                // non-numeric value makes toInt throw NumberFormatException.
                val id: Int =
                    (if (appId.isNullOrEmpty()) {
                        "0"
                    } else {
                        RuntimeConfigLoader.getRuntimeConfig().appEnv
                            .cloudSdkPatchUpgrade.appId
                    }).toInt()

                // When the default_pts build flag is set, the channel is "pts" whatever the
                // channel extras say.
                val sdkChannel = if (BuildConfig.default_pts) "pts" else selronexChannel
                patchManager = PatchManager(
                    context,
                    env, id, sdkChannel,
                    DeviceIdUtils.getDeviceId(context), AppInitializer.getVersion()
                )
            }
            Logger.debug("SelronexManager $this : fetch patch begin")
            // The callback carries the context and the player service, so a downloaded patch can
            // be applied through the plugin's SDK holder.
            patchManager?.fetchPatch(PatchFetchCallback(context, playerService))

        }
    }

    /**
     * 获取弹窗配置
     */
    fun getDialogConfig(): PatchDialogConfig? {
        return patchManager?.getDialogRecord()
    }

    /**
     * 初始化Elekto SDK
     */
    fun initSdk(context: Context) {
        // Same channel lookup as fetchPatch, with the elvis default applied in one step.
        val channel = ChannelUtils.getChannelInfo(context)?.getExtraInfo()?.get("selronex_channel") ?: "examplecorp"

        // Logged before initialization, so isInit shows the flag as it was before this call, which
        // is false on the first call.
        H5LogReporter.getInstance().reportSelronex(LinkedHashMap(),
            SelronexStep.INIT,
            "env is release,appid is $SELRONEX_APP_ID,channel is $channel , isInit is $initialized"
        )

        // Unlike fetchPatch, this always uses "release" and the fixed app id, with the device id
        // from DeviceInfo4 and the version from AppUtils.
        val patchHostConfig: PatchHostConfig =
            PatchHostConfig(
                context,
                "release",
                SELRONEX_APP_ID,
                channel,
                DeviceInfo4.getDeviceId(context),
                AppUtils.getVersionName(context)
            )

        // Registers SelronexEventReporter so that SDK events are forwarded to the H5 log.
        val config = Config.Builder(context).setPatchHost(patchHostConfig)
            .addObserver(SelronexEventReporter).build()

        Selronex.instance().init(config)
        // Set only after init returns; loadPatch relies on it.
        initialized = true
    }

    /**
     * 加载补丁
     */
    fun loadPatch() {
        // If initSdk has not run, this method does nothing and reports nothing.
        if (initialized) {
            // The install result arrives in the lambda; it is logged locally and reported through
            // its toString.
            Selronex.instance().delegateInstallPatch {
                Logger.debug("补丁安装结果：$it")
                H5LogReporter.getInstance()
                    .reportSelronex(LinkedHashMap(), SelronexStep.INSTALL_PATCH_RESULT, it.toString())
            }
        }
    }

    /**
     * 保存当前SDK版本
     */
    fun saveSdkVersion(context: Context, currentSdkVersion: String) {
        // A static PatchManager call, so it works even before fetchPatch has created an instance.
        PatchManager.saveSdkVersion(context, currentSdkVersion)
    }


    /**
     * 补丁获取回调
     */
    class PatchFetchCallback(
        private val context: Context,
        private val service: IPlayerService
    ) : PatchInstaller {
        /**
         * Reports the fetch, then passes the patch version, the patch work directory and the
         * downloaded file path to the holder's updateSdk, and forwards the holder's result code to
         * callback. If no holder is available, callback is never called.
         */
        override fun install(file: File, data: PatchData, callback: (Int) -> Unit) {
            Logger.debug("fetch patch $data")

            val map = mutableMapOf<String, Any>("step" to "fetchPatch", "info" to "$data")
            H5LogReporter.getInstance().reportMhyPatch(map)

            Logger.debug("onFetchFile: workPath = ${CloudConfig.getPatchDir(context.applicationContext).absolutePath}, updateFile = ${file.absolutePath}")
            service.obtainCurrentSdkHolder()?.let { holder ->
                val workPath: String = CloudConfig.getPatchDir(context.applicationContext).absolutePath
                val updateFile: String = file.absolutePath
                holder.updateSdk(data.patchVersion, workPath, updateFile, SdkResultCallback {
                    callback(it)
                })
            }
        }

        /**
         * Rolls the SDK back in the same work directory; as with install, callback runs only
         * through the holder's result.
         */
        override fun uninstall(callback: (Int) -> Unit) {
            Logger.debug("should uninstall the patch")
            val map = mutableMapOf<String, Any>("step" to "callUninstallExamplecorpPatch")
            H5LogReporter.getInstance().reportMhyPatch(map)
            service.obtainCurrentSdkHolder()?.let { holder ->
                val workPath: String = CloudConfig.getPatchDir(context.applicationContext).absolutePath
                holder.rollbackSdk(workPath, SdkResultCallback {
                    callback(it)
                })
            }
        }
    }

    /**
     * Elekto事件观察者
     */
    object SelronexEventReporter : PatchObserver {
        /**
         * Logs each Selronex event with its optional detail and reports it with the REPORTER step;
         * a null detail appears as "null" in the text.
         */
        override fun onEvent(event: SelronexEvent, detail: String?) {
            Logger.debug("selronex reporter :$event , $detail")
            H5LogReporter.getInstance().reportSelronex(LinkedHashMap(),
                SelronexStep.REPORTER,
                "event is $event,detail is $detail"
            )
        }
    }

    /**
     * 记录弹窗展示
     */
    fun notifyDialogShown() {
        // Does nothing until fetchPatch has created patchManager.
        patchManager?.recordDialogShown()
    }
}
