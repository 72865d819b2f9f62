/*
 * Runs one step of a launch sequence and reports its outcome to the TaskChain that started it. The
 * chain calls execute, which records the task's index and chain and then calls doAction. The
 * subclass later calls succeed to advance to the next index, failure to pass a reason to the
 * chain's failure callback, or retry to restart the chain from index 0. Each method first lets the
 * RuntimeDirector in m__m take over the call when isRedirect answers true, and in that case none
 * of the body below runs.
 */
package launch.chain

import android.content.Context
import app.h5log.H5LogReporter
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector

abstract class LaunchTask {
    companion object {
        // Set by the hotfix runtime to redirect calls to a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Both stay at 0 and null until execute runs, so succeed, failure or retry called before then
     * only log and move no chain.
     */
    private var index: Int = 0
    private var chain: TaskChain? = null

    abstract fun doAction(context: Context, info: LaunchInfo)

    abstract fun getTaskName(): String

    open fun succeed(info: LaunchInfo) {
        val runtime = m__m
        if (runtime?.isRedirect("-42493b5", 1) == true) {
            runtime.invocationDispatch("-42493b5", 1, this, info)
            return
        }
        H5LogReporter.getInstance().dispatch(mutableMapOf<String, Any>("module_name" to "Launcher", "action" to "TaskSuccess", "taskName" to getTaskName()))
        // For the last task in a three-task chain, index 2 gives proceed(3, info), which ends the
        // chain through its success callback.
        chain?.proceed(index + 1, info)
    }

    open fun failure(reason: Int = 0, message: String = "", retry: Boolean = true) {
        val runtime = m__m
        if (runtime?.isRedirect("-42493b5", 2) == true) {
            runtime.invocationDispatch("-42493b5", 2, this, reason, message, retry)
            return
        }
        H5LogReporter.getInstance().dispatch(mutableMapOf<String, Any>("module_name" to "Launcher", "action" to "TaskFailure", "taskName" to getTaskName(), "reason" to reason, "message" to message))
        // The chain does not act on retry itself; the flag only travels on to the chain's failure
        // callback.
        chain?.fail(reason, message, retry)
    }

    fun retry(info: LaunchInfo) {
        val runtime = m__m
        if (runtime?.isRedirect("-42493b5", 3) == true) {
            runtime.invocationDispatch("-42493b5", 3, this, info)
            return
        }
        H5LogReporter.getInstance().dispatch(mutableMapOf<String, Any>("module_name" to "Launcher", "action" to "TaskCallRetry", "taskName" to getTaskName()))
        // Restart the chain from the first task, keeping only the basic launch parameters
        val newInfo = LaunchInfo(info.gameBiz, info.autoRecommend, info.transNo).apply {
            skipCheckNetworkType = info.skipCheckNetworkType
        }
        // Only the fields copied above carry over into the restarted run.
        chain?.proceed(0, newInfo)
    }

    fun execute(index: Int, chain: TaskChain, context: Context, info: LaunchInfo) {
        val runtime = m__m
        if (runtime?.isRedirect("-42493b5", 0) == true) {
            runtime.invocationDispatch("-42493b5", 0, this, index, chain, context, info)
            return
        }
        this.index = index
        this.chain = chain
        H5LogReporter.getInstance().dispatch(mutableMapOf<String, Any>("module_name" to "Launcher", "action" to "TaskDoActionStart", "taskName" to getTaskName()))
        doAction(context, info)
        // If doAction calls succeed synchronously, the rest of the chain runs before this end
        // event is logged.
        H5LogReporter.getInstance().dispatch(mutableMapOf<String, Any>("module_name" to "Launcher", "action" to "TaskDoActionEnd", "taskName" to getTaskName()))
    }
}
