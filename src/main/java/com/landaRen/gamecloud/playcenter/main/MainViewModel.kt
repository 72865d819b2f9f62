package com.landaren.gamecloud.playcenter.main

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.util4.AppUtils
import com.landaren.gamecloud.playcenter.entity.NetStats
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.commonlib.view.dialog.ContentCountDownMessageDialog
import com.landaren.zennorio.interfaces.Notification
import io.reactivex.disposables.CompositeDisposable
import network.RetrofitClient
import service.loader.ServiceLoader
import zennorio.bridge.NotificationApi

/**
 * The play screen's state: MainActivity observes these values, and the session holder and the float
 * view post to them while a game runs.
 */
class MainViewModel : ViewModel() {

    /** Holds the network samples the session holder reports. */
    class NetStateHolder {
        val netStateData = MutableLiveData<NetStats>()
    }

    lateinit var activity: AppCompatActivity

    var transNo: String = ""
        private set

    var dispatchCostMethod: Int = 0
        private set

    var walletInfo: WalletInfo? = null

    /** Inset of the display cutout, in px, that the content keeps clear of. */
    var liuhaiInset: Int = 0

    val netStateHolder: NetStateHolder? = NetStateHolder()

    val exitEvent = MutableLiveData<Boolean>()
    val exitGameEvent = MutableLiveData<Boolean>()
    val exitDialogData = MutableLiveData<Boolean>()
    val forceExitData = MutableLiveData<Boolean>()

    /** Quality mode (3 high definition, 4 low data, 5 super low data) and the compatibility flag. */
    val qualityModeDataV2 = MutableLiveData<Pair<Int, Boolean>>()
    /** Whether the quality panel shows, and the panel the float view returns to. */
    val selectQualityModeData = MutableLiveData<Pair<Boolean, Int>>()

    val netState = MutableLiveData<Int>()
    val netStateTypeData = MutableLiveData<Int>()
    val netQualityData = MutableLiveData<Pair<Int, Int>>()
    val netStatePositionData = MutableLiveData<Boolean>()
    val networkSettingData = MutableLiveData<Boolean>()
    val lowDataModeState = MutableLiveData<Pair<Int, Int>>()
    val lowDataModeDialogState = MutableLiveData<Pair<Boolean, Int>>()

    val gameStateData = MutableLiveData<Int>()
    val loadingEndData = MutableLiveData<Boolean>()
    val displayEnabledData = MutableLiveData<Boolean>()
    val resolutionData = MutableLiveData<Boolean>()
    val badPerfAlertData = MutableLiveData<String>()
    val guideDialogShowing = MutableLiveData<Boolean>()
    val inputNameLiveData = MutableLiveData<String?>()

    /** Show flag and remaining seconds of the no-operation countdown. */
    val noOperationTipData = MutableLiveData<Pair<Boolean, Int>>()
    /** Top tips the holders hand to the screen; each is shown through showTopNotice. */
    val tipData = MutableLiveData<MainActivity.ToastConfig>()
    val tipsVisibilityEvent = MutableLiveData<Pair<Boolean, Int>>()
    val clearTipsData = MutableLiveData<Boolean>()
    val popupStateLiveData = MutableLiveData<Pair<Boolean, Int>>()
    val pendingLiveData = MutableLiveData<Boolean>()
    val subtitleHeightLiveData = MutableLiveData<Int>()

    val noticeData = MutableLiveData<ContentCountDownMessageDialog?>()
    val nextDialogTrigger = MutableLiveData<Boolean>()
    val noticeTriggerLiveData = MutableLiveData<Boolean>()
    val notificationData = MutableLiveData<List<Notification>>()
    /** Notifications not yet shown in a dialog; the screen takes them one at a time. */
    val pendingNotices = ArrayList<Notification>()
    val popNotificationEndData = MutableLiveData<Boolean>()
    val sessionEndData = MutableLiveData<Boolean>()
    val showEndData = MutableLiveData<Boolean>()

    val walletInfoData = MutableLiveData<WalletInfo>()

    private val disposables = CompositeDisposable()

    fun bindActivity(activity: AppCompatActivity) {
        this.activity = activity
    }

    fun setTransNo(transNo: String) {
        this.transNo = transNo
    }

    fun setDispatchCostMethod(costMethod: Int) {
        dispatchCostMethod = costMethod
    }

    /** First load once the screen's observers are in place. */
    fun startObserving() {
        refreshState()
    }

    /** Reloads the wallet and the unread notifications. */
    fun refreshState() {
        refreshWallet()
        refreshNotifications()
    }

    fun refreshWallet() {
        val payService = ServiceLoader.getPayService() ?: return
        disposables.add(
            AppUtils.applySchedulers(payService.getWalletInfo()).subscribe({ entity ->
                entity.data?.let {
                    walletInfo = it
                    walletInfoData.value = it
                }
            }, AppUtils.PrintStackErrorConsumer)
        )
    }

    fun refreshNotifications() {
        disposables.add(
            AppUtils.applySchedulers(RetrofitClient.getService(NotificationApi::class.java).listNotification())
                .subscribe({ entity ->
                    val list = entity.data?.list ?: return@subscribe
                    pendingNotices.clear()
                    pendingNotices.addAll(list)
                    notificationData.value = list
                }, AppUtils.PrintStackErrorConsumer)
        )
    }

    /** Drops the notifications that were waiting for a dialog. */
    fun clearPopNotification() {
        pendingNotices.clear()
    }

    // for floatview
    /** Drops the requests still running; the float view calls it when it leaves the window. */
    fun release() {
        disposables.clear()
    }

    // for sdkholder
    /** Opens the settings panel: (open, tab). */
    val openSettingEvent = MutableLiveData<Pair<Boolean, Int>>()
    val gamepadEnabledLiveData = MutableLiveData<Boolean>()
    /** True while the game is in gamepad control mode. */
    val gamepadMode = MutableLiveData<Boolean>()
    val gameStartedData = MutableLiveData<Boolean>()
    /** True once a reconnect succeeded; null when a new dispatch replaces the session. */
    val reconnectEvent = MutableLiveData<Boolean?>()
    /** The float panel page to show; null closes it. */
    val pages = MutableLiveData<Int?>()
    /** The error code to show; null once its dialog is up. */
    val errorMessage = MutableLiveData<String?>()
    /** The in-game text input the game asks for. */
    val imeShowData = MutableLiveData<com.landaren.gamecloud.playcenter.bean.ImeShowData>()
    /** The selected bitrate gear; the session holder applies it to the stream. */
    val bitrateLiveData = MutableLiveData<com.landaren.gamecloud.playcenter.entity.FloatMlRecyclerViewBean>()
    /** The user-made level the game announces. */
    val ugcLevelData = MutableLiveData<Long>()
    /** The action the game asked the app for, e.g. "game_need_patch". */
    val actionRequestData = MutableLiveData<String>()

    fun currentActivity(): AppCompatActivity? = if (::activity.isInitialized) activity else null

    fun setGameStarted(started: Boolean) {
        gameStartedData.postValue(started)
    }

    fun onUgcLevelNotice(levelId: Long) {
        ugcLevelData.postValue(levelId)
    }

    /** Announces the action, then runs what the caller does once it is announced. */
    fun requestAction(action: String, onRequested: () -> Unit) {
        actionRequestData.postValue(action)
        onRequested()
    }

    /** Forgets the ended session's order number. */
    fun clearSession() {
        transNo = ""
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
