/*
 * Fetches the player's wallet during launch and turns the reply into either succeed(info) with the
 * wallet attached or a failure() code. doAction starts the request and subscribes two handlers:
 * WalletCheckCallback for replies, and RequestErrorCallback wrapped in ApiErrorHandler with both
 * toasts off for errors. It then ties the subscription to context. When the status reports
 * insufficientcoin(), a non-cancelable dialog is shown, and one of three nested button callbacks
 * ends the step. Every method and callback first offers its call to its class's static m__m
 * RuntimeDirector, which can take it over.
 */
package app.badnetwork

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.cloud.ApiErrorHandler
import app.config3.AppConfig
import app.dialog2.MessageRemarkDialog
import app.language.LocaleManager
import app.pay.WalletRepository
import app.page.lifecycle.disposeOnDestroyByContext
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.commonlib.http.entity.insufficientcoin
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.zennorio.track.TrackPlayerRecharge
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import launch.chain.LaunchTask
import service.registry.ServiceRegistry
import io.reactivex.functions.Consumer

/**
 * Launch step that checks the wallet before starting a game. It succeeds only when the balance is
 * not negative and the status is not insufficientcoin(). Every other outcome ends in failure().
 */
class CheckGameTimeTask : LaunchTask() {
    /**
     * Created with the task, so each task instance issues its wallet request through its own
     * repository.
     */
    @JvmField
    val walletModel = WalletRepository()

    override fun doAction(context: Context, info: LaunchInfo) {
            // If m__m is set and reports a redirect for this method's key, the call goes to
            // invocationDispatch with context and info, and nothing below runs.
            m__m?.let {
                if (it.isRedirect("107a729a", 1)) {
                    it.invocationDispatch("107a729a", 1, this, context, info)
                    return
                }
            }

        // Loading is not dismissed here: each path that ends in failure dismisses info.loading
        // itself, while the success path leaves it to later handling.
        val subscribe = walletModel.fetchWallet().subscribe(
                WalletCheckCallback(this, info, context), ApiErrorHandler(showToast = false, showCommonToast = false, mBlock = RequestErrorCallback(this, info))
        )

        // The subscription's disposal is handed to disposeOnDestroyByContext with context; once an
        // Rx subscription is disposed, neither callback runs, so the step then reports no result.
        subscribe.disposeOnDestroyByContext(context)
    }

    /**
     * Error block given to ApiErrorHandler. It receives a code and message, dismisses loading and
     * ends the step with failure for every code.
     */
    class RequestErrorCallback(private val owner: CheckGameTimeTask, private val info: LaunchInfo):(Int,String) ->Unit{
            override fun invoke(code: Int, msg: String) {
                m__m?.let {
                    if (it.isRedirect("-3c8f90c7", 0)) {
                        it.invocationDispatch("-3c8f90c7", 0, this, code, msg)
                        return
                    }
                }
                info.loading?.dismiss()
                // Map wallet request error codes to launcher errors
                when (code) {
                    -100 -> {
                        // Errors are passed as enum ordinals, so reordering LauncherError changes
                        // the numbers that reach failure().
                        owner.failure(Launcher.LauncherError.ERROR_ACCOUNT_INVALID.ordinal, msg)
                    }
                    -1000 -> {
                        owner.failure(Launcher.LauncherError.ERROR_QUERY_LIMITED.ordinal, msg)
                    }
                    -999 -> {
                        owner.failure(Launcher.LauncherError.ERROR_REQUEST_TIME_OUT.ordinal, msg)
                    }
                    -104999 -> {
                        // For this code the server message is dropped and an empty string is
                        // passed, unlike every other branch.
                        owner.failure(Launcher.LauncherError.WALLET_REQUEST_ERROR.ordinal, "")
                    }
                    else -> {
                        // Any unlisted code, for example 500, maps to WALLET_REQUEST_ERROR and
                        // keeps msg.
                        owner.failure(Launcher.LauncherError.WALLET_REQUEST_ERROR.ordinal, msg)
                    }
                }
            }

        companion object{
            @JvmField
            var m__m: RuntimeDirector? = null
        }

    }

