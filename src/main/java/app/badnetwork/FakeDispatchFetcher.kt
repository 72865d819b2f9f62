/*
 * Launch-chain step that replaces the real dispatch with a fixed result. doAction shows a dialog
 * that cannot be cancelled and has no close button, and its message includes the IP string read
 * from shared preferences under debug_directly_link_ip. The confirm action writes a DispatchResp
 * marked FINISHED into the LaunchInfo and calls succeed, so later steps see a finished dispatch.
 */
package app.badnetwork

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.dialog2.MessageRemarkDialog
import com.landaren.zennorio.bean.DispatchFinishResult
import com.landaren.zennorio.bean.DispatchResp
import com.landaren.zennorio.bean.DispatchResultCode
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import launch.chain.LaunchTask
import com.landaren.hotfix.runtime.patch.EmptyArgs

class FakeDispatchFetcher : LaunchTask() {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun doAction(context: Context, info: LaunchInfo) {
        val director = m__m
        if (director != null && director.isRedirect("4b53f5e6", 1)) {
            director.invocationDispatch("4b53f5e6", 1, this, context, info)
            return
        }
        // The context must be an AppCompatActivity, because any other context makes this cast
        // throw.
        val dialog = MessageRemarkDialog(context as AppCompatActivity)
        dialog.title = "\u76f4\u8fde"
        val builder = StringBuilder()
        builder.append("\u6b63\u5728\u4f7f\u7528\u76f4\u8fde\uff0cip : ")
        val sp = SPUtils.getSharedPreferences()
        // The IP is read once when the dialog is built, so changing the preference later does not
        // update a dialog that is already open.
        builder.append(sp.getString("debug_directly_link_ip", ""))
        dialog.message = builder.toString()
        // With cancelling and the close button both turned off, the chain does not advance until
        // onConfirm runs.
        dialog.setCancelable(false)
        dialog.showClose = false
        dialog.onConfirm = FakeDispatchConfirmAction(this, info)
        dialog.show()
    }

    /**
     * This is the name the launch chain gets for this step, unless a director redirect returns
     * another string.
     */
    override fun getTaskName(): String {
        val director = m__m
        if (director != null && director.isRedirect("4b53f5e6", 0)) {
            return director.invocationDispatch("4b53f5e6", 0, this, *EmptyArgs.EMPTY) as String
        }
        return "FakeDispatch"
    }

    /** Fills in a fixed, finished dispatch result and continues the launch chain. */
    private class FakeDispatchConfirmAction(
        val fetcher: FakeDispatchFetcher,
        val info: LaunchInfo,
    ) : () -> Unit {

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        override fun invoke() {
            val director = m__m
            if (director != null && director.isRedirect("-fbc78fe", 0)) {
                director.invocationDispatch("-fbc78fe", 0, this, *EmptyArgs.EMPTY)
                return
            }
            // Every field of the result is a fixed literal apart from the status name taken from
            // DispatchResultCode.FINISHED, so each run produces the same dispatch whatever the
            // server holds.
            info.dispatch = (
                DispatchResp(
                    DispatchResultCode.FINISHED.name,
                    DispatchFinishResult(
                        "fake",
                        "123",
                        "",
                        "123",
                        "hhhhhh",
                        3,
                        100L,
                        100L,
                        null,
                        null,
                        null,
                        0,
                        "12345678",
                        "",
                    ),
                )
            )
            // succeed runs after info.dispatch is set, so the next task reads the fixed result.
            fetcher.succeed(info)
        }
    }
}
