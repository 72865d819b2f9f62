/*
 * A single shared object holds the upgrade flow's state and acts as the UpgradeListener for a
 * lazily created UpgradePresenter. The entry methods store their arguments in fields and then pass
 * a holder object to the presenter through setStatusListener. Results come back into the
 * overridden listener methods. setLatestRelease reads the fields set by startUpgradeCheck, so that
 * call must come first. It decides from per-strategy counts kept in SharedPreferences whether to
 * show an UpgradeDialog. A network callback pauses and restarts the shared DownloadManager while
 * registered.
 */
package app.upgrade

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import upgrade2.UpgradeListener
import app.upgrade3.UpgradeDialog
import app.download.DownloadManager
import app.event.UpgradeRedDotEvent
import app.language.LocaleManager
import app.log.Logger
import app.upgrade2.UpgradePresenter
import app.util4.AppUtils
import app.util4.EventBus
import app.util4.JsonUtils
import app.util4.Md5Hasher
import app.util4.putBoolean
import app.util4.putInt
import app.util4.putString
import com.didiglobal.booster.instrument.ShadowToast
import com.landaren.zennorio.app.CloudApplication
import com.landaren.zennorio.bean.BaseBean
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.upgrade.entities.LatestReleaseBean
import com.landaren.zennorio.upgrade.entities.ReportStrategyVoBean
import com.landaren.zennorio.upgrade.manager.UpgradeHelper
import java.io.File

/**
 * 维护升级流程中的状态
 */
@SuppressLint("StaticFieldLeak")
object UpgradeManager : UpgradeListener {

    /**
     * When true, setLatestRelease shows a short toast if the result reports no update; only
     * startUpgradeCheck sets it.
     */
    private var showLatestToast = false

    private var block: (() -> Unit)? = null
    /**
     * When true, setLatestRelease ignores the dialog-count limits and does not increase the stored
     * counters.
     */
    private var forceUpgrade = false
    /**
     * Only one dialog is kept; a dialog that is still showing is dismissed before a new one
     * replaces it.
     */
    private var upgradeDialog: UpgradeDialog? = null

    /**
     * Used as the dialog's host only if it is an AppCompatActivity; otherwise the top activity is
     * used.
     */
    private var context: Context? = null
    private var silentMode = false
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var apkPath = ""
    /**
     * Exposed only through its getter and setter; nothing in this object reads it.
     */
    private var dialogShowTimeKey = "upgrade_dialog_show_time_key"
    /**
     * Used as a prefix with the strategy id appended, so strategy 7 counts under
     * "upgrade_dialog_count_key7".
     */
    private var dialogCountKey = "upgrade_dialog_count_key"
    /**
     * Step codes sent as ReportStrategyVoBean.step; stepDialog and stepAgree can be changed
     * through setters.
     */
    private var stepCheck = 1
    private var stepDialog = 2
    private var stepAgree = 3
    private var stepInstall = 4
    /**
     * Shared by NetworkListener, which pauses and restarts it as connectivity changes.
     */
    private var store = DownloadManager()
    /**
     * Key under which setLatestRelease stores the latest hasUpdate flag in the default
     * preferences.
     */
    private var hasUpdateKey = "upgrade_dialog_has_update_key"
    private var dispatchTransNo = ""

    // 弹框类型
    private var dialogType = 1


    /**
     * The presenter is built on the first getService call with this object as its listener;
     * Kotlin's default lazy is synchronized, so only one instance is created.
     */
    private val lazyService = lazy { UpgradePresenter(UpgradeManager) }
    fun getService() = lazyService.value


