/*
 * Polls wallet data every 30 seconds from a dedicated background HandlerThread and publishes the
 * results to the UI through sticky LiveData. ensureHandlerThread lazily creates the thread and a
 * Handler. On each MSG_WALLET_UPDATE message, that Handler calls refreshOnUiThread and re-queues
 * the same message after UPDATE_INTERVAL_MS. restartUpdates and stopUpdates edit that message
 * queue, and onCleared quits the looper. Each refresh runs on the activity's UI thread: it
 * requests wallet info from PayService, fetches red dots, and two seconds later loads
 * notifications, with every subscription tied to the activity's destruction.
 */
package app.notch

import android.os.Handler
import android.os.HandlerThread
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import app.error.ApiExceptionHandler
import app.h5log.LoginManager2
import app.page.lifecycle.disposeOnDestroy
import app.util4.AppUtils
import app.util4.StickyLiveData
import app.util4.AppUtils.getMainHandler
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.interfaces.NotificationList
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.interfaces.remind.RedDotRequest
import com.landaren.gamecloud.playcenter.entity.FloatMlRecyclerViewBean
import com.landaren.gamecloud.playcenter.main.MainActivity
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import maintenance.MaintenanceDialog
import com.landaren.hotfix.runtime.patch.EmptyArgs
import reddot.api.RedDotApi
import zennorio.bridge.NotificationApi
import network.RetrofitClient
import service.registry.ServiceRegistry

class WalletViewModel : ViewModel() {

  /**
   * Must be assigned before refreshOnUiThread runs, because reading a lateinit too early throws.
   * It also owns every subscription through disposeOnDestroy and hosts the maintenance dialog.
   */
  lateinit var activity: AppCompatActivity

  /**
   * Stays null until ensureHandlerThread runs. onCleared resets it to null, so a later
   * ensureHandlerThread builds a fresh thread.
   */
  var handler: Handler? = null

  var listener: StateHolder? = null
  /**
   * Holds the last wallet payload that came back with retCode 0. The same value goes to
   * walletInfoLiveData.
   */
  var walletInfo: WalletInfo? = null
  /**
   * Passed to getWalletInfo on every refresh.
   */
  var currentIndex = DEFAULT_INDEX
  var walletId = ""

  var toastLiveData = StickyLiveData<String>()
  val balanceLiveData = StickyLiveData<Boolean>()
  val redDotLiveData = StickyLiveData<Boolean>()
  val stringLiveData = StickyLiveData<String>()
  val objectLiveData = StickyLiveData<Any>()
  val flagLiveData = StickyLiveData<Boolean>()
  val intLiveData = StickyLiveData<Int>()
  val boolLiveData = StickyLiveData<Boolean>()
  val confirmLiveData = StickyLiveData<Boolean>()
  val countLiveData = StickyLiveData<Int>()
  val mlLiveData = StickyLiveData<FloatMlRecyclerViewBean>()
  val loadingLiveData = StickyLiveData<Boolean>()
  val payLiveData = StickyLiveData<Boolean>()
  val dialogLiveData = StickyLiveData<Boolean>()
  val walletInfoLiveData = StickyLiveData<WalletInfo>()
  val notificationLiveData = StickyLiveData<NotificationList>()
  val refreshLiveData = StickyLiveData<Boolean>()
  val pairLiveData = StickyLiveData<Pair<Boolean, Int>>()
  val mainActivityLiveData = StickyLiveData<MainActivity.ToastConfig>()