    /**
     * Success consumer for the wallet reply. It checks in order: negative balance, then
     * insufficient status, and otherwise succeeds.
     */
    class WalletCheckCallback(private val owner: CheckGameTimeTask, private val info: LaunchInfo, private val context: Context):Consumer<BaseEntity<WalletInfo>>{
            override fun accept(t: BaseEntity<WalletInfo>) {

                m__m?.let {
                    if (it.isRedirect("-3c8f90c8", 0)) {
                        it.invocationDispatch("-3c8f90c8", 0, this, t)
                        return
                    }
                }

                // A missing data, coin or coinNum counts as 0 and passes this check. With a null
                // status too, a null payload reaches the success branch with walletInfo set to
                // null.
                val balance = t.data?.coin?.coinNum ?: 0L
                // Balance wins over status: coinNum -5 fails with ERROR_COIN_OWED even if the
                // status is also insufficient.
                if (balance < 0L) {
                    info.loading?.dismiss()
                    owner.failure(Launcher.LauncherError.ERROR_COIN_OWED.ordinal, LocaleManager.getText("error_coin_owed",LocaleManager.getText("default_error_coin_owned")))
                    return
                } else if (t.data?.status?.insufficientcoin() == true) {
                    info.loading?.dismiss()
                    // Read once from CloudConfig for the charge function key; when true, the
                    // dialog offers no charge button.
                    val isDoNotChargeMode = CloudConfig.isFunctionShielded(context, "cg.key_function_charge")
                    // context must be an AppCompatActivity, or this cast throws
                    // ClassCastException.
                    val activity = context as AppCompatActivity
                    MessageRemarkDialog(activity).apply {
                        title = LocaleManager.getText("launcher_title_wallet_insufficient")
                        message = LocaleManager.getText(if (AppConfig.isOversea) "launcher_content_wallet_insufficient_oversea" else "launcher_content_wallet_insufficient")
                        // A back press cannot dismiss the dialog, so a button callback has to end
                        // the step.
                        setCancelable(false)
                        onCancel = CancelCallback(this@WalletCheckCallback, isDoNotChargeMode)
                        // In this mode only the confirm button shows, and it just fails the step.
                        // Otherwise confirm reads "go to charge" and opens payment.
                        if (isDoNotChargeMode) {
                           cancelVisible = false
                            onConfirm = ConfirmWithoutChargeCallback(this@WalletCheckCallback, isDoNotChargeMode)
                        } else {
                            confirmText = LocaleManager.getText("common_goto_charge")
                            onConfirm = GoToChargeCallback(this@apply,this@WalletCheckCallback,isDoNotChargeMode)
                        }
                    }.show()
                } else {
                    // The wallet is stored on info, which succeed then carries forward.
                    info.walletInfo = t.data
                    owner.succeed(info)
                }
            }

            /**
             * Cancel action: ends the outer task (owner.owner) with TIME_NOT_ENOUGH and no
             * message.
             */
            class CancelCallback( private val owner: WalletCheckCallback, private val isDoNotChargeMode: Boolean):()->Unit{
                override fun invoke() {
                    // invoke only forwards to onInvoke, where the redirect check sits.
                    onInvoke()
                }

                private fun onInvoke() {
                    m__m?.let {
                        if (it.isRedirect("1d48d164", 0)) {
                            it.invocationDispatch("1d48d164", 0, this, *EmptyArgs.EMPTY)
                            return
                        }
                    }

                    owner.owner.failure(Launcher.LauncherError.TIME_NOT_ENOUGH.ordinal)
                }

                companion object{
                    @JvmField
                    var m__m: RuntimeDirector? = null
                }
            }

            /**
             * Confirm action in no-charge mode, where cancel is hidden. It has the same outcome as
             * CancelCallback.
             */
            class ConfirmWithoutChargeCallback( private val owner: WalletCheckCallback, private val isDoNotChargeMode: Boolean):()->Unit{
                override fun invoke() {
                    onInvoke()
                }

                private fun onInvoke() {
                    m__m?.let {
                        if (it.isRedirect("1d48d165", 0)) {
                            it.invocationDispatch("1d48d165", 0, this, *EmptyArgs.EMPTY)
                            return
                        }
                    }

                    owner.owner.failure(Launcher.LauncherError.TIME_NOT_ENOUGH.ordinal)
                }

                companion object{
                    @JvmField
                    var m__m: RuntimeDirector? = null
                }
            }

            /**
             * Holds the dialog so payment can be started from the dialog's activity.
             */
            class GoToChargeCallback(private val dialog: MessageRemarkDialog, private val owner: WalletCheckCallback, private val isDoNotChargeMode: Boolean):()->Unit{
                override fun invoke() {
                    onInvoke()
                }

                private fun onInvoke() {
                    m__m?.let {
                        if (it.isRedirect("1d48d166", 0)) {
                            it.invocationDispatch("1d48d166", 0, this, *EmptyArgs.EMPTY)
                            return
                        }
                    }

                    // The step fails first, so launch stops even if the player then pays. The
                    // first registered PayService, if any, is asked to pay, with the source tagged
                    // as this launch dialog.
                    owner.owner.failure(Launcher.LauncherError.TIME_NOT_ENOUGH.ordinal)
                    ServiceRegistry.loadFirst(PayService::class.java)?.pay(dialog.activity, source = TrackPlayerRecharge.Source.LaunchCheckGameTimeTaskDialog)
                }

                companion object{
                    @JvmField
                    var m__m: RuntimeDirector? = null
                }
            }

            companion object{
                @JvmField
                var m__m: RuntimeDirector? = null
            }
        }

    /**
     * Returns the fixed name unless m__m takes over, in which case its result is cast to String.
     */
    override fun getTaskName(): String {
        m__m?.let {
            if (it.isRedirect("107a729a", 0)) {
                return it.invocationDispatch("107a729a", 0, this, *EmptyArgs.EMPTY) as String
            }
        }
        return "CheckGameTimeTask"
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
