/*
 * Runs one cycle of pulling a patch decision from the server, downloading the file, handing it to
 * a PatchInstaller to install or uninstall, and reporting each step to the server and to tracking.
 * fetchPatch first settles any result left in preferences by an earlier session
 * (checkInstalledPatchReport), then requests patch data; PatchFetchCallback stores the strategy id
 * in patchState and queues a PatchDownloadTask on a single-thread executor, which applies
 * shouldInstallPatch and the in-memory black list before downloading and installing. fetchingFile
 * blocks overlapping fetches and is cleared where the flow finishes or gives up. The dialog
 * methods share dialogRecord: shouldShowDialog builds or reuses it, recordDialogShown counts
 * displays, and getDialogRecord refreshes its text from patchData.
 */
package cloudsdk.patch

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import app.patch3.PatchApi
import network.RetrofitClient as ServiceLocator
import com.landaren.zennorio.cn.patch.bean.PatchData
import com.landaren.zennorio.cn.patch.bean.ReportPatchStrategyData
import com.landaren.zennorio.interfaces.patch.ExecutingCloudSdkPatchDialogPeriodType
import com.landaren.zennorio.interfaces.patch.ExecutingCloudSdkPatchDialogUpdateType
import com.landaren.zennorio.bean.BaseBean
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackPlayerPatchDownloadEnd
import com.landaren.zennorio.track.TrackPlayerPatchDownloadStart
import com.landaren.zennorio.track.TrackPlayerPatchInstallEnd
import com.landaren.zennorio.track.TrackPlayerPatchInstallStart
import app.patch.PatchDialogConfig
import patch.PatchDownloader
import app.log.Logger
import io.reactivex.functions.Consumer as ResultConsumer
import app.track2.TrackUtils
import app.util4.AppUtils
import app.util4.Md5Hasher
import com.landaRen.support.utils.PreferenceTools as SpHelper
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 补丁管理器类
 */
class PatchManager {

    /**
     * Used for preference reads and writes, and as the source of the default cache directory.
     */
    private val context: Context

    // 云游 appId
    private val appId: Int

    // 渠道参数
    private val channel: String

    // 设备id
    private val deviceId: String

    // 当前客户端版本
    private val currentVersion: String?

    private val executor: ExecutorService

    /**
     * Strategy id of the most recently fetched patch; the fetch callback writes it and the
     * executor task and installer callbacks read it for every report and saved record, so it is
     * volatile for cross-thread visibility.
     */
    @Volatile
    private var patchState = 0

    // 下载补丁包的目录
    private val cacheDir: File

    /**
     * True from fetchPatch until the request, download, install or uninstall path ends; while
     * true, further fetchPatch calls return at once.
     */
    @Volatile
    private var fetchingFile = false
    /**
     * Patch treated as currently loaded: set after a successful install or uninstall, or refreshed
     * by a fetched patch with the same strategy id; shouldInstallPatch, checkInstalledPatchReport
     * and the dialog logic all read it.
     */
    private var patchData: PatchData? = null

    /**
     * 补丁重试次数
     */
    private var retryLimit = MAX_RETRY_TIMES

    /**
     * 黑名单字符串
     */
    private var blackList: String = ""
    /**
     * Download failure counts per version, keyed "download_failure_times_<version>" with the count
     * kept as a string; like blackList, it lives only in memory for this instance.
     */
    private val downloadFailures = HashMap<String, String>()

    // 记录当次打开游戏，弹窗是否弹出
    private var dialogRecord: PatchDialogConfig? = null

    /**
     * 构造对象
     *
     * @param context 上下文
     * @param env 网络环境
     * @param appId 云游appId
     * @param channel 渠道
     * @param deviceId 设备id
     * @param currentVersion 当前客户端版本
     * @param patchCacheDir 补丁文件缓存路径
     */
    constructor(
        context: Context,
        env: String?,
        appId: Int,
        channel: String,
        deviceId: String,
        currentVersion: String?,
        patchCacheDir: File
    ) {
        this.context = context
        // One worker thread, so queued download tasks run one at a time in submission order.
        this.executor = Executors.newSingleThreadExecutor()
        this.appId = appId
        this.channel = channel
        this.deviceId = deviceId
        this.currentVersion = currentVersion

        // Downloaded patch files are written under this directory.
        this.cacheDir = patchCacheDir

        // 检查当前版本相关信息是否填写正确
        checkCurrentVersion()
    }