  fun ensureHandlerThread() {
    // Every method here except onCleared first asks runtimeDirector. When it redirects, the call
    // goes to invocationDispatch and the local body is skipped.
    if (runtimeDirector?.isRedirect("119602f8", 34) == true) {
      runtimeDirector?.invocationDispatch("119602f8", 34, this, *EmptyArgs.EMPTY)
      return
    }
    // The null check keeps one thread per handler, so repeated calls reuse it.
    if (handler == null) {
      val thread = HandlerThread(WALLET_UPDATE_THREAD_NAME)
      thread.start()
      handler = Handler(
        thread.looper,
        Handler.Callback { message ->
          if (runtimeDirector?.isRedirect("3c291e8", 0) == true) {
            return@Callback runtimeDirector?.invocationDispatch("3c291e8", 0, this, message) as Boolean
          }
          // Refreshes, then re-arms itself for the next round
          if (message.what == MSG_WALLET_UPDATE) {
            refreshOnUiThread()
            // Starting at t=0, refreshes run at roughly 0 s, 30 s and 60 s. The delay counts from
            // when refreshOnUiThread returns, and that method only posts to the UI thread, so it
            // does not wait for the network.
            handler?.sendEmptyMessageDelayed(MSG_WALLET_UPDATE, UPDATE_INTERVAL_MS)
          }
          true
        },
      )
    }
  }

  fun restartUpdates() {
    if (runtimeDirector?.isRedirect("119602f8", 32) == true) {
      runtimeDirector?.invocationDispatch("119602f8", 32, this, *EmptyArgs.EMPTY)
      return
    }
    ensureHandlerThread()
    // Running remove-then-send on the handler thread orders it after any callback already in
    // progress. Removing first leaves only one pending update message, so restarting never doubles
    // the polling rate.
    handler?.post {
      handler?.removeMessages(MSG_WALLET_UPDATE)
      handler?.sendEmptyMessage(MSG_WALLET_UPDATE)
    }
  }

  fun stopUpdates() {
    if (runtimeDirector?.isRedirect("119602f8", 33) == true) {
      runtimeDirector?.invocationDispatch("119602f8", 33, this, *EmptyArgs.EMPTY)
      return
    }
    // This is posted rather than run directly, so it executes after a callback that is mid-run and
    // also drops the message that callback just re-queued.
    handler?.post { handler?.removeMessages(MSG_WALLET_UPDATE) }
  }

  override fun onCleared() {
    // quitSafely drops messages that are still delayed, which ends the 30-second loop and lets the
    // thread finish.
    handler?.looper?.quitSafely()
    handler = null
    super.onCleared()
  }

