/*
 * Builds the account page: it shows the user id, a play-card status icon and a set of entry rows,
 * and hides each row whose feature key CloudConfig reports as shielded. The card icon is first set
 * from the boolean extra that Launcher2.start puts in the intent. onResume then replaces it
 * through loadWalletInfo, which fetches the wallet from a lazily created WalletRepository while a
 * LoadingDialog is up. Click handlers are small function objects: OpenUserCenterAction checks the
 * queue state before opening the account user center, and PlayCardRechargeAction starts payment
 * and reloads the wallet through the activity it holds. A guide label uses two shared-preference
 * keys to stay visible for seven days from its first showing, or until the understand row is
 * tapped.
 */
package com.landaren.zennorio.ui

import app.util4.putBoolean
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import app.cloud.ApiErrorHandler
import pritario.PritaRioManager
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.track.TrackPlayerRecharge
import com.landaren.combo.MHYCombo
import com.landaren.combo.interf.IAccountModule
import com.landaren.gamecloud.torvinor.SdkLoginManager
import app.dialog2.LoadingDialog
import app.event.FeedbackRemindEvent
import app.event.RemindManager
import app.holder.SdkHolder
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_user_info.*
import app.language.LocaleManager
import app.page.lifecycle.disposeOnDestroy
import app.log.Logger
import app.h5log.LoginManager2
import com.landaren.zennorio.app.SdkReconstructActivity
import app.pay.WalletRepository
import service.registry.ServiceRegistry
import app.util4.EventBus
import app.util.setGone
import app.util.setSafeClickListener
import app.util.setVisibleOrGone
import app.util.show
import app.util4.AppUtils.showToast
import io.reactivex.functions.Consumer

class UserInfoActivity : SdkReconstructActivity() {

    /**
     * WalletModelFactory creates this on the first read of walletModel, so no repository exists
     * until a wallet load happens.
     */
    private val walletModelLazy = lazy(WalletModelFactory)

    /**
     * Created lazily, so the dialog is only built when loadWalletInfo first needs it; it is bound
     * to this activity instance.
     */
    private val loadingDialogLazy = lazy {
        LoadingDialog(this@UserInfoActivity)
    }

    private val walletModel: WalletRepository
        get() = walletModelLazy.value

    private val loadingDialog: LoadingDialog
        get() = loadingDialogLazy.value

    /**
     * Set after the first show and never reset, so only the first wallet load of this activity
     * instance shows the dialog; later loads still dismiss it when they finish.
     */
    private var dialogShown = false

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        // Each creation registers a new AccountNotifyCallback; if accountModule() returns null,
        // nothing is registered.
        MHYCombo.accountModule()?.registerNotifyCallback(AccountNotifyCallback())

        titleBar.setTitle("") {
            onBackPressed()
        }
        // The double-bang throws if the title bar layout lacks titleBarRoot; clearing the
        // background removes the root's own drawable.
        titleBar.findViewById<View>(R.id.titleBarRoot)!!.background = null

        tvPassId.setText(LoginManager2.getUserId())

        // 请求接口过程中直接采用intent中的船卡状态
        val cardAvail = intent.getBooleanExtra(Launcher2.KEY_PLAY_CARD_AVAILABLE, false)
        ivCardStatus.setImageResource(
            if (cardAvail) R.drawable.icon_common_playcard_default else R.drawable.icon_common_playcard_disable
        )
        // The listener is attached before the visibility check, which makes this work because a
        // gone view receives no clicks.
        llPassportSecurity.setSafeClickListener(OpenUserCenterAction)
        if (CloudConfig.isFunctionShielded(this, "cg.key_function_account_setting")) {
            llPassportSecurity.setGone()
        } else {
            llPassportSecurity.show()
        }

        mTvAboutCloudYS.setText(LocaleManager.getText("setting_about_app_title"))
        llAbout.setSafeClickListener {
            AboutActivity.start(this@UserInfoActivity)
        }

        // The row is dropped only when both record keys are shielded; if either is open, it stays
        // and leads to ConsumeListActivity.
        if (CloudConfig.isFunctionShielded(this, "cg.key_function_free_time_consume_record")
            && CloudConfig.isFunctionShielded(this, "cg.key_function_consume_record")
        ) {
            llConsumeRecord.setGone()
        } else {
            llConsumeRecord.setSafeClickListener {
                ConsumeListActivity.start(this@UserInfoActivity)
            }
        }