    /**
     * Same as the first constructor, but files go to the app's cache directory.
     */
    constructor(
        context: Context,
        env: String?,
        appId: Int,
        channel: String,
        deviceId: String,
        currentVersion: String?
    ) {
        this.context = context
        this.executor = Executors.newSingleThreadExecutor()
        this.appId = appId
        this.channel = channel
        this.deviceId = deviceId
        this.currentVersion = currentVersion
        // checkCurrentVersion below throws when currentVersion is null, so neither constructor
        // produces an instance without a version.
        this.cacheDir = context.cacheDir

        // 检查当前版本相关信息是否填写正确
        checkCurrentVersion()
    }

    /**
     * 判断是否是调用安装或者重新安装，重新安装以客户端版本号为准
     * 
     * @param patchVersion 补丁版本
     * @return true：需要走安装流程 false：不走
     */
    fun shouldInstallPatch(patchVersion: String, action: Int): Boolean {
        // An empty version never triggers work. For action 1 (install), both the stored SDK
        // version and the loaded patch version must differ from patchVersion; for any other action
        // (uninstall), the stored SDK version must equal patchVersion while the loaded patch
        // differs. Example: stored "1.0", nothing loaded, server "1.1", action 1 gives true; once
        // patchData holds "1.1" it gives false.
        return if (patchVersion.isNotEmpty()) {
            // This is the value written by saveSdkVersion, i.e. what the caller reports as the SDK
            // now running.
            val currentSDKVersion = SpHelper.getString(context, SP_NAME, SDK_VERSION_KEY)
            val currentInstalledPatchVersion = patchData?.patchVersion ?: ""
            Logger.debug("currentSDKVersion = $currentSDKVersion, currentInstalledPatchVersion = $currentInstalledPatchVersion, patchVersion = $patchVersion")
            // Comparing against the loaded patchData too stops a second run for a version this
            // instance already installed or uninstalled.
            if (action == 1) (currentSDKVersion != patchVersion && currentInstalledPatchVersion != patchVersion) // 安装操作
            else ((currentSDKVersion == patchVersion) && currentInstalledPatchVersion != patchVersion) // 卸载操作
        } else {
            false
        }
    }

    /**
     * 检查是否应该显示弹窗
     * @return true：显示 flase：不显示
     */
    fun shouldShowDialog(): Boolean {
        //当前补丁数据不为空
        if (patchData != null) {
            //补丁更新方式
            val patchDialogUpdateType = patchData!!.updateType
            //1.无需弹窗
            if (patchDialogUpdateType == ExecutingCloudSdkPatchDialogUpdateType.SILENT.value) return false

            //dialogRecord为空，或者数据改变则重置
            if (dialogRecord != null) {
                // The old record is reused only when strategy id, total count, period type and
                // period days all match; any change falls through and rebuilds it with fresh
                // counters.
                val patchDialogStrategyId = patchData!!.patchStrategyId
                if (patchDialogStrategyId == dialogRecord!!.patchStrategyId) {
                    val patchDialogTotalNum = patchData!!.dialogNum
                    if (patchDialogTotalNum == dialogRecord!!.totalNumPeriod) {
                        val patchDialogDayType = patchData!!.dialogPeriodType
                        if (patchDialogDayType == dialogRecord!!.periodType) {
                            //弹窗总天数
                            val patchDialogDay = patchData!!.dialogPeriod
                            if (patchDialogDay == dialogRecord!!.periodDay) {

                                // 判断当前是否可以弹出弹窗
                                //总弹窗次数
                                return if (dialogRecord!!.totalNumPeriod == 0) {
                                    // A total count of 0 places no cap, so the dialog may show
                                    // every time.
                                    true
                                } else {
                                    //period
                                    //判断这次是否有弹窗机会
                                    if (dialogRecord!!.periodType == ExecutingCloudSdkPatchDialogPeriodType.PERIOD.ordinal) {
                                        //相差毫秒数 / 1000 得到相差秒数，大于周期秒数直接允许弹窗
                                        val showPeriodDialog =
                                            (System.currentTimeMillis() - dialogRecord!!.periodDialogFirstAlert) / 1000 > dialogRecord!!.periodDay * 24 * 60 * 60
                                        // With period days 3 the limit is 259200 seconds; if the
                                        // first display was 4 days ago, the count is reset and the
                                        // dialog shows. Until recordDialogShown sets
                                        // periodDialogFirstAlert it is 0, so time counts from the
                                        // epoch and this test passes.
                                        if (showPeriodDialog) {
                                            dialogRecord!!.patchDialogNum = 0
                                            return true
                                        }
                                    }
                                    //判断当前弹出次数，弹窗总次数 - 当前弹出次数 > 0 则可以弹出
                                    dialogRecord!!.totalNumPeriod - dialogRecord!!.patchDialogNum > 0

                                }
                            }
                        }
                    }
                }
            }
            //数据不一致重新生成缓存
            dialogRecord = PatchDialogConfig(
                patchStrategyId = patchData!!.patchStrategyId,
                updateType = patchData!!.updateType,
                totalNumPeriod = patchData!!.dialogNum,
                periodType = patchData!!.dialogPeriodType,
                periodDay = patchData!!.dialogPeriod,
                patchDialogTitle = patchData!!.dialogTitle,
                patchDialogContent = patchData!!.dialogContent,
                patchDialogNum = 0,
                periodDialogFirstAlert = 0L
            )
            // A newly built record always allows the first display.
            return true
        } else {
            // Without loaded patch data there is nothing to announce.
            return false
        }
    }

