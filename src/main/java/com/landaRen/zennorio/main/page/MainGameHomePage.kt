/*
 * Runs the home screen of a cloud-game launcher as a FrameLayout inflated into the given activity.
 * The constructor wires click handlers and EventBus subscriptions, then starts a chain at startup:
 * upgrade check, then maintenance check, then background fetch and SDK login. Login results and
 * periodic refreshes go through updateLoginState, which shows or hides the signed-in widgets and
 * asks RemindManager for wallet, red-dot, notification and announcement data. Shared state lives
 * in SharedPreferences keys (background image md5s, read announcement ids, last resolution) and in
 * a lazily built view cache that every view lookup uses. Nothing in the class calls
 * startAutoRefresh or registerLifecycleObserver, and onDestroy undoes both.
 */
package com.landaren.zennorio.main.page

import app.util4.putLong
import app.util4.putString
import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.abtest.AnnouncementManager
import app.abtest.KvFileCleaner
import app.h5log.EmptyReportHookE
import app.h5log.EmptyReportHookF
import app.h5log.LoginManager2
import app.h5log.WalletDataCenter
import app.cloud.ApiErrorHandler
import app.cloud.CloudApi
import app.cloud.GameLoginCall
import app.build.BuildConfig
import app.dialog2.LoadingDialog
import app.dialog2.MessageRemarkDialog
import app.dialog2.TipDialog
import app.badnetwork.EnqueueTaskHelper
import app.event.ActiveRewardEvent
import app.event.AnnouncementInfoEvent
import app.event.FeedbackRemindEvent
import app.event.LifecycleListener
import app.event.RedDotEvent
import app.event.RemindManager
import app.event.WalletEvent
import app.abtest2.AbTestManager
import app.dialog.SdkHolderLocator
import network.RetrofitClient
import app.language.LocaleManager
import app.page.lifecycle.disposeOnDestroy
import app.page.lifecycle.disposeOnDestroyByContext
import app.log.Logger
import consume.NoticeDialog2
import consume.RewardDialog
import app.sdk.AppLifecycleTracker
import app.holder.SdkHolder
import service.registry.ServiceRegistry
import app.snapshot.SnapshotCache
import androidx.core.text.HtmlCompat
import app.track2.TrackUtils.track
import app.track2.TrackUtils.trackWithBody
import app.util4.ActivityHolder
import app.util4.AppUtils
import app.util4.AppUtils.colorToHex
import app.util4.AppUtils.getMainHandler
import app.util4.AppUtils.showToast
import app.util4.EventBus
import app.util4.putLong
import app.util4.putString
import app.util4.putStringSet
import app.ext.minScreenSide
import app.ext.screenHeight
import app.ext.screenResolution
import app.ext.screenWidth
import app.ext.windowHeight
import app.ext.windowWidth
import app.upgrade.UpgradeCallback
import app.upgrade.UpgradeManager
import app.widget.span.DrawableRefSpan
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.torvinor.module.notice.NoticeHandler
import com.google.gson.reflect.TypeToken
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.bean.AnnouncementInfo
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.interfaces.IPatchService
import com.landaren.zennorio.interfaces.Notification
import com.landaren.zennorio.interfaces.NotificationMsg
import com.landaren.zennorio.interfaces.blacklist.BlackListUtils
import com.landaren.zennorio.interfaces.patch.ExecutingCloudSdkPatchDialogUpdateType
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackPlayerFrontPageButtonClick
import com.landaren.zennorio.ui.UserInfoActivity
import com.landaren.combo.MHYCombo
import com.landaren.combo.interf.INoticeModule
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.gamecloud.torvinor.SdkLoginManager
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import java.io.File
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

/**
 * Also acts as a LifecycleListener, so onResume and onDestroy arrive from the host. Almost every
 * view is reached through getCachedView, which throws when an id is not in the inflated layout, so
 * the ids used here must exist in page_game_home_tab.
 */