        // 游戏设置入口
        if (Box.getBoolean("enable_queue_success_shock_tip", true)
            || Box.getBoolean("enable_long_time_light", true)
            || !CloudConfig.isFunctionShielded(this, "cg.key_function_select_node")
            || !CloudConfig.isFunctionShielded(this, "cg.function_setting_coin_queue")
            || SettingsActivity.isLanguageSelectable(this)
        ) {
            // Any one of the five conditions keeps the row. Both Box flags default to true, so the
            // row is hidden only when both are stored false, both keys are shielded and no
            // language choice is offered.
            llSettings.show()
            llSettings.setSafeClickListener {
                SettingsActivity.openSettings(this@UserInfoActivity)
            }
        } else {
            llSettings.setGone()
        }
        mTvUnderstandCloudYS.setText(LocaleManager.getText("setting_understand_app_title"))
        llUnderstand.setSafeClickListener {
            UnderstandActivity.start(this@UserInfoActivity)
            tvGuideToKnownZennoRio.setGone()
            // The clicked flag takes priority in the check below, so after one tap the guide stays
            // hidden on every later creation, whatever the timestamp.
            SPUtils.getSharedPreferences().putBoolean("key_guide_to_known_cg_clicked", true)
        }

        if (CloudConfig.isFunctionShielded(this, "cg.key_function_feedback")) {
            llFeedback.setGone()
        } else {
            llFeedback.show()
            llFeedback.setSafeClickListener {
                // The URL is read at tap time rather than at creation.
                val url = CloudConfig.feedbackUrl
                Logger.debug("open url -> $url")
                PritaRioManager.openUrl(this@UserInfoActivity, url)
            }
        }
        if (CloudConfig.isFunctionShielded(this, "cg.key_function_play_card")) {
            ivCardStatus.setGone()
        } else {
            ivCardStatus.show()
            ivCardStatus.setSafeClickListener(PlayCardRechargeAction(this))
        }

        // The clicked flag wins; otherwise the stored timestamp decides, with -1 meaning never
        // shown. Example: first shown at time T, the guide stays visible until more than 604800000
        // ms (seven days) have passed since T.
        if (!SPUtils.getSharedPreferences().getBoolean("key_guide_to_known_cg_clicked", false)) {
            val timestamp = SPUtils.getSharedPreferences().getLong("key_guide_to_known_cg_timestamp", -1L)
            if (timestamp < 0L) {
                // 从未展示过 需要展示
                tvGuideToKnownZennoRio.show()
                SPUtils.getSharedPreferences().edit()
                    .putLong("key_guide_to_known_cg_timestamp", System.currentTimeMillis()).apply()
                // Posting defers the scroll until after layout; Int.MAX_VALUE scrolls as far as
                // the container allows, to the end of its content.
                userInfoLayoutContainer.post {
                    userInfoLayoutContainer.smoothScrollBy(
                        0, Int.MAX_VALUE
                    )
                }
            } else if (System.currentTimeMillis() - timestamp > TimeUnit.DAYS.toMillis(7)) {
                // 距离第一次已经超过7天
                tvGuideToKnownZennoRio.setGone()
            } else {
                // 7天之内 需要展示
                tvGuideToKnownZennoRio.show()
                userInfoLayoutContainer.post {
                    userInfoLayoutContainer.smoothScrollBy(
                        0, Int.MAX_VALUE
                    )
                }
            }
        } else {
            tvGuideToKnownZennoRio.setGone()
        }

        // Remind events update the feedback red dot while the activity lives; disposeOnDestroy
        // ties the subscription to this activity.
        EventBus.observeType(FeedbackRemindEvent::class.java)
            .subscribe {
                tvFeedbackRedDot.setVisibleOrGone(it.remind)
            }.disposeOnDestroy(this)