    /**
     * Keys are stored in the "cloud_sdk_patch" preferences file; the installed strategy, action
     * and version keys together hold the pending result that checkInstalledPatchReport settles.
     */
    companion object {

        const val SP_NAME: String = "cloud_sdk_patch"
        /**
         * Starting value of retryLimit.
         */
        private const val MAX_RETRY_TIMES: Int = 5
        const val BLACK_LIST_KEY: String = "cloud_sdk_patch_black-list"
        const val SDK_VERSION_KEY: String = "cur_sdk_version"
        const val INSTALLED_STRATEGY_ID_KEY: String = "installed_patch_strategy_id"
        const val INSTALLED_ACTION_KEY: String = "installed_patch_action"
        const val INSTALLED_VERSION_KEY: String = "installed_patch_version"
        const val DOWNLOAD_FAILURE_TIMES_KEY: String = "download_failure_times"
        /**
         * Failures allowed per version before handleDownloadFailure black-lists it.
         */
        private const val MAX_DOWNLOAD_FAILURES: Int = 3

        /**
         * 保存当前版本号
         *
         * @param context 上下文
         * @param currentSdkVersion 当前SDK版本
         */
        fun saveSdkVersion(context: Context, currentSdkVersion: String) {
            // Callers store the running SDK version here; once a patch takes effect it equals the
            // patch version, which both install checks and checkInstalledPatchReport rely on.
            SpHelper.saveString(context, SP_NAME, SDK_VERSION_KEY, currentSdkVersion)
        }
    }

