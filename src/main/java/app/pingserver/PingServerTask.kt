/*
 * A launch-chain step that shows a ping dialog, requests the ping server list, then asks the SDK
 * holder service for a node list before letting the launch continue. On success, the node string
 * and the still-open dialog are stored on LaunchInfo and the task succeeds. If no service exists
 * or the node query fails, the launch still continues with an empty node string. Request errors
 * dismiss the dialog and fail the task with a mapped launcher error.
 */
package app.pingserver

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.badnetwork.PingServerDialog
import app.cloud.ApiErrorHandler
import app.cloud.DispatcherApi
import app.dialog.SdkHolderLocator
import app.page.lifecycle.disposeOnDestroyByContext
import app.util4.AppUtils
import callback.ResultListener
import network.RetrofitClient
import com.landaren.zennorio.bean.BaseBean
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.zennorio.main.startup.task.mihoyo.ListPingServerRsp
import launch.chain.LaunchTask
import io.reactivex.functions.Consumer

class PingServerTask : LaunchTask() {

    public override fun doAction(context: Context, info: LaunchInfo) {
        // The context must be an AppCompatActivity, because any other Context makes this cast
        // throw before the dialog or request exists.
        val loadingDialog = PingServerDialog(context as AppCompatActivity)
        loadingDialog.show()
        val api = RetrofitClient.getOrCreate(DispatcherApi::class.java)
        val request = AppUtils.applySchedulers(api.listPingServer())

        val consumer = PingServerConsumer<Any>(this, info, loadingDialog)
        val errorHandler = ApiErrorHandler(false, false, PingFailureHandler(this, loadingDialog))
        // Successful results go to the consumer. Errors go to ApiErrorHandler, which passes their
        // code and message on to PingFailureHandler.
        val disposable = request.subscribe(consumer, errorHandler)

        disposable.disposeOnDestroyByContext(context)
    }

    // Maps the error code of the ping server request to a launcher error
    private class PingFailureHandler(val task: PingServerTask, val loadingDialog: PingServerDialog) :
        (Int, String) -> Unit {

        override fun invoke(code: Int, msg: String) {
            loadingDialog.dismiss()
            // For example, code -999 fails with the ERROR_REQUEST_TIME_OUT ordinal and the server
            // message. An unlisted code such as -5 falls through to ERROR_GET_NODES_INFO. Codes
            // -110009 and -104999 fail with an empty message.
            if (code != -110009) when (code) {
                -1000 -> task.failure(Launcher.LauncherError.ERROR_QUERY_LIMITED.ordinal, msg)
                -999 -> task.failure(Launcher.LauncherError.ERROR_REQUEST_TIME_OUT.ordinal, msg)
                -104999 -> task.failure(Launcher.LauncherError.ERROR_GET_NODES_INFO.ordinal, "")
                -100 -> task.failure(Launcher.LauncherError.ERROR_ACCOUNT_INVALID.ordinal, msg)
                else -> task.failure(Launcher.LauncherError.ERROR_GET_NODES_INFO.ordinal, msg)
            } else task.failure(Launcher.LauncherError.ERROR_AREA_INVALID.value, "")
        }
    }

    class PingServerConsumer<T>(val task: PingServerTask, val info: LaunchInfo, val loadingDialog: PingServerDialog) :
        Consumer<BaseBean<ListPingServerRsp>> {

        class NodeListCallback(val consumer: PingServerConsumer<*>) : ResultListener {

            /**
             * A null node string from the service is passed on as an empty string.
             */
            override fun onResult(nodeInfo: String?) {
                consumer.task.storeNodes(consumer.info, nodeInfo ?: "", consumer.loadingDialog)
            }

            // A failed node list query still continues the launch with an empty node string
            override fun error(code: Int, msg: String?) {
                consumer.task.storeNodes(consumer.info, "", consumer.loadingDialog)
            }
        }

        override fun accept(bean: BaseBean<ListPingServerRsp>) {
            // Without a service, the node lookup is skipped and the launch proceeds with an empty
            // node string.
            val service: SdkHolderService? = SdkHolderLocator.getService()
            if (service != null) service.getNodeList(bean.data.sdkParam, NodeListCallback(this))
            else task.storeNodes(info, "", loadingDialog)
        }
    }

    public override fun getTaskName(): String = "MihoyoPingServerTask"


    /**
     * This is the shared end of every success path. The dialog is left showing and stored on info,
     * unlike the failure path, which dismisses it.
     */
    fun storeNodes(info: LaunchInfo, nodeInfo: String?, pingDialog: PingServerDialog?) {
        info.nodeString = nodeInfo ?: ""
        info.pingServerDialog = pingDialog
        succeed(info)
    }
}
