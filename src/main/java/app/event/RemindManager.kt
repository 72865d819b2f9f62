/*
 * Starts server requests for wallet, announcements, notifications and red dots, and reports each
 * result by posting an event on EventBus. Every public method first asks m__m whether the call is
 * redirected; if it is, invocationDispatch runs in its place and the local body is skipped. Each
 * request kind has its own loading flag, so a repeat call returns at once while one is in flight.
 * The red-dot result is also cached in redDotShown and read back through isRedDotShownFlag.
 */
package app.event

import android.annotation.SuppressLint
import androidx.appcompat.app.AppCompatActivity
import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.cloud.ApiErrorHandler
import app.cloud.CloudApi
import app.h5log.LoginManager2
import app.log.Logger
import app.page.lifecycle.disposeOnDestroy
import app.pay.WalletRepository
import app.text.RuntimeConfigLoader
import app.util4.AppUtils
import app.util4.EventBus
import app.util4.LanguageManager
import zennorio.bridge.NotificationApi
import network.RetrofitClient
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.interfaces.remind.RedDotRequest
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import reddot.api.RedDotApi
import java.util.Locale

object RemindManager {
    /**
     * When set, it is consulted at the top of each method with a fixed id and a per-method index;
     * while it is null, every method runs its own body.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Single shared repository, used by requestWallet and handed out by getWalletStore.
     */
    private val walletStore = WalletRepository()

    /**
     * In-flight guards, one per request kind; each is set before subscribing and cleared in that
     * request's callbacks.
     */
    private var walletRequesting = false
    private var announcementChecking = false
    private var notificationLoading = false
    private var announcementInfoLoading = false
    private var redDotLoading = false
    private var redDotShown = false

    fun getWalletStore(): WalletRepository {
        if (m__m?.isRedirect("-6e6fc15d", 0) == true) {
            return m__m?.invocationDispatch("-6e6fc15d", 0, this, *EmptyArgs.EMPTY) as WalletRepository
        }
        return walletStore
    }

    /**
     * Fetches the wallet for a logged-in user and posts WalletEvent only when the response carries
     * data; errors are only logged with their code.
     */
    @SuppressLint("CheckResult")
    fun requestWallet() {
        if (m__m?.isRedirect("-6e6fc15d", 1) == true) {
            m__m?.invocationDispatch("-6e6fc15d", 1, this, *EmptyArgs.EMPTY)
            return
        }
        if (!LoginManager2.isLoggedIn()) {
            return
        }
        if (walletRequesting) {
            return
        }
        walletRequesting = true

        // doFinally also clears the guard when the stream ends by disposal, a case in which
        // neither callback runs.
        walletStore.fetchWallet()
            .doFinally {
                walletRequesting = false
            }
            .subscribe({
                walletRequesting = false
                val d = it.data
                if (d != null) {
                    EventBus.post(WalletEvent(d))
                }
            }, ApiErrorHandler { code, _ ->
                walletRequesting = false
                Logger.debug("refresh wallet error $code")
            })
    }

    /**
     * Requests alert announcements unless the announcement function is shielded in cloud config
     * for this activity or no user is logged in, and posts any response data as RedDotEvent.
     */
    fun checkAnnouncement(activity: AppCompatActivity) {
        if (m__m?.isRedirect("-6e6fc15d", 2) == true) {
            m__m?.invocationDispatch("-6e6fc15d", 2, this, activity)
            return
        }
        if (CloudConfig.isFunctionShielded(activity, "cg.key_function_announcement")) {
            return
        }
        if (!LoginManager2.isLoggedIn()) {
            return
        }
        if (announcementChecking) {
            return
        }
        announcementChecking = true
        // The query uses the configured announcement region, the activity's package name, the
        // saved language code lowercased and the user id.
        val disposable = AppUtils.applySchedulers(
            RetrofitClient.getOrCreate(CloudApi::class.java).getAlertAnnouncement(
                "clgm",
                "clgm_cn",
                RuntimeConfigLoader.getInstance().appEnv.announcement.region,
                "android",
                activity.packageName,
                LanguageManager.getSpLanguageCode().lowercase(Locale.getDefault()),
                LoginManager2.getUserId(),
                10
            )
        )
            .doFinally {
                announcementChecking = false
            }
            .subscribe({
                announcementChecking = false
                it.data?.let { data -> EventBus.post(RedDotEvent(data)) }
            }, ApiErrorHandler(false, false) { code, _ ->
                announcementChecking = false
                Logger.debug("checkAnnouncementRedDot error $code")
            })
        // Ties this subscription to the activity through disposeOnDestroy; the other request
        // methods drop their Disposable and suppress the CheckResult lint check instead.
        disposable.disposeOnDestroy(activity)
    }