    /**
     * 检查当次安装是否成功
     */
    fun checkInstalledPatchReport() {
        // The catch also covers a stored strategy id that toInt cannot parse.
        try {
            val installedPatchStrategyId =
                SpHelper.getString(context, SP_NAME, INSTALLED_STRATEGY_ID_KEY)
            val installedPatchVersion = SpHelper.getString(context, SP_NAME, INSTALLED_VERSION_KEY)
            val currentSDKVersion = SpHelper.getString(context, SP_NAME, SDK_VERSION_KEY)
            val installedPatchAction = SpHelper.getString(context, SP_NAME, INSTALLED_ACTION_KEY)
            Logger.debug("checkInstalledPatchReport: installedPatchStrategyId = $installedPatchStrategyId, installedPatchVersion = $installedPatchVersion, currentSDKVersion = $currentSDKVersion, action = $installedPatchAction")
            if (!TextUtils.isEmpty(installedPatchStrategyId)) {
                // Skipped when the loaded patch already carries the stored strategy id, since that
                // result belongs to this session's own install.
                if (patchData?.patchStrategyId?.toString() != installedPatchStrategyId) {
                    // An install counts as confirmed once the running SDK version equals the
                    // stored patch version; action 4 is reported and the record cleared so it is
                    // sent once.
                    if (installedPatchAction == "1" && installedPatchVersion == currentSDKVersion) {
                        // 安装成功
                        reportPatchStrategy(
                            strategyId = installedPatchStrategyId.toInt(),
                            action = 4
                        )
                        // 清空SP缓存
                        saveInstalledPatch("", "", "")
                    } else if (installedPatchAction == "2" && installedPatchVersion != currentSDKVersion) {
                        // An uninstall counts as confirmed once the running SDK version no longer
                        // equals the stored version; action 5 is reported. If neither case holds,
                        // the record stays for a later check.
                        reportPatchStrategy(
                            strategyId = installedPatchStrategyId.toInt(),
                            action = 5
                        )
                        saveInstalledPatch("", "", "")
                    }
                }
            }
        } catch (e: Exception) {
            // Errors here are only logged so fetchPatch still goes on to request patch data.
            Logger.debug("checkInstalledReport error, ${e.message}")
        }
    }

    /**
     * 处理下载补丁失败情况
     * 
     * @param patchVersion 补丁版本
     */
    fun handleDownloadFailure(patchVersion: String) {
        val currentTime = System.currentTimeMillis()
        // Status 2 marks a failed download in the download-end event.
        TrackUtils.trackWithBody(ActionType.PLAYER_PATCH_DOWNLOAD_END,
            TrackPlayerPatchDownloadEnd(
                action_date = currentTime.toString(),
                download_status = 2,
                target_version = patchVersion)
            , false)
        // Counts are separate per patch version.
        val sp = DOWNLOAD_FAILURE_TIMES_KEY + "_" + patchVersion
        val failureTimes = downloadFailures[sp]
        val ft = if (TextUtils.isEmpty(failureTimes)) {
            0
        } else {
            failureTimes!!.toInt()
        }
        // Trace: failures 1 to 3 store counts 1, 2, 3; the fourth sees 3 and black-lists the
        // version. The count stays at 3, so each later failure appends the version again.
        if (ft >= MAX_DOWNLOAD_FAILURES) {
            appendBlackList(patchVersion)
        } else {
            downloadFailures[sp] = (ft + 1).toString()
        }
    }

    /**
     * 拉取补丁文件
     * 
     * @param patchFetchListener 补丁拉取监听器
     */
    @SuppressLint("CheckResult")
    fun fetchPatch(patchFetchListener: PatchInstaller) {
        // 启动后先checkInstalledReport，上报后删除缓存
        checkInstalledPatchReport()
        // 当前正在拉取补丁文件，则暂时不拉取补丁文件
        if (fetchingFile) return
        // Set before the request so a second fetchPatch during the request or download returns
        // early.
        fetchingFile = true
        // 执行请求
        val patchApi = ServiceLocator.getService(PatchApi::class.java)
        // The request carries appId, channel and client version; a result goes to
        // PatchFetchCallback, and a request error only clears fetchingFile.
        AppUtils.applySchedulers(patchApi.getPatch(appId, channel, currentVersion ?: ""))
            .subscribe(PatchFetchCallback(patchFetchListener),
                ResultConsumer<Throwable> { throwable ->
                    Logger.debug("isFetchingFile = false 10, throwable = ${throwable.message}")
                    // Clearing here lets a later fetchPatch try again after a network error.
                    fetchingFile = false
                })
    }