    /**
     * 开始检查更新
     *
     * @param context 用于弹出 Dialog 的 Context
     * @param callback 升级的回调，比如点击事件
     * @param isForce 是否是强制升级
     */
    fun startUpgradeCheck(
        context: Context,
        callback: UpgradeCallback?,
        isForce: Boolean = false,
        showLatestToast: Boolean = false,
        type: Int = 1,
        dispatchTransNo: String = ""
    ) {
        Logger.debug("checkUpgrade")
        dialogType = type
        this.dispatchTransNo = dispatchTransNo
        val sp = SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_UPGRADE)
        // The stored version starts as "" and is compared with the running version. If it is
        // "1.2.0" and the app is now "1.3.0", the agree and install steps are each reported once,
        // then "1.3.0" is stored so they are not sent again. checkUpgrade shares this key, so
        // whichever check runs first after an update does the report.
        val key = "app_update_report_version_data_key"
        if (sp.getString(key,"") != AppUtils.appVersion){
            reportStrategyData(AppUtils.getApplication(),stepAgree)
            reportStrategyData(AppUtils.getApplication(),stepInstall)
            sp.putString(key, AppUtils.appVersion)
        }
        // These fields are assigned before the callback holder is passed on, so setLatestRelease
        // sees this call's context, force flag and toast flag.
        this.context = context
        forceUpgrade = isForce
        this.showLatestToast = showLatestToast
        getService().setStatusListener(UpgradeListener.CallbackHolder(callback))
    }

    fun getStore(): DownloadManager{
        return store
    }

    /**
     * 检查更新是否同意
     */
    fun checkAgreeUpdate(block: () -> Unit) {
        Logger.debug("checkAgreeUpdate")
        this.block = block
        // Only the block is stored here; the holder passed to the presenter carries no callback.
        getService().setStatusListener(UpgradeListener.NoopCallbackHolder())
    }

    /**
     * 不带回调地检查更新
     */
    fun checkUpgrade() {
        Logger.debug("checkUpgrade")
        val sp = SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_UPGRADE)
        val key = "app_update_report_version_data_key"
        // Unlike startUpgradeCheck, this path reports only the install step for a new version.
        if (sp.getString(key,"") != AppUtils.appVersion){
            reportStrategyData(AppUtils.getApplication(),stepInstall)
            sp.putString(key, AppUtils.appVersion)
        }
        getService().setStatusListener(UpgradeListener.NoopReleaseHolder())
    }

    fun getApkPath(): String {
        return apkPath
    }

    /**
     * 检查文件的 MD5 值是否相等
     */
    fun checkFileMd5(filePath: String, md5: String): Boolean {
        val file = File(filePath)
        if (!file.exists()) {
            Logger.debug("download checkFileMd5 file not exist")
            return false
        }
        // A blank expected hash counts as a mismatch, so a file is never accepted without a hash
        // to compare.
        if (md5.isBlank()) {
            Logger.debug("download checkFileMd5 md5 blank")
            return false
        }
        val fileMd5 = Md5Hasher.computeFileMd5(file)
        Logger.debug("download checkFileMd5 fileMd5:$fileMd5 md5:$md5")
        // The comparison is an exact string match, so the expected hash must use the same letter
        // case as Md5Hasher's output.
        return fileMd5 == md5
    }

    /**
     * 安装新版本应用
     */
    fun installApk(activity: Activity, filePath: String) {
        Logger.debug("download installApk filePath : $filePath")
        // The path is recorded before installing, so getApkPath returns it even if the installer
        // call does not return normally.
        setApkPath(filePath)
        AppUtils.installApk(activity, filePath)
    }

    /**
     * 检查失败
     */
    override fun onCheckFailed(callback: UpgradeCallback?) {
        callback?.onFailed()
    }

    /**
     * 处理最新版本信息
     */
    override fun setLatestRelease(bean: LatestReleaseBean, callback: UpgradeCallback?) {
        Logger.debug("setLatestRelease $bean")
        // Saved before any branch, so the stored flag reflects every result, including skipped
        // ones.
        SPUtils.getSharedPreferences().putBoolean(hasUpdateKey, bean.data.hasUpdate)
        if (!bean.data.hasUpdate) {
            Logger.debug("hasUpdate is false")
            if (showLatestToast) {
                ShadowToast.show(Toast.makeText(AppUtils.getApplication(), LocaleManager.getText("upgrade_dialog_isnew"), Toast.LENGTH_SHORT))
            }
            callback?.onSkipped()
            return
        } else if (!forceUpgrade) {
            UpgradeHelper.initStrategy(bean.data.strategyId)
            // Type 0 caps the total number of shows per strategy. For example, with dialogNum 3
            // and a stored count of 3, the dialog is skipped.
            if (bean.data.dialogPeriodType == 0) {
                if (bean.data.dialogNum > 0) {
                    val count = SPUtils.getSharedPreferences().getInt( dialogCountKey + bean.data.strategyId,0)
                    if (count >= bean.data.dialogNum) {
                        // 超过弹窗总次数
                        Logger.debug("超过弹窗总次数")
                        callback?.onSkipped()
                        return
                    }
                }
            } else if (bean.data.dialogPeriodType == 1) {
                if (bean.data.dialogNum > 0) {
                    if (UpgradeHelper.getDialogCountInPeriod(bean.data.dialogPeriod,bean.data.strategyId) >= bean.data.dialogNum) {
                        // 超过周期内弹窗总次数
                        Logger.debug("周期内超过弹窗总次数")
                        callback?.onSkipped()
                        return
                    }
                }
            }
        }
        val content = bean.data.dialogContent
        val title = bean.data.dialogTitle
        val m = JsonUtils.fromJsonMap<Any>(bean.data.userDefined)
        var imgUrl = ""
        m["url"]?.let {
            imgUrl = it as String
        }
        // This needs either an AppCompatActivity context or a non-null top AppCompatActivity;
        // otherwise the !! throws.
        val activity = context as? AppCompatActivity ?:
                CloudApplication.app.getTopAppCompatActivity()!!
        upgradeDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
        upgradeDialog = UpgradeDialog(
            activity = activity,
            dialogContent = content,
            dialogTitle = title,
            packageUrl = bean.data.packageUrl,
            packageSize = bean.data.packageSize,
            updateType = bean.data.updateType,
            sourceType = dialogType,
            strategyId = bean.data.strategyId,
            packageVersion = bean.data.packageVersion,
            md5 = bean.data.packageMd5,
            callback = callback,
            dispatchTransNo = dispatchTransNo
        )
        // onShown fires only after show() has returned.
        upgradeDialog!!.show()
        callback?.onShown()
        // Forced dialogs are not counted. Otherwise a stored count of 2 becomes 3, and the show
        // time is recorded for the period check.
        if (!forceUpgrade) {
            val count = SPUtils.getSharedPreferences().getInt(dialogCountKey + bean.data.strategyId,0) + 1
            SPUtils.getSharedPreferences().putInt(dialogCountKey + bean.data.strategyId, count)
            UpgradeHelper.recordDialogShow(bean.data.strategyId)
        }
        // Passes the bean's strategy id explicitly, so the locally stored id is not used for this
        // step.
        reportStrategyData(AppUtils.getApplication(),stepCheck,bean.data.strategyId)
    }

    /**
     * 小红点
     */
    override fun setRedDot(bean: LatestReleaseBean) {
        Logger.debug("setRedDot $bean")
        // An event is posted only when an update exists; nothing is posted to clear the dot.
        if (bean.data.hasUpdate) {
            EventBus.post(UpgradeRedDotEvent())
        }
    }

    override fun onReportResult(bean: BaseBean<Any?>) {

    }

    /**
     * 辅助方法：设置 ApkPath
     */
    fun setApkPath(path: String) {
        apkPath = path
    }

    fun isSilent(): Boolean = silentMode

    fun isForceUpdating(): Boolean = forceUpgrade

    fun setSilent(boolean: Boolean) {
        silentMode = boolean
    }


    fun getDialogShowTimeKey():String{
        return dialogShowTimeKey
    }

    fun getStepDialog():Int{
        return stepDialog
    }

    fun getStepAgree():Int{
        return stepAgree
    }

    fun getHasUpdateKey():String{
        return hasUpdateKey
    }

    fun setDialogShowTimeKey(key:String){
        dialogShowTimeKey = key
    }

    fun setStepDialog(value:Int){
        stepDialog = value
    }

    fun setStepAgree(value:Int){
        stepAgree = value
    }

    fun setHasUpdateKey(value:String){
        hasUpdateKey = value
    }

    /**
     * The result comes straight from store.isDownloading().
     */
    fun isDownloaded():Boolean{
        return store.isDownloading()
    }


    /**
     * onAvailable and a validated capability change both call restart, so one connection can
     * restart the store more than once. onLost pauses it.
     */
    class NetworkListener:ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            Logger.debug("download NetworkCallbackImpl onAvailable")
            store.restart()
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            Logger.debug("download NetworkCallbackImpl onLost")
            store.pause()
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            // Unvalidated capability changes do nothing; Wi-Fi versus mobile only changes the log
            // line.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    Logger.debug("download NetworkCallbackImpl wifi网络已连接")
                } else {
                    Logger.debug("download NetworkCallbackImpl 移动网络已连接")
                }
                store.restart()
            }
        }
    }

    /**
     * 注册网络监听
     */
    fun registerNetwork() {
        // The null check makes repeated calls register only one callback. The request is built
        // with no added constraints.
        if (networkCallback == null) {
            networkCallback = NetworkListener()
            val builder = NetworkRequest.Builder()
            val request = builder.build()
            connectivityManager = AppUtils.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            connectivityManager?.registerNetworkCallback(request, networkCallback!!)
        }
    }

    /**
     * 反注册网络监听
     */
    fun unregisterNetwork() {
        // The callback is copied to a local variable for the null check. The field is cleared even
        // when no manager exists, so registerNetwork can register again later.
        val netWorkCallback = networkCallback
        if (netWorkCallback != null) {
            connectivityManager?.unregisterNetworkCallback(netWorkCallback)
        }
        networkCallback = null
    }

    /**
     * 上报升级策略步骤
     * @param step 步骤
     * @param defaultStrategyId 为 0 时使用本地保存的策略 id
     */
    fun reportStrategyData(context: Context,step:Int,defaultStrategyId:Int = 0) {
        Logger.debug("reportStrategyData step :$step strategyId:$defaultStrategyId")
        val reportData = ReportStrategyVoBean()
        reportData.step = step
        // An id of 0 falls back to "app_update_strategy_id" in the upgrade preferences, which is
        // itself 0 when never saved.
        if (defaultStrategyId == 0){
            reportData.strategy_id =
                SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_UPGRADE).getInt("app_update_strategy_id", 0)
        }else{
            reportData.strategy_id = defaultStrategyId
        }
        // The time is in whole seconds; 12345678 ms becomes 12345.
        reportData.time = System.currentTimeMillis() / 1000
        // The report goes through the same setStatusListener entry that the checks use.
        getService().setStatusListener(UpgradeListener.ReportStrategyHolder(reportData))
    }
}