    /**
     * Needs no login; posts AnnouncementInfoEvent with the data on success, nothing when the data
     * is null, and AnnouncementInfoEvent(null) on any error.
     */
    @SuppressLint("CheckResult")
    fun requestAnnouncementInfo() {
        if (m__m?.isRedirect("-6e6fc15d", 4) == true) {
            m__m?.invocationDispatch("-6e6fc15d", 4, this, *EmptyArgs.EMPTY)
            return
        }
        if (announcementInfoLoading) {
            return
        }
        announcementInfoLoading = true
        AppUtils.applySchedulers(
            RetrofitClient.getOrCreate(CloudApi::class.java).getAnnouncementInfo()
        )
            .subscribe({
                announcementInfoLoading = false
                val data = it.data
                if (data != null) {
                    EventBus.post(AnnouncementInfoEvent(data))
                }
            }, ApiErrorHandler { _, _ ->
                announcementInfoLoading = false
                EventBus.post(AnnouncementInfoEvent(null))
            })
    }

    /**
     * Lists notifications for a logged-in user and posts ActiveRewardEvent only for a non-empty
     * list; errors just clear the guard.
     */
    @SuppressLint("CheckResult")
    fun requestNotifications() {
        if (m__m?.isRedirect("-6e6fc15d", 3) == true) {
            m__m?.invocationDispatch("-6e6fc15d", 3, this, *EmptyArgs.EMPTY)
            return
        }
        if (!LoginManager2.isLoggedIn()) {
            return
        }
        if (notificationLoading) {
            return
        }
        notificationLoading = true
        AppUtils.applySchedulers(
            RetrofitClient.getOrCreate(NotificationApi::class.java).listNotification()
        )
            .subscribe({
                notificationLoading = false
                val list = it.data?.list
                if (!list.isNullOrEmpty()) {
                    EventBus.post(ActiveRewardEvent(list))
                }
            }, ApiErrorHandler { _, _ ->
                notificationLoading = false
            })
    }

    /**
     * Loads red dots for the current user, caches whether any should show and posts
     * FeedbackRemindEvent with that value; on error nothing is cached or posted.
     */
    @SuppressLint("CheckResult")
    fun requestRedDot() {
        if (m__m?.isRedirect("-6e6fc15d", 7) == true) {
            m__m?.invocationDispatch("-6e6fc15d", 7, this, *EmptyArgs.EMPTY)
            return
        }
        if (redDotLoading) {
            return
        }
        redDotLoading = true
        AppUtils.applySchedulers(
            RetrofitClient.getOrCreate(RedDotApi::class.java)
                .fetchRedDots(
                    RedDotRequest(
                        "clgm_cn",
                        "cg_cn",
                        LoginManager2.getUserId(),
                        10
                    )
                )
        )
            .subscribe({ resp  ->
                redDotLoading = false

                // True if at least one info has display set, and false when data or infos is
                // missing; for example displays [false, true] give true, while an empty list gives
                // false.
                val shown =  resp.data?.infos?.any { it.display } ?: false
                setRedDotShown(shown)
                EventBus.post(FeedbackRemindEvent(shown))
            }, ApiErrorHandler { code, msg ->
                redDotLoading=false
            })
    }

    /**
     * requestRedDot calls this before posting its event, so a listener that reads
     * isRedDotShownFlag sees the new value.
     */
    fun setRedDotShown(shown: Boolean) {
        if (m__m?.isRedirect("-6e6fc15d", 6) == true) {
            m__m?.invocationDispatch("-6e6fc15d", 6, this, shown)
            return
        }
        redDotShown = shown;
    }

    /**
     * Returns the value last stored by setRedDotShown, which is false until the first call.
     */
    fun isRedDotShownFlag() =
        if (m__m?.isRedirect("-6e6fc15d", 5) == true) m__m?.invocationDispatch("-6e6fc15d", 5, this, *EmptyArgs.EMPTY) as Boolean
        else redDotShown

}