    /**
     * 补丁拉取回调类
     * 
     * @property installer 补丁安装器
     */
    private inner class PatchFetchCallback(private val installer: PatchInstaller) :
        ResultConsumer<BaseBean<PatchData?>?> {
        override fun accept(bean: BaseBean<PatchData?>?) {
            // A missing body or strategy id 0 means no patch to apply.
            if (bean == null || bean.data == null || bean.data.patchStrategyId == 0) {
                Logger.debug("isFetchingFile = false 1")
                fetchingFile = false
                return
            }
            // Kept local; the field keeps the loaded patch until install or uninstall succeeds.
            val patchData = bean.data
            Logger.debug("PatchResult : " + patchData.toString() + ", patchVersion = ${patchData.patchVersion}")
            // 下载补丁文件
            val action = patchData.patchAction

            /**
             * 记录更新策略ID
             */
            patchState = patchData.patchStrategyId

            // 如果和当前的策略不相待，则直接不更新
            if (this@PatchManager.patchData != null && this@PatchManager.patchData!!.patchStrategyId == patchState ) {
                // Replaced only when the loaded patch has the same strategy id, so updated dialog
                // settings reach shouldShowDialog without waiting for an install.
                this@PatchManager.patchData = patchData
            }
            // fetchingFile stays true; the task clears it when its path ends.
            executor.submit(PatchDownloadTask(action, patchData))
        }

        /**
         * 补丁下载任务
         * 
         * @property action 操作类型
         * @property data 补丁数据
         */
        private inner class PatchDownloadTask(
            private val action: Int,
            private val data: PatchData
        ) : Runnable {
            /**
             * Runs on the executor thread, so the blocking download does not run on the thread
             * that received the response.
             */
            override fun run() {
                try {
                    // Action 1 installs, 2 uninstalls, anything else ends the cycle.
                    when (action) {
                        1 -> {
                            //安装
                            // 本地安装判断
                            if (!shouldInstallPatch(data.patchVersion, action)) {
                                // Nothing to do for this version, so the flow ends here.
                                Logger.debug("isFetchingFile = false 2")
                                fetchingFile = false
                                return
                            }
                            // Versions black-listed by repeated download failure or a failed
                            // install are not downloaded again in this session.
                            if (isVersionBlackListed(BLACK_LIST_KEY, data.patchVersion)) {
                                Logger.debug("patch in black list.")
                                Logger.debug("isFetchingFile = false 3")
                                fetchingFile = false
                                return
                            }
                            // 3 开始下载，下载前先上报下载策略
                            reportPatchStrategy(patchState, 1)
                            // Report codes in this flow: 1 download start, 2 download done, 3
                            // install done, 6 uninstall start; 4 and 5 come from
                            // checkInstalledPatchReport.
                            val currentTime = System.currentTimeMillis()
                            TrackUtils.trackWithBody(ActionType.PLAYER_PATCH_DOWNLOAD_START,
                                TrackPlayerPatchDownloadStart(
                                    action_date = currentTime.toString(),
                                    target_version = data.patchVersion)
                                , false)
                            // Blocks until the download finishes; only a non-null, existing file
                            // counts as success.
                            val patchFile = PatchDownloader.downloadFile(
                                data.fileUrl,
                                cacheDir,
                                data.fileName
                            )
                            // 5 下载成功/失败
                            if (patchFile != null && patchFile.exists()) {
                                // The stream is closed by use; md5 and size are only logged.
                                Logger.debug(
                                    "patchFile exist, md5 = "
                                            + Md5Hasher.computeFileMd5(patchFile)
                                            + " size = "
                                            + FileInputStream(patchFile).use { it.available() }
                                )
                                // Reported before install so the server sees download and install
                                // as separate steps.
                                reportPatchStrategy(patchState, 2) // 下载成功
                                Logger.debug("Patch file download succeed.")
                                val getPatchDownloadEndTime = System.currentTimeMillis()
                                TrackUtils.trackWithBody(ActionType.PLAYER_PATCH_DOWNLOAD_END,
                                    TrackPlayerPatchDownloadEnd(
                                        action_date = getPatchDownloadEndTime.toString(),
                                        download_status = 1,
                                        target_version = data.patchVersion)
                                    , false)
                                // fetchingFile is cleared in the installer's callback, not here.
                                startInstall(data, patchFile)
                            } else {
                                // The failure is counted and may black-list the version; the next
                                // fetchPatch can try again.
                                handleDownloadFailure(data.patchVersion)
                                Logger.debug("isFetchingFile = false 4")
                                fetchingFile = false
                            }
                        }

                        2 -> {
                            //卸载
                            if (!shouldInstallPatch(data.patchVersion, action)) {
                                // Uninstall not needed for this version.
                                Logger.debug("isFetchingFile = false 8")
                                fetchingFile = false
                                return
                            }
                            // 6 开始卸载，卸载前先上报策略
                            reportPatchStrategy(patchState, 6)
                            // A result code below 10 counts as success; the saved record lets the
                            // next launch confirm the uninstall with action 5.
                            installer.uninstall { resultCode: Int ->
                                if (resultCode < 10) {
                                    saveInstalledPatch(
                                        patchState.toString(),
                                        data.patchAction.toString(),
                                        data.patchVersion
                                    )
                                    //加载卸载后的补丁数据
                                    patchData = data
                                }
                                // Cleared whatever the result, so a failed uninstall does not
                                // block later fetches.
                                Logger.debug("isFetchingFile = false 9")
                                fetchingFile = false
                            }
                        }

                        else -> {
                            // Unknown action: nothing to download.
                            Logger.debug("isFetchingFile = false 6")
                            fetchingFile = false
                        }
                    }
                } catch (e: Exception) {
                    // Any exception in this task ends the cycle and frees fetchingFile.
                    e.printStackTrace()
                    Logger.debug("isFetchingFile = false 11, Exception = ${e.message}")
                    fetchingFile = false
                }
            }

            /**
             * 开始安装补丁
             * 
             * @param data 补丁数据
             * @param patchFile 补丁文件
             */
            fun startInstall(data: PatchData, patchFile: File) {
                // The install-start event is tracked before the installer is called.
                val installStartTime = System.currentTimeMillis()
                TrackUtils.trackWithBody(ActionType.PLAYER_PATCH_INSTALL_START,
                    TrackPlayerPatchInstallStart(
                        action_date = installStartTime.toString(),
                        target_version = data.patchVersion)
                , false)
                // A result code below 10 counts as success; fetchingFile is cleared only when the
                // installer calls back.
                installer.install(patchFile, data) { resultCode ->
                    if (resultCode < 10) {
                        val installEndTime = System.currentTimeMillis()
                        TrackUtils.trackWithBody(ActionType.PLAYER_PATCH_INSTALL_END,
                            TrackPlayerPatchInstallEnd(
                                action_date = installEndTime.toString(),
                                install_status = 1,
                                target_version = data.patchVersion)
                        , false)
                        //加载安装后的补丁数据
                        patchData = data
                        // Reported as 3 now; the confirmation (4) waits until a later launch
                        // reports the patch version as running.
                        reportPatchStrategy(patchState, 3) // 安装成功
                        // Persisted so checkInstalledPatchReport can confirm it after restart.
                        saveInstalledPatch(
                            patchState.toString(),
                            data.patchAction.toString(),
                            data.patchVersion
                        )
                    } else {
                        val installEndTime = System.currentTimeMillis()
                        TrackUtils.trackWithBody(ActionType.PLAYER_PATCH_INSTALL_END,
                            TrackPlayerPatchInstallEnd(
                                action_date = installEndTime.toString(),
                                install_status = 2,
                                target_version = data.patchVersion)
                            , false)
                        // The failed file is removed and the version black-listed at once, so this
                        // session does not retry it.
                        AppUtils.deleteRecursively(patchFile)
                        appendBlackList(data.patchVersion)
                    }
                    Logger.debug("isFetchingFile = false 7")
                    // Cleared for success and failure alike.
                    fetchingFile = false
                }
            }
        }
    }