        // Sets the dot from the stored flag so it is correct before any event arrives.
        tvFeedbackRedDot.setVisibleOrGone(RemindManager.isRedDotShownFlag())
    }

    override fun onLiuhaiRectChange(rect: Rect?) {
        super.onLiuhaiRectChange(rect)
        // A null rect leaves the title bar padding unchanged.
        rect?.let {
            titleBar.applyLiuhaiPadding(it)
        }
    }

    /**
     * Only onAccountSwitch acts; the other notifications are ignored.
     */
    class AccountNotifyCallback : IAccountModule.IMiHoYoSDKNotifyCallback {
        override fun onBindUserCenterNotify(accountId: String?, ticket: String?, bindType: String?) {
        }

        override fun onBindPhoneNotify(realName: String?) {
        }

        // 账号切换
        override fun onAccountSwitch() {
            SdkLoginManager.instance.logoutWithoutConfirm()
            // After logout, any running queue countdown is cancelled. The helper check and safe
            // calls make this a no-op when there is no helper or cache.
            if (SdkHolder.hasHelper && SdkHolder.cache?.isCounting() == true) {
                SdkHolder.cache?.cancel()
            }
        }

        override fun onRealNameNotify(realName: String?) {
        }

        override fun onOpenBind() {
        }
    }

    /**
     * Holds the activity so the result callback can reach its private loadWalletInfo, which this
     * nested class is allowed to call.
     */
    class PlayCardRechargeAction(private val activity: UserInfoActivity) : () -> Unit {
        override fun invoke() {
            // With charging shielded, tapping the card icon does nothing.
            if (CloudConfig.isFunctionShielded(activity, "cg.key_function_charge")) {
                return
            }
            // If no PayService is registered, loadFirst yields null and no payment starts.
            ServiceRegistry.loadFirst(PayService::class.java)?.pay(
                activity,
                onResult = { RechargeResultAction(this).invoke() },
                source = TrackPlayerRecharge.Source.UserInfoPagePlayCardLabel
            )
        }

        /**
         * After the pay flow reports a result, this reloads the wallet and, with it, the card
         * icon.
         */
        class RechargeResultAction(private val action: PlayCardRechargeAction) : () -> Unit {
            override fun invoke() {
                action.activity.loadWalletInfo()
            }
        }
    }

    object OpenUserCenterAction : () -> Unit {
        override fun invoke() {
            // The user is queueing when a helper exists and its cache is counting.
            // forbid_enqueue_logout defaults to true, so by default the user center is blocked
            // with a toast during a queue.
            val isQueueing = SdkHolder.hasHelper && SdkHolder.cache?.isCounting() == true
            val isBlock = Box.getBoolean("forbid_enqueue_logout", true)
            if (isQueueing && isBlock) {
                showToast(LocaleManager.getText("blocked_when_queuing"))
                return
            }
            MHYCombo.accountModule()?.openUserCenter(UserCenterCallback)
        }
    }

    /**
     * The account SDK reports the user-center result here; the page has nothing to update for it.
     */
    object UserCenterCallback : IAccountModule.IUserCenterCallback {
        override fun onResult(type: String, code: Int?, msg: String) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including return from recharge or settings, but only for a
        // logged-in user.
        if (LoginManager2.isLoggedIn()) {
            loadWalletInfo()
            RemindManager.requestRedDot()
        }
    }

    /**
     * The initializer of walletModelLazy; each invocation builds a new WalletRepository.
     */
    internal object WalletModelFactory : () -> WalletRepository {
        override fun invoke(): WalletRepository {
            return WalletRepository()
        }
    }

    private fun loadWalletInfo() {
        if (!dialogShown) {
            loadingDialog.show()
            dialogShown = true
        }
        // Success and error both dismiss the dialog. On success, null data leaves the icon as set
        // from the intent or an earlier load.
        walletModel
            .fetchWallet()
            .subscribe(
                Consumer<BaseEntity<WalletInfo>> {
                    loadingDialog.dismiss()
                    it.data?.let {
                        // Uses the same drawable choice as onCreate, now taken from the fetched
                        // WalletInfo.
                        ivCardStatus.setImageResource(
                            if (it.cardAvailable()) R.drawable.icon_common_playcard_default
                            else R.drawable.icon_common_playcard_disable
                        )
                    }
                },
                ApiErrorHandler(mBlock = { _, _ ->
                    loadingDialog.dismiss()
                })
            ).disposeOnDestroy(this)
    }

    /**
     * The companion doubles as the launcher. Starting the page without start leaves the extra
     * absent, so the icon shows disabled until the wallet loads.
     */
    companion object Launcher2 {

        const val KEY_PLAY_CARD_AVAILABLE = "play_card_available"

        fun start(context: Context, playCardAvailable: Boolean) {
            Intent(context, UserInfoActivity::class.java).apply {
                putExtra(KEY_PLAY_CARD_AVAILABLE, playCardAvailable)
            }.also {
                context.startActivity(it)
            }
        }
    }

}