class MainGameHomePage(val activity: AppCompatActivity) : FrameLayout(activity),
    LifecycleListener {

    /**
     * Replaced each time the free-time help dialog opens; an EmptyReportHookF event dismisses the
     * latest one.
     */
    var mTipOfFreeTimeDialog: TipDialog? = null
    /**
     * Holds the coin explanation popup; dispatchTouchEvent dismisses it on any finger-up inside
     * this page.
     */
    var popupWindow: PopupWindow? = null

    // 标记页面是否已初始化
    var initialized = false

    val loginModel by lazy { GameLoginCall() }
    /**
     * Makes startSdkLogin return early while a login is under way; the only assignment in this
     * class sets it to true.
     */
    var loginInProgress = false

    // 登录成功后的埋点操作
    val loginAction: () -> Unit = {
        ActionType.LOGIN.track(context)
    }

    // 通知权限请求相关
    private var notificationDialog: NoticeDialog2? = null
    /**
     * Passed to requestPermissions as the request code for the notification permission.
     */
    private val notificationRequestCode = 1

    /**
     * Kept so showVellaBexUpdateDialog does not open a second patch dialog while this one is still
     * showing.
     */
    var mCloudSdkPatchUpdateDialog: MessageRemarkDialog? = null

    init {
        Logger.debug("MainGameHomePage onInit")
        // Inflates into this FrameLayout itself, so findViewById on the page reaches the layout's
        // views.
        LayoutInflater.from(context).inflate(R.layout.page_game_home_tab, this)

        // 等待视图完成布局后再调整logo大小
        getCachedView(R.id.ivHomeLogo).apply {
            // Posted so the size is applied after the first layout pass. Example: with a smallest
            // screen side of 1080 px the logo becomes 216 px high and 311 px wide (216 × 1.44 =
            // 311.04, truncated).
            post {
                val layoutParams = this.layoutParams
                layoutParams?.let {
                    Logger.debug("init: ivHomeLogo.layoutParams change begin height = ${it.height}, width = ${it.width}")
                    it.height = (activity.minScreenSide() * 0.2).toInt()
                    it.width = (it.height * 1.44).toInt()
                    this.layoutParams = it
                    Logger.debug("init: ivHomeLogo.layoutParams change end height = ${it.height}, width = ${it.width}, activityMinWidth = ${activity.minScreenSide()}")
                }

            }
        }

        (getCachedView(R.id.tvBetaTip) as TextView).text =
                LocaleManager.getText("home_background_testinfo")
        // The beta tip is hidden unless the Box flag show_beta_tip is true.
        AppUtils.setVisibleOrGone(getCachedView(R.id.tvBetaTip), Box.getBoolean("show_beta_tip", false))

        // 用户中心按钮点击事件
        AppUtils.setSafeClickListener(getCachedView(R.id.btnUserCenter)) {
            // remind is sent as 1 when RemindManager's red-dot flag is set and 0 otherwise, so the
            // click event records whether the dot was showing.
            ActionType.PLAYER_FRONT_PAGE_BUTTON_CLICK.trackWithBody(TrackPlayerFrontPageButtonClick(
                    button_type = 3,
                    remind = if (RemindManager.isRedDotShownFlag()) 1 else 0,
                )
            )
            // UserInfoActivity gets true only when the cached wallet reports an available card; a
            // null wallet gives false.
            val walletInfo = RemindManager.getWalletStore().wallet

            // 打开用户中心页
            UserInfoActivity.start(
                activity,
                true == walletInfo?.cardAvailable()
            )

            // Half a second after opening, the dot is recomputed with show = false, so only the
            // first-week guide rule in updateUserCenterRedDot can keep it visible.
            postDelayed({
                updateUserCenterRedDot(false)
            },500)
        }

        // 启动游戏按钮点击事件
        AppUtils.setSafeClickListener(getCachedView(R.id.btnLauncher)) {
            // The auto-select preference defaults to true when it was never saved.
            Launcher.launch(
                activity,
                "hk4e_cn",
                SPUtils.getSharedPreferences().getBoolean("key_auto_select_recommend_checked", true),
                1
            )
        }

        // 首页Mask
        (AppUtils.applySchedulers(Observable.create<Bitmap> {
                // The mask is built inside the Observable and set on the ImageView in the
                // subscriber; the subscription is disposed together with the activity.
                it.onNext(createHomepageMask())
            }).subscribe {
                (getCachedView(R.id.homePageMask) as ImageView).setImageBitmap(it)
            }).disposeOnDestroy(activity)

        // 首页背景点击事件
        AppUtils.setSafeClickListener(getCachedView(R.id.homePageMask)) {
            // 已经登录或者在黑名单 直接拦截
            if (LoginManager2.isLoggedIn() || BlackListUtils.isInBlackList()) return@setSafeClickListener
            // A background tap starts login only when signed out and not blacklisted;
            // startSdkLogin itself ignores taps while a login is running.
            startSdkLogin()
        }

        // 下载按钮
        setupDownloadButton()

        // 扫描二维码按钮点击事件
        AppUtils.setSafeClickListener(getCachedView(R.id.btnScanQrcode)) {
            ScanCodeClickAction()
        }

        // 退出登录按钮点击事件
        AppUtils.setSafeClickListener(getCachedView(R.id.btnLogout)) {
            ActionType.PLAYER_FRONT_PAGE_BUTTON_CLICK.trackWithBody(TrackPlayerFrontPageButtonClick(
                    button_type = 2,
                )
            )
            // 检查排队状态
            val isEnqueuing = SdkHolder.hasHelper && (SdkHolder.helper?.isQueuing() ?: false)

            // 正在启动但不处于排队状态时不允许退出
            if (Launcher.isLaunching() && !isEnqueuing) {
                // While a launch is running, logout goes ahead only if the SDK helper reports
                // queuing; otherwise the tap does nothing.
                return@setSafeClickListener
            }

            // 检查配置是否禁止排队退出
            val forbidEnqueueLogout = Box.getBoolean("forbid_enqueue_logout", true)

            // 如果配置禁止排队退出并且当前处于排队状态，则禁止退出
            if (forbidEnqueueLogout && isEnqueuing) {
                // With the default of true, logout is blocked during queuing; when
                // forbid_enqueue_logout is false, startSdkLogout cancels the queue after the SDK
                // confirms the logout.
                showToast(LocaleManager.getText("blocked_when_queuing"))
                return@setSafeClickListener
            }

            startSdkLogout()

        }

        // 公告弹窗关闭时刷新公告
        val notice = MHYCombo.noticeModule()
        // Closing the announcement dialog re-runs RemindManager's announcement check, and showing
        // it clears NoticeHandler's dialog cache. A null notice module means no listener is
        // registered.
        notice?.registerOnAnnouncementEvent(object : INoticeModule.IOnAnnouncementEvent {
            override fun onClose() {
                RemindManager.checkAnnouncement(activity)
            }

            override fun onShow() {
                NoticeHandler.instance.dialogCache.clear()
            }
        })

        // 公告按钮点击事件
        AppUtils.setSafeClickListener(getCachedView(R.id.btnMsg)) {
            ActionType.PLAYER_FRONT_PAGE_BUTTON_CLICK.trackWithBody(TrackPlayerFrontPageButtonClick(
                    button_type = 1,
                )
            )
            // The announcement is marked read right after it opens: its id is stored and the tip
            // bubble and custom icon are cleared.
            AnnouncementManager.showAnnouncement(activity)
            markAnnouncementRead()
        }

        // 调整用户信息布局缩放
        adjustUserInfoScale()

        // Sets a background at once: the newest download for this resolution if it differs from
        // the one in use, otherwise the stored or bundled image.
        replaceMainBackground(true)

        // 监听红点变化
        (EventBus.observeType(RedDotEvent::class.java)
                .subscribe { event ->
                    if ((getCachedView(R.id.mMessageRedDot) as ImageView?) != null) {
                        // On each RedDotEvent the message dot follows the server's remind flag.
                        AppUtils.setVisibleOrGone(getCachedView(R.id.mMessageRedDot), event.redDotResp.remind)
                    }
                }).disposeOnDestroy(activity)

        (EventBus.observeType(WalletEvent::class.java)
                .subscribe { event ->
                    updateWalletInfo(event.wallet)
                }).disposeOnDestroy(activity)

        (EventBus.observeType(EmptyReportHookE::class.java).subscribe {
                // Sign-out event: ignored while still logged in, otherwise shows the login button
                // and hides the signed-in widgets.
                if (LoginManager2.isLoggedIn()) return@subscribe
                initialized = true
                AppUtils.show(getCachedView(R.id.btnLogin))
                // 退出登录，展示登录按钮并隐藏用户信息相关布局
                updateLoginState(false)
            }).disposeOnDestroy(activity)

        // 监听奖励信息
        (EventBus.observeType(ActiveRewardEvent::class.java)
                .subscribe { event ->
                    showNotifications(event.rewards)
                }).disposeOnDestroy(activity)

        // 监听公告信息
        (EventBus.observeType(AnnouncementInfoEvent::class.java)
                .subscribe { event ->
                    updateAnnouncement(event.announcementInfo)
                }).disposeOnDestroy(activity)

        (EventBus.observeType(FeedbackRemindEvent::class.java)
                .subscribe { event ->
                    updateUserCenterRedDot(event.remind)
                }).disposeOnDestroy(activity)

        (EventBus.observeType(EmptyReportHookF::class.java)
                .subscribe {
                    // 收到启动事件后关闭免费时长弹窗
                    mTipOfFreeTimeDialog?.dismiss()
                }).disposeOnDestroy(activity)

        // The loading dialog covers the upgrade and maintenance checks; every result the callbacks
        // handle, apart from a declined optional update, dismisses it, and in that case
        // checkAppMaintenance dismisses it on success or error.
        val loadingDialog = LoadingDialog(activity, true)
        loadingDialog.show()
        checkUpgrade(loadingDialog)

        // 标记页面已初始化
        initialized = true

    }

    @SuppressLint("CheckResult")
    fun updateWalletInfo(data: WalletInfo) {
        // Missing free-time data counts as 0 minutes. A negative value is drawn in the error
        // color, any other in the number color.
        val freeTime = data.freeTime?.freeTime ?: 0L
        (getCachedView(R.id.tvRemainingFreeTime) as TextView).text = LocaleManager.format(
            "format_free_time_full_min",
            colorToHex(ContextCompat.getColor(context, R.color.text_btn_style1)),
            colorToHex(
                ContextCompat.getColor(
                    context,
                    if (freeTime < 0) R.color.function_error else R.color.text_home_playinfo_number
                )
            ),
            freeTime,
            colorToHex(ContextCompat.getColor(context, R.color.text_home_freetime_text))
        ).let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }

        // The listener is set again on every wallet update. The text key depends on
        // BuildConfig.isOversea, and a blank title or message shows an error toast instead of the
        // dialog.
        AppUtils.setSafeClickListener(getCachedView(R.id.tipOfFreeTime)) {
            val title = LocaleManager.getText("title_wallet_free_time_description_dialog")
            val message =
                LocaleManager.getText(if (BuildConfig.isOversea) "content_wallet_free_time_description_dialog_oversea" else "content_wallet_free_time_description_dialog")
            if (title.isNullOrBlank() || message.isNullOrBlank()) {
                showToast(LocaleManager.getText("zennorio_language_get_string_error"))
            } else {
                mTipOfFreeTimeDialog = TipDialog(context as AppCompatActivity).also {
                    it.setTitle(title)
                    it.setMessage(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY))
                    it.setCancelable(false)
                }
                mTipOfFreeTimeDialog?.show()
            }
        }

        // Both coin values default to 0 when the wallet has no coin entry; a negative exchanged
        // duration is drawn in the error color.
        val coinDurationExchange = data.coin?.coinNumExchange() ?: 0L
        val coinNum = data.coin?.coinNum ?: 0L

        (getCachedView(R.id.tvRemainingMiCoin) as TextView).text =
            LocaleManager.getText("home_wallet_coin_duration")
        (getCachedView(R.id.tvMiCoinDuration) as TextView).text = LocaleManager.format(
            "format_home_cloud_coin_amount_duration",
            colorToHex(
                ContextCompat.getColor(
                    context,
                    if (coinDurationExchange < 0) R.color.function_error else R.color.text_home_playinfo_number
                )
            ),
            coinDurationExchange,
            colorToHex(ContextCompat.getColor(context, R.color.text_home_freetime_text))
        ).let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }

        AppUtils.setThrottledClickListener(getCachedView(R.id.ivMiCoinExplain), 800L) {
            // CoinPopupAction closes an open popup, else opens the coin explanation and keeps it in
            // popupWindow. dispatchTouchEvent relies on this.
            CoinPopupAction(this, coinDurationExchange, coinNum, data).invoke()
        }

        // 充值按钮
        AppUtils.setSafeClickListener(getCachedView(R.id.btnCharge), CoinRechargeClick(this))
        // The charge button is hidden while CloudConfig shields the charge function.
        if (CloudConfig.isFunctionShielded(context, "cg.key_function_charge")) {
            AppUtils.setGone(getCachedView(R.id.btnCharge))
        } else {
            AppUtils.show(getCachedView(R.id.btnCharge))
        }

        // When the play-card function is shielded, the card area shows the user id in 12 sp, hides
        // the buy button, passport id and privilege views, and uses the plain avatar. Nothing in
        // this branch sets click handlers on the card views.
        if (CloudConfig.isFunctionShielded(context, "cg.key_function_play_card")) {
            AppUtils.show(getCachedView(R.id.tvCardStatus))
            (getCachedView(R.id.tvCardStatus) as TextView).setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                12f
            )
            (getCachedView(R.id.tvCardStatus) as TextView).text = LoginManager2.getUserId()
            AppUtils.setGone(getCachedView(R.id.btnBuyCard))
            AppUtils.setGone(getCachedView(R.id.tvAid))
            AppUtils.setGone(getCachedView(R.id.llPrivilegeContainer))
            (getCachedView(R.id.mMyAvatar) as ImageView).setImageResource(R.drawable.img_home_avatar)

            (getCachedView(R.id.tvPlayCard) as TextView).text =
                LocaleManager.getText("user_info_page_pass_id")
        } else {
            // Otherwise the buy button is shown unless charging is shielded, labelled renew for an
            // active card and open for none.
            if (CloudConfig.isFunctionShielded(context, "cg.key_function_charge")) {
                AppUtils.setGone(getCachedView(R.id.btnBuyCard))
            } else {
                AppUtils.show(getCachedView(R.id.btnBuyCard))
                (getCachedView(R.id.btnBuyCard) as TextView).text = if (data.cardAvailable()) {
                    LocaleManager.getText("zennorio_wallet_card_renew")
                } else {
                    LocaleManager.getText("zennorio_wallet_card_open")
                }
            }

            AppUtils.show(getCachedView(R.id.tvAid))
            (getCachedView(R.id.tvAid) as TextView).text =
                LocaleManager.format("zennorio_passport_id", LoginManager2.getUserId())
            (getCachedView(R.id.mMyAvatar) as ImageView).setImageResource(R.drawable.icon_home_cloudpass)
            (getCachedView(R.id.tvPlayCard) as TextView).text =
                LocaleManager.getText("zennorio_wallet_play_card")
            // 判断是否显示高级会员标签
            if (data.cardAvailable()) { // 高级会员
                AppUtils.setGone(getCachedView(R.id.tvPlayCardPrivilegeDes))

                // 显示无限时长和优先排队tag
                AppUtils.show(getCachedView(R.id.tvPrivilegeTimeUnlimited))
                AppUtils.show(getCachedView(R.id.tvPrivilegeEnqueueSpeedUp))

                // Each privilege tag appears only when its Box flag is on (default off), and the
                // container is hidden when both are off. Example: time flag true and speed flag
                // false show the container with only the unlimited-time tag.
                val enableFlagTimeUnlimited = Box.getBoolean("enable_unlimited_play_time_icon", false)
                val enableFlagEnqueueSpeedUp = Box.getBoolean("enable_fast_channel_icon", false)

                (getCachedView(R.id.tvPrivilegeTimeUnlimited) as TextView).text =
                    LocaleManager.getText(
                        "unlimited_play_time_title",
                        LocaleManager.getText("default_unlimited_play_time")
                    )
                AppUtils.setVisibleOrGone(getCachedView(R.id.tvPrivilegeTimeUnlimited), enableFlagTimeUnlimited)

                (getCachedView(R.id.tvPrivilegeEnqueueSpeedUp) as TextView).text =
                    LocaleManager.getText(
                        "fast_channel_title",
                        LocaleManager.getText("default_fast_channel")
                    )
                AppUtils.setVisibleOrGone(getCachedView(R.id.tvPrivilegeEnqueueSpeedUp), enableFlagEnqueueSpeedUp)

                if (enableFlagTimeUnlimited || enableFlagEnqueueSpeedUp) {
                    AppUtils.show(getCachedView(R.id.llPrivilegeContainer))
                } else {
                    AppUtils.setGone(getCachedView(R.id.llPrivilegeContainer))
                }

                AppUtils.show(getCachedView(R.id.tvCardStatus))
                (getCachedView(R.id.tvCardStatus) as TextView).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    10f
                )

                // With no play-card message the status text starts empty and may hold only the
                // arrow icon.
                val shortMsg = data.playCard?.shortMsg ?: ""
                val spannableString = SpannableStringBuilder(shortMsg)

                if (!CloudConfig.isFunctionShielded(context, "cg.key_function_charge")) {
                    // click to charge 文案
                    ContextCompat.getDrawable(activity, R.drawable.icon_home_arrow)?.let {
                        val iconSize = AppUtils.dp2px(10)
                        it.setBounds(0, 0, iconSize, iconSize)
                        // A single space carries the DrawableRefSpan, so the 10 dp arrow is drawn
                        // in its place after the text.
                        spannableString.append(
                            " ",
                            DrawableRefSpan(it),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                }

                // 如果即将到期 变红
                if (data.playCard?.cardAlmostDisable() == true) {
                    // Applied after the icon is appended, so the error color span covers the whole
                    // string, icon slot included.
                    val color = ContextCompat.getColor(context, R.color.function_error)
                    spannableString.setSpan(
                        ForegroundColorSpan(color),
                        0,
                        spannableString.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                (getCachedView(R.id.tvCardStatus) as TextView).text = spannableString
            } else {
                // Non-members see the upgrade text in the privilege container, with the arrow only
                // when charging is allowed; the member tags and the status line are hidden.
                AppUtils.show(getCachedView(R.id.llPrivilegeContainer))
                AppUtils.show(getCachedView(R.id.tvPlayCardPrivilegeDes))
                // 非高级会员时显示升级畅玩卡文案
                val buyCardStr = LocaleManager.getText("zennorio_wallet_upgrade_playcard")
                val spannableString = SpannableStringBuilder(buyCardStr)
                if (!CloudConfig.isFunctionShielded(context, "cg.key_function_charge")) {
                    // click to charge 文案
                    ContextCompat.getDrawable(activity, R.drawable.icon_home_arrow)?.let {
                        val iconSize = AppUtils.dp2px(10)
                        it.setBounds(0, 0, iconSize, iconSize)
                        spannableString.append(
                            " ",
                            DrawableRefSpan(it),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                (getCachedView(R.id.tvPlayCardPrivilegeDes) as TextView).text = spannableString

                // 隐藏privilege按钮
                AppUtils.setGone(getCachedView(R.id.tvPrivilegeTimeUnlimited))
                AppUtils.setGone(getCachedView(R.id.tvPrivilegeEnqueueSpeedUp))
                AppUtils.setGone(getCachedView(R.id.tvCardStatus))
            }

            // Each of these views opens the user info page; only btnBuyCard passes true as the
            // second argument.
            val clickViews = arrayOf(
                getCachedView(R.id.mMyAvatar),
                getCachedView(R.id.tvCardStatus),
                getCachedView(R.id.btnBuyCard),
                getCachedView(R.id.tvPlayCardPrivilegeDes)
            )
            for (view in clickViews) {
                AppUtils.setSafeClickListener(view) {
                    UserInfoActivity.start(activity, view.id == R.id.btnBuyCard)
                }
            }
        }
    }

    /**
     * 登录状态下刷新用户信息
     */
    fun fetchUserInfo() {
        // Nothing happens when signed out. When logged in, the call's result is ignored and errors
        // are handled without a toast; the subscription is disposed with the context.
        if (LoginManager2.isLoggedIn()) {
            AppUtils.applySchedulers(GameLoginCall().getGameLogin())
                .subscribe({ }, ApiErrorHandler(false) { _, _ -> })
                ?.let { (it).disposeOnDestroyByContext(context) }
        }
    }

    fun startSdkLogin() {
        if (loginInProgress) {
            return
        }
        // The login button is hidden before the SDK call so it cannot be tapped again;
        // LoginStateHandler gets this page to report back to.
        AppUtils.setGone(getCachedView(R.id.btnLogin))
        loginInProgress = true
        SdkLoginManager.instance.callSdkLogin(LoginStateHandler(this))
    }

    fun startSdkLogout() {
        // Only result code 6 runs the local logout: cancel any queue, show the login button, clear
        // the session, reset the red-dot flag and hide the signed-in widgets. Any other code only
        // toasts the returned message.
        SdkLoginManager.instance.callSdkLogout { code, msg ->
            if (code == 6) {
                if (SdkHolder.hasHelper && SdkHolder.helper?.isQueuing() == true) {
                    SdkHolder.helper?.cancel()
                }
                AppUtils.show(getCachedView(R.id.btnLogin))
                LoginManager2.logout()
                initialized = true
                ActionType.LOGOUT.track(context)
                RemindManager.setRedDotShown(false)
                updateLoginState(false)
            } else {
                showToast(msg)
            }
        }
    }

    /**
     * 检查应用是否需要维护
     * 如果服务器返回维护信息，则显示维护对话框；
     * 否则继续登录流程
     *
     * @param b 用于显示加载状态的对话框
     */
    fun checkAppMaintenance(b: LoadingDialog) {
        (AppUtils.applySchedulers(RetrofitClient.getOrCreate(CloudApi::class.java)
                .getMaintenanceInfo())
                .subscribe({ bean ->
                    // 服务器返回结果 看是否需要维护
                    bean.data.info?.takeIf { !it.title.isNullOrEmpty() && !it.content.isNullOrEmpty() }
                        ?.also {
                            // A notice is shown only when both title and content are non-empty. It
                            // cannot be cancelled and its only button exits the process, so in
                            // that case login never starts.
                            b.dismiss()
                            MessageRemarkDialog(activity).apply {
                                title = it.title ?: ""
                                // start_time and end_time are in seconds and are converted to
                                // milliseconds for the date format. The date block is added only when
                                // both are positive.
                                message = (
                                    if (it.start_time > 0 && it.end_time > 0)
                                        (it.content ?: "") + "\n" + LocaleManager.getText("maintain_alert_date_content_prefix") + '\n' + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(it.start_time * 1000)) + '\n' + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(it.end_time * 1000))
                                    else
                                        it.content ?: ""
                                )
                                messageGravity = Gravity.START
                                setCancelable(false)
                                confirmText = LocaleManager.getText("exit")
                                cancelVisible = false
                                onConfirm = {
                                    dismiss()
                                    exitProcess(0)
                                }
                                show()
                            }
                        } ?: run {
                            // With no notice, or on a request error below, the chain goes on to
                            // the background fetch and SDK login.
                            b.dismiss()
                            refreshLoginState()
                        }
                }, ApiErrorHandler { _, _ ->
                    b.dismiss()
                    refreshLoginState()
                })).disposeOnDestroy(activity)
    }

    /**
     * 显示云补丁更新弹窗
     */
    fun showVellaBexUpdateDialog() {
        val updateDialogAlert =
            Box.getBoolean(
                if ("obrevo" == "obrevo") "cloud_patch_update_alert" else "mi_cloud_patch_update_alert",
                true
            )
        val canVellaBexUpdateDialogAlert =
            if ("obrevo" == "obrevo") {
                SdkHolderLocator.getService()?.canCloudSdkPatchAlert() ?: false
            } else {
                ServiceRegistry.loadFirst(IPatchService::class.java)?.canCloudSdkPatchAlert()
                    ?: false
            }
        Logger.debug("vellaBexUpdateAlert = $updateDialogAlert, canVellaBexUpdateDialogAlert = $canVellaBexUpdateDialogAlert")
        // The dialog opens only when the app is in the foreground, the Box alert flag (default
        // true) is on, the patch service allows it, and no earlier patch dialog is still showing.
        if (AppLifecycleTracker.isInForeground() && updateDialogAlert && canVellaBexUpdateDialogAlert && mCloudSdkPatchUpdateDialog?.isShowing != true) {
            val config =
               if ("obrevo" == "mihoyo")
                    ServiceRegistry.loadFirst(IPatchService::class.java)
                        ?.getCloudSdkPatchDialogConfig()
                else
                    SdkHolderLocator.getService()?.getCloudSdkPatchDialogConfig()
            mCloudSdkPatchUpdateDialog =
                MessageRemarkDialog(activity).apply {
                    // The config's title and content are text keys looked up through
                    // LocaleManager, falling back to update_title and patch_update_msg when the
                    // config or the key is missing.
                    val configTitle = LocaleManager.getText(
                        config?.patchDialogTitle ?: "update_title",
                        LocaleManager.getText("update_title")
                    )
                    val configMessage = LocaleManager.getText(
                        config?.patchDialogContent ?: "patch_update_msg",
                        LocaleManager.getText("patch_update_msg")
                    )
                    // Only a RECOMMEND update type shows the cancel button; for any other type the
                    // sole choice is close game, which exits the process.
                    val isRecommendUpdate =
                        config?.updateType == ExecutingCloudSdkPatchDialogUpdateType.RECOMMEND.value

                    title = (
                        configTitle ?: LocaleManager.getText(
                            "update_title"
                        )
                    )
                    message = (
                        configMessage ?: LocaleManager.getText(
                            "patch_update_msg"
                        )
                    )
                    setCancelable(false)
                    confirmText = LocaleManager.getText("close_game")
                    cancelText = LocaleManager.getText("upgrade_dialog_maybe_next_time")
                    cancelVisible = isRecommendUpdate
                    onConfirm = {
                        exitProcess(0)
                    }
                }
            // After the dialog is shown, the patch service is told through
            // showCloudSdkPatchDialogCallback.
            mCloudSdkPatchUpdateDialog?.show()
            if ("obrevo" == "mihoyo") {
                ServiceRegistry.loadFirst(IPatchService::class.java)
                    ?.showCloudSdkPatchDialogCallback()
            } else {
                SdkHolderLocator.getService()?.showCloudSdkPatchDialogCallback()
            }
        }
    }

    /**
     * 检查分辨率变化
     */
    fun checkResolutionChange() {
        // isResolutionChanged stores the new value, so this body runs once per change. It resizes
        // the logo with the constructor's 0.2 and 1.44 factors, reapplies the stored background
        // and requests one for the new screen size.
        if (isResolutionChanged()) {
            Logger.debug("checkResolutionChange: resolutionChanged")
            // 重新调整logo大小
            val ivHomeLogoParams =
                (getCachedView(R.id.ivHomeLogo)
                        as ImageView).layoutParams
            ivHomeLogoParams?.let {
                Logger.debug("checkResolutionChange: ivHomeLogo.layoutParams change begin height = ${it.height}, width = ${it.width}")
                it.height = (activity.minScreenSide() * 0.2).toInt()
                it.width = (it.height * 1.44).toInt()
                (getCachedView(R.id.ivHomeLogo) as ImageView).layoutParams = it
                Logger.debug("checkResolutionChange: ivHomeLogo.layoutParams change end height = ${it.height}, width = ${it.width}, activityMinWidth = ${activity.minScreenSide()}")
            }

            // 重新设置首页背景
            replaceMainBackground(true)

            // 重新获取首页背景图
            fetchMainPageBackground()
        }
    }

    /**
     * 检查更新，结束后继续检查应用维护状态
     *
     * @param b 用于显示加载状态的对话框
     */
    fun checkUpgrade(b: LoadingDialog) {
        // Order at startup: upgrade check, then maintenance check, then background fetch and
        // login. A forced update (onResult(true)) ends the chain, so no login happens. A
        // declined optional update leaves the loading dialog up until the maintenance check
        // decides.
        UpgradeManager.startUpgradeCheck(activity, object : UpgradeCallback {
            override fun onShown() {
            }

            override fun onResult(result: Boolean) {
                if (result) {
                    b.dismiss()
                } else {
                    checkAppMaintenance(b)
                }
            }

            // Skipped and failed checks close the dialog before the maintenance request, so that
            // request runs without a loading indicator.
            override fun onSkipped() {
                b.dismiss()
                checkAppMaintenance(b)
            }

            override fun onFailed() {
                b.dismiss()
                checkAppMaintenance(b)
            }

            override fun onFinished() {
            }
        }, type = 1)
    }

    /**
     * 更新用户中心红点显示状态
     *
     * 该函数根据传入的布尔值参数来决定是否显示用户中心的红点提示。
     *
     * @param show 布尔值，表示是否显示用户中心的红点提示。true表示显示，false表示不显示。
     */
    fun updateUserCenterRedDot(show: Boolean) {
        // A true request raises the dot only when feedback is not shielded; otherwise, and for
        // false, the first-week guide decides.
        val feedbackHidden = CloudConfig.isFunctionShielded(context, "cg.key_function_feedback")
        if (show && !feedbackHidden) {
            AppUtils.show(getCachedView(R.id.mUserCenterRedDot))
            return
        }

        // Until the guide is clicked, the dot shows for seven days from the first time this branch
        // runs. Example: first run on day 0 stores the time; on day 3 the dot shows, on day 8 it
        // is hidden.
        if (!SPUtils.getSharedPreferences().getBoolean("key_guide_to_known_cg_clicked", false)) {
            val timestamp =
                SPUtils.getSharedPreferences().getLong("key_guide_to_known_cg_timestamp", -1L)
            if (timestamp < 0L) {
                AppUtils.show(getCachedView(R.id.mUserCenterRedDot))
                SPUtils.getSharedPreferences().putLong("key_guide_to_known_cg_timestamp", System.currentTimeMillis())
            } else {
                val currentTime = System.currentTimeMillis()
                val sevenDaysInMillis = TimeUnit.DAYS.toMillis(7)
                if (currentTime - timestamp > sevenDaysInMillis) {
                    AppUtils.setGone(getCachedView(R.id.mUserCenterRedDot))
                } else {
                    AppUtils.show(getCachedView(R.id.mUserCenterRedDot))
                }
            }
        } else {
            AppUtils.setGone(getCachedView(R.id.mUserCenterRedDot))
        }
    }

    /**
     * 标记公告已读
     */
    fun markAnnouncementRead() {
        val announcementInfoJson =
            (getCachedView(R.id.btnMsg) as FrameLayout).getTag(R.id.tag_announcement_info)
        // The tag exists only after updateAnnouncement saw an unread announcement. Its id joins
        // the stored JSON list of read ids, so later updateAnnouncement calls for that id return
        // early.
        if (announcementInfoJson != null) {
            (announcementInfoJson as? AnnouncementInfo)?.let { announcementInfo ->
                val jsonSetStr =
                    SPUtils.getSharedPreferences().getString("key_set_of_announcement_id_json", "")
                // A null parse result falls back to an empty list; the id is appended without a
                // duplicate check.
                val announcementIdSet = (if (jsonSetStr != null) {
                    AppUtils.getGson().fromJson<ArrayList<String>>(jsonSetStr, object : TypeToken<ArrayList<String>>() {}.type)
                        ?: arrayListOf()
                } else {
                    arrayListOf()
                })
                announcementIdSet.add(announcementInfo.id.toString())
                SPUtils.getSharedPreferences().putString("key_set_of_announcement_id_json", AppUtils.getGson().toJson(announcementIdSet))
            }
        }
        // The bubble and custom icon are cleared even when no announcement tag was set.
        AppUtils.setGone(getCachedView(R.id.tvAnnouncementTip))
        (getCachedView(R.id.ivMsg) as ImageView).setImageResource(R.drawable.selector_btn_nav_message)
    }

    /**
     * 先获取主页背景图片，再启动登录流程
     */
    fun refreshLoginState() {
        // The background request is only issued here; its download finishes on its own while login
        // starts right away.
        fetchMainPageBackground()
        startSdkLogin()
    }

    /**
     * 获取主页背景图片
     * 根据设备屏幕分辨率获取合适的背景图片，如果背景图片MD5变化则重新下载
     */
    fun fetchMainPageBackground(height: Int = 0, width: Int = 0) {
        // The given size is used only when both values are non-zero. Example: height 1080 and
        // width 2400 give the key part 2400x1080. With only one non-zero, the request mixes it
        // with the screen value while the key uses the screen resolution.
        val deviceScreenResolution = when (height != 0 && width != 0) {
            true -> "${width}x$height"
            false -> activity.screenResolution()
        }
        val disposable = AppUtils.applySchedulers(RetrofitClient.getOrCreate(CloudApi::class.java)
            .getUiConfig(if (height == 0) activity.screenHeight() else height, if (width == 0) activity.screenWidth() else width))
            .subscribe({ data ->
                val currentMd5 =
                    SPUtils.getSharedPreferences()
                        .getString(
                            "key_md5_kv_recentest_downloaded${deviceScreenResolution}",
                            ""
                        )
                val downloadMd5 = data.data?.bgImage?.md5 ?: ""
                Logger.debug("fetchMainPageBackground: currentMd5 = $currentMd5, downloadMd5 = $downloadMd5")
                // The stored md5 for this resolution is compared with the server's; an equal value
                // or an empty server md5 does nothing.
                if (currentMd5 != downloadMd5) { // changed
                    if (downloadMd5.isEmpty()) return@subscribe
                    Glide.with(this)
                        .downloadOnly()
                        .load(data.data.bgImage!!.url)
                        .into(object : SimpleTarget<File>() {
                            override fun onResourceReady(
                                resource: File,
                                transition: Transition<in File>?
                            ) {
                                try {
                                    Logger.debug("Glide load image done.")
                                    // The download is copied to a file named by its md5,
                                    // overwriting any existing one, before old files are cleaned
                                    // and the prefs updated; an exception at any step skips the
                                    // steps after it.
                                    resource.copyTo(
                                            KvFileCleaner.getKvFile(activity, downloadMd5),
                                            true
                                    )
                                    // do clean task
                                    KvFileCleaner.cleanOldKvFiles(activity, RemoveFileCallback)
                                    // Marks this md5 as the newest for the resolution; the image
                                    // is shown only when a later replaceMainBackground call finds
                                    // it differs from the one in use.
                                    SPUtils.getSharedPreferences()
                                        .putString(
                                            "key_md5_kv_recentest_downloaded${deviceScreenResolution}",
                                            downloadMd5
                                        )
                                    // Records which resolutions use this image. The set is copied
                                    // before adding, since a set returned by SharedPreferences
                                    // must not be changed in place.
                                    val resolutionForMd5 =
                                        "key_kv_md5_to_resolution$downloadMd5"
                                    val resolutionSet = SPUtils.getSharedPreferences()
                                        .getStringSet(resolutionForMd5, emptySet())

                                    // 更新分辨率集合
                                    val updateSet =
                                        resolutionSet?.toMutableSet()
                                    updateSet
                                        ?.add(deviceScreenResolution)
                                    SPUtils.getSharedPreferences()
                                        .putStringSet(resolutionForMd5, updateSet
                                                ?: emptySet())
                                    Logger.debug("fetchMainPageBackground: download file done, md5 = $downloadMd5, deviceScreenResolution = $deviceScreenResolution")
                                } catch (e: Exception) {
                                }
                            }
                        })

                }
            }, ApiErrorHandler(showToast = false))
        (disposable).disposeOnDestroy(activity)
    }

    /**
     * 创建主页遮罩
     *
     * 该函数创建一个用于主页背景的遮罩位图，并应用了线性渐变着色器以实现渐变效果。
     *
     * @return Bitmap 返回创建好的遮罩位图
     */
    fun createHomepageMask(): Bitmap {
        // The bitmap has the window's size and the gradient runs left to right, so only the right
        // part of the page is darkened.
        val mContainerWidth = activity.windowWidth()
        val mContainerHeight = activity.windowHeight()

        // 创建一个与容器大小相同的位图
        val bitmap = Bitmap.createBitmap(mContainerWidth, mContainerHeight, Bitmap.Config.ARGB_8888)

        // 创建画笔
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        // 定义渐变颜色
        val colors = intArrayOf(
            Color.parseColor("#00000000"), // 完全透明
            Color.parseColor("#00000000"), // 保持透明一段距离
            Color.parseColor("#1a000000"), // 渐变到浅色半透明
            Color.parseColor("#33000000")  // 最深色半透明
        )

        // 定义渐变位置
        val positions = floatArrayOf(
            0.0f,  // 开始位置
            0.5f,  // 中间保持透明
            0.6f,  // 开始渐变
            1.0f   // 结束位置
        )

        // 创建线性渐变着色器
        val shader = LinearGradient(
            0f, 0f,                  // 起始点（左上角）
            mContainerWidth.toFloat(), 0f,  // 结束点（右上角）
            colors,
            positions,
            Shader.TileMode.CLAMP
        )

        // 应用着色器到画笔
        paint.shader = shader

        // 在画布上绘制渐变
        val canvas = Canvas(bitmap)
        // drawPaint fills the whole bitmap with the shader; CLAMP repeats the end colors beyond
        // the gradient's range.
        canvas.drawPaint(paint)

        return bitmap
    }

    /**
     * 根据设备屏幕比例裁剪 KV 位图
     *
     * 当位图比屏幕更宽时，从左侧开始按屏幕宽高比裁剪宽度。
     *
     * @param kvBitmap 需要裁剪的原始 KV 位图
     * @return 裁剪后的位图
     */
    fun cropToScreenRatio(
        kvBitmap: Bitmap
    ): Bitmap {
        // Only images wider than the screen's aspect ratio are cropped, keeping the left part;
        // others come back unchanged.
        val screenRatio = activity.screenWidth().toFloat() / activity.screenHeight()
        var cropRatio = kvBitmap.width.toFloat() / kvBitmap.height
        var kvBitmapCopy = kvBitmap
        if (cropRatio > screenRatio) {
            val cropRatioHeight = activity.screenHeight() * cropRatio
            // Example: screen 2400×1080 (ratio 2.22), image 3000×1000 (ratio 3.0). Scaled height
            // gives 3240, cut share is (3240 − 2400) / 3240 ≈ 0.259, and the kept width is 3000 ×
            // 0.741 ≈ 2222, matching the screen ratio.
            cropRatio = (cropRatioHeight - activity.screenWidth()) / cropRatioHeight
            kvBitmapCopy = Bitmap.createBitmap(
                kvBitmap,
                0,
                0,
                (kvBitmap.width * (1 - cropRatio)).toInt(),
                kvBitmap.height
            )
        }
        return kvBitmapCopy
    }

    /**
     * 检查分辨率是否变化
     */
    fun isResolutionChanged(): Boolean {
        val width = activity.screenWidth()
        val height = activity.screenHeight()
        // An unknown or zero size counts as no change and leaves the stored value alone.
        if (width <= 0 || height <= 0) return false
        var oldResolution =
            SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_DEFAULT)
                .getString("key_old_resolution", "")
        val currentResolution = "${width}x${height}"
        // The first call stores the current resolution and reports no change; later calls report
        // true once per new value and store it.
        if (oldResolution.isNullOrEmpty()) {
            SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_DEFAULT)
                .putString("key_old_resolution", currentResolution)
            oldResolution = currentResolution
        }
        if (currentResolution != oldResolution) {
            SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_DEFAULT)
                .putString("key_old_resolution", currentResolution)
            return true
        } else {
            return false
        }
    }

    /**
     * 显示通知列表
     */
    fun showNotifications(records: List<Notification>) {
        for (it in records) {
            // Each record's msg is parsed as NotificationMsg; null parses and unsupported messages
            // are skipped, and each remaining record opens its own RewardDialog.
            val notificationMsg = AppUtils.getGson().fromJson(it.msg, NotificationMsg::class.java)
                ?.takeIf { notificationMsg -> notificationMsg.isSupport() } ?: continue
            RewardDialog(activity, it.id, notificationMsg).show()
        }
    }

    /**
     * 更新登录状态
     */
    fun updateLoginState(isLoggedIn: Boolean) {
        if (isLoggedIn) {
            // 已登录时显示右侧按钮
            AppUtils.setGone(getCachedView(R.id.btnLogin))
            AppUtils.show(getCachedView(R.id.aidLayout))
            AppUtils.show(getCachedView(R.id.llBtnList))
            AppUtils.show(getCachedView(R.id.userInfoLayout))
            AppUtils.show(getCachedView(R.id.btnLauncher))
            // updateTexts re-reads every label, so language changes apply on each logged-in
            // refresh.
            updateTexts()
            val instance = RemindManager
            // Each logged-in refresh re-requests notifications, announcements, red-dot state and
            // wallet data.
            instance.requestNotifications()
            instance.checkAnnouncement(activity)
            instance.requestAnnouncementInfo()
            instance.requestRedDot()
            updateUserCenterRedDot(instance.isRedDotShownFlag())
            refreshWalletInfo()
            // PreloadRunnable is posted 2 s later on every logged-in refresh, including each
            // autoRefreshTask run.
            getMainHandler().postDelayed(PreloadRunnable, 2000)
            // 公告按钮
            if (!CloudConfig.isFunctionShielded(context, "cg.key_function_announcement")) {
                AppUtils.show(getCachedView(R.id.btnMsg))
            } else {
                AppUtils.setGone(getCachedView(R.id.btnMsg))
            }

            // 扫描二维码按钮特殊逻辑
            val hasScanFunc =
                TorviNorManager.instance.loginInvokeReturn("has_scan_func", "")
            Logger.debug("HAS_SCAN_FUNC : $hasScanFunc")

            // The scan button needs both: the qrcode function not shielded, and the SDK's
            // has_scan_func answer equal to the string "true".
            if (!CloudConfig.isFunctionShielded(context, "cg.key_function_qrcode") && (hasScanFunc == "true")) {
                // 扫码按钮
                AppUtils.show(getCachedView(R.id.btnScanQrcode))
            } else {
                AppUtils.setGone(getCachedView(R.id.btnScanQrcode))
            }
            setupDownloadButton()
        } else {
            // 未登录时隐藏右侧按钮
            AppUtils.setGone(getCachedView(R.id.aidLayout))
            AppUtils.setGone(getCachedView(R.id.llBtnList))
            AppUtils.setGone(getCachedView(R.id.userInfoLayout))
            AppUtils.setGone(getCachedView(R.id.btnLauncher))
        }
        // Called in both states, so every login state update is followed by the patch dialog
        // check.
        showVellaBexUpdateDialog()
    }

    /**
     * 更新界面的文本内容
     * 该方法负责根据当前的语言设置来更新界面上各个文本控件的显示内容
     */
    fun updateTexts() {
        // 启动游戏
        (getCachedView(R.id.btnLauncher) as TextView).text =
            LocaleManager.getText("launcher_start_game")

        // 充值按钮
        (getCachedView(R.id.btnCharge) as TextView).text =
            LocaleManager.getText("common_charge")

        // 登录按钮
        (getCachedView(R.id.btnLogin) as TextView).text =
            LocaleManager.getText("main_page_login_tip")

        // 加载中提示
        (getCachedView(R.id.tvLoading) as TextView).text =
            LocaleManager.getText("main_page_loading")

        // 测试提示
        (getCachedView(R.id.tvBetaTip) as TextView).text =
            LocaleManager.getText("home_background_testinfo")

        // 当前选择大区
        if (CloudConfig.shouldShowDividingArea(context) &&
            WalletDataCenter.callbackUrl.isNotBlank()
        ) {
            // callbackUrl itself serves as the LocaleManager key for the area name, placed after
            // the current-area prefix; a missing key yields an empty string.
            AppUtils.show(getCachedView(R.id.tvHomeTabSelectedArea))
            AppUtils.show(getCachedView(R.id.tvHomeTabSelectedAreaDivider))
            val serverName =
                "${LocaleManager.getText("area_current", "")}${LocaleManager.getText(WalletDataCenter.callbackUrl, "")}"
            (getCachedView(R.id.tvHomeTabSelectedArea) as TextView).text = serverName

        } else {
            AppUtils.setGone(getCachedView(R.id.tvHomeTabSelectedArea))
            AppUtils.setGone(getCachedView(R.id.tvHomeTabSelectedAreaDivider))
        }

        // 排队中时刷新悬浮窗文案
        if (SdkHolder.hasHelper) {
            if (SdkHolder.helper?.isQueuing() ?: false) {
                SdkHolder.helper?.updateFloatingView { viewHolder ->
                    val queueInfo = EnqueueTaskHelper.queueInfoSubject.value
                    // With a live enqueue subscription and queue info, the floating view shows
                    // queue progress; otherwise it shows the queue-success title and an enter-game
                    // label with a seconds count taken from the view's tag.
                    if (EnqueueTaskHelper.enqueueDisposable?.isDisposed == false && queueInfo != null) {
                        EnqueueTaskHelper.updateFloatingView(
                            activity,
                            viewHolder,
                            EnqueueTaskHelper.fallbackLiveData.value ?: false,
                            queueInfo
                        )
                    } else {
                        // Views are found once and kept in the view cache of viewHolder for later updates.
                        val titleView = (viewHolder.getViewCache()[R.id.tvFloatingEnqueueTitle]
                            ?: viewHolder.getChildView()?.findViewById<View>(R.id.tvFloatingEnqueueTitle)?.also {
                                viewHolder.getViewCache().put(R.id.tvFloatingEnqueueTitle, it)
                            }) as? TextView
                        titleView?.text = LocaleManager.getText("queue_success")
                        val enterGameView = (viewHolder.getViewCache()[R.id.tvFloatingEnqueueEnterGame]
                            ?: viewHolder.getChildView()?.findViewById<View>(R.id.tvFloatingEnqueueEnterGame)?.also {
                                viewHolder.getViewCache().put(R.id.tvFloatingEnqueueEnterGame, it)
                            }) as? TextView
                        if (enterGameView != null) {
                            enterGameView.text =
                                "${LocaleManager.getText("zennorio_enter_game")}(${enterGameView.tag}s)"
                        }
                    }
                }
            }
        }
    }

    /**
     * 调整用户信息布局大小，避免与启动按钮重叠
     */
    fun adjustUserInfoScale() {
        getCachedView(R.id.userInfoLayout).post {
            val userInfoLayout = getCachedView(R.id.userInfoLayout)
            val btnLauncher = getCachedView(R.id.btnLauncher)
            Logger.debug("bottom : ${userInfoLayout.bottom} , top : ${btnLauncher.top}")
            // Scales only when the user info overlaps the launch button. Example: button top 800,
            // layout top 500, 10 dp = 30 px, height 400 gives (800 − 500 − 30) / 400 = 0.675.
            if (userInfoLayout.bottom >= btnLauncher.top) {
                val resultScale =
                    (btnLauncher.top - userInfoLayout.top - AppUtils.dp2px(10)).toFloat() / userInfoLayout.height
                Logger.debug("btnTop : ${btnLauncher.top} , layoutTop : ${userInfoLayout.top} , layoutHeight : ${userInfoLayout.height} , resultScale : $resultScale")
                // A non-positive result leaves the layout at its current scale.
                if (resultScale <= 0) return@post
                userInfoLayout.scaleX = resultScale
                userInfoLayout.scaleY = resultScale
            }
        }
    }

    /**
     * 替换首页背景图
     * 优先使用最近下载的背景图，否则在需要时使用当前背景图或默认背景图
     */
    fun replaceMainBackground(forceSet: Boolean) {
        val deviceScreenResolution = activity.screenResolution()
        val currentKvInUse = SPUtils.getSharedPreferences().getString("key_md5_kv_in_use", "")
        val recentestDownloaded =
            SPUtils.getSharedPreferences().getString("key_md5_kv_recentest_downloaded$deviceScreenResolution", "")
        Logger.debug("replaceMainKVIfNeed begin: currentKvInUsed = $currentKvInUse, recentestDownloaded = $recentestDownloaded")
        if (!recentestDownloaded.isNullOrEmpty() &&
            (currentKvInUse.isNullOrEmpty() || currentKvInUse != recentestDownloaded)
        ) {
            val file = KvFileCleaner.getKvFile(context, recentestDownloaded)
            try {
                // A missing or unreadable file makes decodeFile return null, which fails
                // cropToScreenRatio's non-null parameter and lands in the catch.
                val mainKv = BitmapFactory.decodeFile(file.absolutePath)
                (getCachedView(R.id.ivGameBackground) as ImageView).setImageBitmap(cropToScreenRatio(mainKv))
                SnapshotCache.refreshSnapshot(activity)
                SPUtils.getSharedPreferences().putString("key_md5_kv_in_use", recentestDownloaded)
                Logger.debug("replaceMainKVIfNeed: use downLoadKv")
            } catch (e: Exception) {
                e.printStackTrace()
                // Clearing the newest md5 for this resolution stops later calls from retrying the
                // broken file; the in-use key is left as it was.
                SPUtils.getSharedPreferences().putString("key_md5_kv_recentest_downloaded$deviceScreenResolution", "")
            }
            return
        }
        // Without a newer download, forceSet falls back to the in-use image or the bundled
        // default; a null decode keeps whatever image is already set.
        if (forceSet) {
            try {
                val bitmap = if (!currentKvInUse.isNullOrEmpty()) {
                    Logger.debug("replaceMainKVIfNeed: use currentKv")
                    BitmapFactory.decodeFile(KvFileCleaner.getKvFile(context, currentKvInUse).absolutePath)
                } else {
                    Logger.debug("replaceMainKVIfNeed: use defaultKv")
                    BitmapFactory.decodeResource(resources, R.drawable.img_home_bg)
                }
                if (bitmap != null) {
                    (getCachedView(R.id.ivGameBackground) as ImageView).setImageBitmap(cropToScreenRatio(bitmap))
                }
                SnapshotCache.refreshSnapshot(activity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private val autoRefreshTask = object : Runnable {

        override fun run() {
            // The login state is refreshed only while the activity is resumed, but the task
            // reschedules itself every time.
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                val it = LoginManager2.isLoggedIn()
                Logger.debug("AutoRefresh login : $it")
                updateLoginState(it)
            }
            // nextInt(21) gives 0 to 20, so the next run comes 50 to 70 s later.
            val interval = Random(System.currentTimeMillis()).nextInt(21) + 50
            getMainHandler().postDelayed(this, interval * 1000L)
        }
    }


    /**
     * 更新公告按钮状态
     *
     * 此函数负责根据公告信息更新页面上的公告按钮状态，包括图标、背景颜色和文字内容。
     * 它会检查当前公告按钮中是否存在标签信息，并决定是否显示公告提示。
     *
     * @param info 公告信息，包含公告的各种属性，如图标、背景颜色等。如果为null，则只检查已记录的公告是否过期。
     */
    fun updateAnnouncement(info: AnnouncementInfo?) {
        // Null info only checks expiry: endTime is in seconds and is compared with the current
        // time divided by 1000.
        if (info == null) {
            // 如果公告已经过期，取消公告气泡
            val infoTag =
                (getCachedView(R.id.btnMsg) as FrameLayout).getTag(R.id.tag_announcement_info)

            if (infoTag != null) {
                val tagInfo = infoTag as? AnnouncementInfo
                // 检查当前时间是否超过公告的结束时间
                if (tagInfo != null && System.currentTimeMillis() / 1000 >= tagInfo.endTime) {
                    // 如果已过期，则清除公告气泡和相关资源
                    AppUtils.setGone(getCachedView(R.id.tvAnnouncementTip))
                    (getCachedView(R.id.ivMsg) as ImageView).setImageResource(R.drawable.selector_btn_nav_message)
                }
            }
            return
        }
        val announcementId = info.id

        // 检查公告信息是否无效
        if (announcementId == 0L) {
            // An id of 0 goes through markAnnouncementRead, which clears the bubble and custom
            // icon.
            markAnnouncementRead()
            return
        }

        // 读取已阅读公告列表
        val jsonSetStr = SPUtils.getSharedPreferences().getString("key_set_of_announcement_id_json", "")
        // An id already in the read list returns before the tag is set, leaving the button as it
        // is.
        val announcementIdSet = (if (jsonSetStr != null) {
            AppUtils.getGson().fromJson<ArrayList<String>>(jsonSetStr, object : TypeToken<ArrayList<String>>() {}.type)
                ?: arrayListOf()
        } else {
            arrayListOf()
        })

        // 检查公告是否已阅读
        if (announcementId.toString() in announcementIdSet) return

        (getCachedView(R.id.btnMsg) as FrameLayout).setTag(R.id.tag_announcement_info, info)

        // 加载并显示公告图标
        Glide.with(activity)
            .load(info.icon)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(object : SimpleTarget<Drawable>() {
                // A failed icon load restores the default nav icon.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    (getCachedView(R.id.ivMsg) as ImageView).setImageResource(R.drawable.selector_btn_nav_message)
                }

                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    if (resource is GifDrawable) {
                        // -1 is GifDrawable's loop-forever value, so the icon animates until it is
                        // replaced.
                        resource.setLoopCount(-1)
                        (getCachedView(R.id.ivMsg) as ImageView).setImageDrawable(resource)
                        resource.start()
                    } else {
                        (getCachedView(R.id.ivMsg) as ImageView).setImageDrawable(resource)
                    }
                }
            })

        // 设置公告标签的背景和随文字颜色
        (getCachedView(R.id.tvAnnouncementTip) as TextView).background = when (info.fontStyle) {
            // fontStyle 0 gives the black label with brand-colored text; any other value gives the
            // yellow label with gray text.
            0 -> ContextCompat.getDrawable(context, R.drawable.lable_home_receive_black)
            else -> ContextCompat.getDrawable(context, R.drawable.lable_home_receive_yellow)
        }
        (getCachedView(R.id.tvAnnouncementTip) as TextView).setTextColor(
            when (info.fontStyle) {
                0 -> ContextCompat.getColor(context, R.color.text_brand_2)
                else -> ContextCompat.getColor(context, R.color.gray_gray01)
            }
        )

        // 设置公告标签的文字内容并控制其可见性
        if (info.words.isNotBlank()) {
            // Blank words hide the bubble while the icon still updates.
            AppUtils.show(getCachedView(R.id.tvAnnouncementTip))
            (getCachedView(R.id.tvAnnouncementTip) as TextView).text = info.words
        } else {
            AppUtils.setGone(getCachedView(R.id.tvAnnouncementTip))
        }

    }

    // ==================== 权限请求 ====================

    /**
     * 检查通知权限
     * 如果用户未开启通知，根据系统版本决定是系统请求还是显示自定义对话框
     */
    fun checkNotificationPermission() {
        // Asks only when notifications are off and more than 14 days passed since
        // key_last_time_close; with the default of 0 the time test passes.
        val lastTimeClose = SPUtils.getSharedPreferences().getLong("key_last_time_close", 0L)
        if (!AppUtils.isNotificationEnabled(activity) && System.currentTimeMillis() - lastTimeClose > TimeUnit.DAYS.toMillis(
                14
            )
        ) {
            // On API 33 and later, POST_NOTIFICATIONS is a runtime permission: no rationale needed
            // means the custom dialog, otherwise a system request with notificationRequestCode.
            // Earlier versions always get the custom dialog.
            if (Build.VERSION.SDK_INT >= 33) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                ) {
                    // 无需展示权限说明时显示自定义对话框
                    notificationDialog = NoticeDialog2(activity)
                    notificationDialog?.show()
                } else {
                    // 发起权限请求
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        notificationRequestCode
                    )
                }
            } else {
                // Android 13以下版本直接显示自定义对话框
                notificationDialog = NoticeDialog2(activity)
                notificationDialog?.show()
            }
        }
    }

    fun startAutoRefresh() {
        // Removing first keeps a single refresh chain however often this is called.
        getMainHandler().removeCallbacks(autoRefreshTask)
        getMainHandler().post(autoRefreshTask)
    }

    /**
     * 注册生命周期监听器
     * 用于监听应用的前后台切换，并在切换时执行相应的操作
     */
    fun registerLifecycleObserver() {
        // 获取进程生命周期所有者
        val processLifecycleOwner = ProcessLifecycleOwner.get()
        // 添加生命周期观察者
        processLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * 刷新钱包信息
     */
    fun refreshWalletInfo() {
        // Only issues the request; the page is updated by the WalletEvent subscription set up in
        // the constructor.
        RemindManager.requestWallet()
    }

    /**
     * 封装的生命周期观察者
     * 用于响应应用前后台切换事件，并根据需要执行相应的操作
     */
    private val lifecycleObserver = object : LifecycleObserver {
        // 用于标记是否曾切换到后台
        private var wasInBackground = false

        /**
         * 处理应用切换到前台的事件
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onForegroundFromSystem() {
            Logger.debug("onForegroundFromSystem")
            // Listens to the whole process. User info is fetched only after at least one trip to
            // the background and when ActivityHolder's activity is not this page's activity; once
            // set, wasInBackground stays true.
            if (wasInBackground && activity != ActivityHolder.getInstance().activity) {
                // 仅当前 Activity 不在栈顶时执行
                fetchUserInfo()
            }


        }

        /**
         * 处理应用切换到后台的事件
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onBackgroundFromSystem() {
            Logger.debug("onBackgroundFromSystem")
            wasInBackground = true
        }

    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Any finger-up anywhere in the page closes an open coin popup before child views get the
        // event.
        if (ev.action == MotionEvent.ACTION_UP && (popupWindow != null && popupWindow!!.isShowing)) {
            popupWindow?.dismiss()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 处理配置更改的方法
     *
     * @param newConfig 新的配置信息，包含设备的屏幕方向等信息
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        // 调用父类的onConfigurationChanged方法
        super.onConfigurationChanged(newConfig)
        // Like onResume, the resolution check runs after a 100 ms delay.
        Logger.debug("onConfigurationChanged")
        // 延时100ms后检查分辨率是否变化
        getMainHandler().postDelayed({ checkResolutionChange() }, 100)

    }

    /**
     * 为下载按钮设置显隐和点击事件
     * 根据 Box 配置决定是否显示下载按钮，点击后跳转到浏览器打开下载链接
     */
    fun setupDownloadButton() {
        try {
            // Expects a JSON object with an android object holding enable and url; malformed
            // config or a missing key throws and hides the button.
            val androidConfig =
                JSONObject(Box.getString("download_native_game_config", "")).getJSONObject("android")
            val downloadEnable = androidConfig.getBoolean("enable")
            val downloadUrl = androidConfig.getString("url")
            Logger.debug("btnDownload set with box: enable = $downloadEnable, url = $downloadUrl")
            if (downloadEnable) {
                AppUtils.show(getCachedView(R.id.btnDownload))
                // Called from the constructor and on each logged-in refresh, so the listener is
                // set again each time with the latest url.
                AppUtils.setSafeClickListener(getCachedView(R.id.btnDownload)) {
                    ActionType.PLAYER_FRONT_PAGE_BUTTON_CLICK.trackWithBody(TrackPlayerFrontPageButtonClick(
                            button_type = 8,
                        )
                    )
                    try {
                        Logger.debug("btnDownload click: jump to EXTERNAL_BROWSER, enable = $downloadEnable, url = $downloadUrl")
                        // 跳转浏览器打开下载链接
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(downloadUrl)
                        // A bad url or no activity to handle it throws, and the error is only
                        // logged.
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        Logger.debug("btnDownload click: can't jump to EXTERNAL_BROWSER, e=${e.message}")
                    }
                }
            } else {
                AppUtils.setGone(getCachedView(R.id.btnDownload))
            }
        } catch (e: Exception) {
            Logger.debug("btnDownload: box parse error, e=${e.message}")
            AppUtils.setGone(getCachedView(R.id.btnDownload))
        }
    }

    /**
     * Activity销毁时的处理
     * 清理生命周期观察者
     */
    override fun onDestroy() {
        Logger.debug("onDestroy")
        val processLifecycleOwner = ProcessLifecycleOwner.get()
        processLifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        // Stops the refresh loop and detaches the process observer so it no longer calls into this
        // page.
        getMainHandler().removeCallbacks(autoRefreshTask)
    }

    /**
     * Activity恢复时的处理
     * 检查分辨率是否变化，处理通知对话框状态，并初始化UI和检查应用状态
     */
    override fun onResume() {
        Logger.debug("onResume")
        // 延迟检查分辨率是否变化
        getMainHandler().postDelayed({ checkResolutionChange() }, 100)
        // 如果通知已开启则关闭对话框
        if (AppUtils.isNotificationEnabled(activity)) {
            notificationDialog?.dismiss()
        }

        // 更新A/B测试配置
        AbTestManager.refresh()

        // Runs only while initialized is false; the constructor and the sign-out paths set it to
        // true.
        if (!initialized) {
            // 刷新 Box 配置
            Box.pullClientConfig(context)
            // 刷新云配置
            CloudConfig.pullFunctionShieldConfig(context)
            updateLoginState(LoginManager2.isLoggedIn())
            Logger.debug("onResume: callLogin")
            // 获取用户信息
            fetchUserInfo()
            // 仅在未触发强更的情况下再检查更新
            if (!UpgradeManager.isForceUpdating()) {
                // Skipped while a forced update is running, so no second check starts over it.
                UpgradeManager.startUpgradeCheck(activity, null, type = 1)
            }

            ServiceRegistry.loadFirst(IPatchService::class.java)?.fetchCloudSdkPatch(context)
        }
    }

    /**
     * 清理视图缓存
     * 释放缓存的视图引用
     */
    fun clearViewCache() {
        // After clearing, the next getCachedView call for an id looks the view up again.
        viewCache?.clear()
    }

    private var viewCache: HashMap<Int, View>? = null
    /**
     * 获取缓存的视图
     *
     * @param viewId 视图的资源ID
     * @return 获取到的视图
     */
    fun getCachedView(viewId: Int): View {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // Each view is found once and kept; a missing id throws at the !!, so ids must belong to
        // the inflated layout.
        return viewCache!!.getOrPut(viewId) {
            findViewById<View>(viewId)!!
        }
    }
}