    /**
     *  获取当前弹窗记录，并用当前补丁数据刷新标题、内容和更新方式
     */
    fun getDialogRecord(): PatchDialogConfig? {
        // 强制完成全局对象的赋值
        dialogRecord?.let { it.patchDialogTitle = patchData?.dialogTitle ?: "" }
        // The title, content and update type always follow the current patchData, while the
        // counters stay as recorded.
        dialogRecord?.let { it.patchDialogContent = patchData?.dialogContent ?: "" }
        dialogRecord?.let { it.updateType = patchData?.updateType
            ?: ExecutingCloudSdkPatchDialogUpdateType.RECOMMEND.value
        }
        // The same mutable record is returned, so changes by the caller show in later
        // shouldShowDialog calls.
        return dialogRecord
    }

    /**
     * 检查当前补丁对应的客户端版本信息是否填写正确
     */
    fun checkCurrentVersion() {
        // Called from both constructors, so a null version stops construction.
        if (currentVersion == null) {
            throw RuntimeException("currentVersion shouldn't be null.")
        }
    }

    /**
     * 判断是否在黑名单中，黑名单中返回true
     * 
     * @param spName SharedPreferences名称
     * @param patchVersion 补丁版本
     * @return 是否在黑名单中
     */
    fun isVersionBlackListed(spName: String?, patchVersion: String): Boolean {
        // An empty list means nothing is black-listed.
        if (TextUtils.isEmpty(blackList)) {
            return false
        }
        // The list is comma-terminated, e.g. "1.2,1.3,"; each element must equal the version
        // exactly, so "1.3" does not match "1.30".
        val elements = blackList.split(",")
        for (element in elements) {
            if (element == patchVersion) {
                return true
            }
        }
        return false
    }