  fun refreshOnUiThread() {
    if (runtimeDirector?.isRedirect("119602f8", 35) == true) {
      runtimeDirector?.invocationDispatch("119602f8", 35, this, *EmptyArgs.EMPTY)
      return
    }
    // All three requests are started from the UI thread.
    activity.runOnUiThread {
      if (runtimeDirector?.isRedirect("62c2a15b", 0) == true) {
        runtimeDirector?.invocationDispatch("62c2a15b", 0, this@WalletViewModel, *EmptyArgs.EMPTY)
        return@runOnUiThread
      }
      // If no PayService is registered, the wallet fetch is skipped, but red dots and
      // notifications still run.
      ServiceRegistry.loadFirst(PayService::class.java)?.let { payService ->
        payService.getWalletInfo(currentIndex)
          .subscribe(
            { response ->
              if (runtimeDirector?.isRedirect("2e54fd54", 0) == true) {
                runtimeDirector?.invocationDispatch("2e54fd54", 0, this@WalletViewModel, response)
                return@subscribe
              }
              // A nonzero retCode leaves walletInfo unchanged and posts nothing.
              if (response.retCode == 0) {
                walletInfo = response.data
                walletInfoLiveData.postValue(response.data)
              }
            },
            ApiExceptionHandler(
              false,
              false,
              mBlock = { code, message ->
                if (runtimeDirector?.isRedirect("2e54fd55", 0) == true) {
                  runtimeDirector?.invocationDispatch("2e54fd55", 0, this@WalletViewModel, code, message)
                  return@ApiExceptionHandler
                }
                if (code == -104999) {
                  MaintenanceDialog.checkAndShow(activity) {
                    if (runtimeDirector?.isRedirect("-12f4ff5e", 0) == true) {
                      runtimeDirector?.invocationDispatch("-12f4ff5e", 0, this@WalletViewModel, *EmptyArgs.EMPTY)
                      return@checkAndShow
                    }
                    // Sent sticky so that observers attaching after the dialog still receive true.
                    payLiveData.postSticky(true)
                    getMainHandler().postDelayed(
                      {
                        if (runtimeDirector?.isRedirect("-29b29b51", 0) == true) {
                          runtimeDirector?.invocationDispatch("-29b29b51", 0, this@WalletViewModel, *EmptyArgs.EMPTY)
                          return@postDelayed
                        }
                        // Runs 500 ms after payLiveData is posted.
                        AppUtils.finishAndExitProcess(activity)
                      },
                      500,
                    )
                  }
                }
              },
            ),
          )
          .disposeOnDestroy(activity)
      }
      val redDotApi = RetrofitClient.getOrCreate(RedDotApi::class.java)
      val redDotRequest = RedDotRequest(
        "clgm_cn",
        "cg_cn",
        LoginManager2.getUserId(),
        10,
      )
      AppUtils.applySchedulers(redDotApi.fetchRedDots(redDotRequest))
        .subscribe(
          { response ->
            if (runtimeDirector?.isRedirect("-436044d7", 0) == true) {
              runtimeDirector?.invocationDispatch("-436044d7", 0, this@WalletViewModel, response)
              return@subscribe
            }
            // Posts true only when data and infos exist and at least one entry has display set.
            // Null data or an empty list posts false.
            refreshLiveData.postValue(response.data?.infos?.any { it.display } == true)
          },
          {
            // Apart from the redirect, errors are dropped, and refreshLiveData keeps its previous
            // value.
            if (runtimeDirector?.isRedirect("-436044d6", 0) == true) {
              runtimeDirector?.invocationDispatch("-436044d6", 0, this@WalletViewModel, it)
            }
          },
        )
        .disposeOnDestroy(activity)
      // Every refresh schedules this request 2000 ms after starting the other two, so each
      // 30-second round makes one notification request.
      getMainHandler().postDelayed(
        {
          if (runtimeDirector?.isRedirect("-436044d5", 0) == true) {
            runtimeDirector?.invocationDispatch("-436044d5", 0, this@WalletViewModel, *EmptyArgs.EMPTY)
            return@postDelayed
          }
          AppUtils.applySchedulers(
            RetrofitClient.getOrCreate(NotificationApi::class.java).listNotification(),
          ).subscribe(
            { response ->
              if (runtimeDirector?.isRedirect("139da0f8", 0) == true) {
                runtimeDirector?.invocationDispatch("139da0f8", 0, this@WalletViewModel, response)
                return@subscribe
              }
              // A nonzero retCode or null data posts nothing, leaving observers with the previous
              // list.
              if (response.retCode == 0) {
                response.data?.let { notificationLiveData.postValue(it) }
              }
            },
            {
              if (runtimeDirector?.isRedirect("139da0f9", 0) == true) {
                runtimeDirector?.invocationDispatch("139da0f9", 0, this@WalletViewModel, it)
              }
            },
          ).disposeOnDestroy(activity)
        },
        2000,
      )
    }
  }

  companion object {
    const val DEFAULT_INDEX = 0
    /**
     * 30000 ms, which is the 30-second gap between refreshes.
     */
    const val UPDATE_INTERVAL_MS = 30000L
    const val WALLET_UPDATE_THREAD_NAME = "wallet_update"
    const val STATE_LOADING = 1
    const val STATE_SUCCESS = 2
    const val STATE_ERROR = 3
    const val MODE_ONE = 1
    const val MODE_TWO = 2
    /**
     * The only message code the polling loop uses, and the only one that restartUpdates and
     * stopUpdates remove.
     */
    const val MSG_WALLET_UPDATE = 10

    @JvmField
    var runtimeDirector: RuntimeDirector? = null
  }
}