    /**
     * 添加到黑名单
     * 
     * @param patchVersion 补丁版本
     */
    fun appendBlackList(patchVersion: String) {
        // Each entry ends with a comma; after two appends the list reads "1.2,1.3,".
        blackList += "$patchVersion,"
    }

    /**
     * 上报补丁策略
     *
     * @param strategyId 策略id
     * @param action     安装状态
     */
    @SuppressLint("CheckResult")
    fun reportPatchStrategy(strategyId: Int, action: Int) {
        // The report carries appId, strategy id, time in seconds, action code, channel and client
        // version; errors are only logged and do not affect the patch flow.
        val patchApi = ServiceLocator.getService(PatchApi::class.java)
        val reportPatchStrategyData = ReportPatchStrategyData(appId, strategyId, System.currentTimeMillis()/1000L, action, channel, currentVersion ?: "")
        AppUtils.applySchedulers(
            patchApi.reportPatchStrategy(reportPatchStrategyData)
        ).subscribe(PatchReportCallback,
            ResultConsumer<Throwable> { throwable ->
                Logger.debug("reportPatchStrategyData error, throwable = ${throwable.message}")
            })
    }

    /**
     * 补丁上报回调
     */
    private object PatchReportCallback : ResultConsumer<BaseBean<Any?>> {
        override fun accept(bean: BaseBean<Any?>) {
            // Only the return code is logged; the response does not change any state.
            Logger.debug("reportPatchStrategyData : retcode = ${bean.retcode}")
        }
    }

    /**
     * 保存安装的补丁信息
     * @param strategyId 策略ID
     * @param action 动作
     * @param patchVersion 当前version
     */
    fun saveInstalledPatch(strategyId: String, action: String, patchVersion: String) {
        // Passing three empty strings clears the pending record, as checkInstalledPatchReport does
        // after reporting.
        Logger.debug("saveInstalledStrategy: strategyId = $strategyId, action = $action")
        SpHelper.saveString(context, SP_NAME, INSTALLED_STRATEGY_ID_KEY, strategyId)
        SpHelper.saveString(context, SP_NAME, INSTALLED_ACTION_KEY, action)
        SpHelper.saveString(context, SP_NAME, INSTALLED_VERSION_KEY, patchVersion)
    }

    /**
     * 保存补丁拉取重试次数
     *
     * @param retryLimit 重试次数
     */
    fun setRetryLimit(retryLimit: Int) {
        // Only stores the value.
        this.retryLimit = retryLimit
    }
    
    /**
     * 记录当次游戏，补丁弹窗弹出次数
     */
    fun recordDialogShown() {
        //临时缓存信息不为空
        if (dialogRecord != null) {
            //当前弹出次数为0
            if (dialogRecord!!.patchDialogNum == 0) {
                // Marks the start of the period that shouldShowDialog measures from; it is set
                // again after a period reset sets the count to 0.
                dialogRecord!!.periodDialogFirstAlert = System.currentTimeMillis()
            }
            //累加
            val patchDialogNum = dialogRecord!!.patchDialogNum + 1
            // The counter shouldShowDialog compares against the total allowed per period.
            dialogRecord!!.patchDialogNum = patchDialogNum
        }
    }
}
