/*
 * Base class for one step of a launch sequence that TaskChain runs. TaskChain calls start with the
 * step's position; start stores that index and the chain, then reports start and end events to
 * TrackReporter around run. A subclass ends its run by calling succeed, which moves the chain to
 * the next index, or fail, which passes the failure to the chain. retry restarts the chain at
 * index zero. Every method first offers its call to the hotfix RuntimeDirector and skips its body
 * when redirected.
 */
package launcher.task

import android.content.Context
import com.landaren.gamecloud.playcenter.bean.LaunchInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import core.TrackReporter

abstract class LaunchTask {

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    /**
     * Only start sets this field. Until then chain is null, so succeed, fail and retry only emit
     * tracking events.
     */
    private var index: Int = 0
    private var chain: TaskChain? = null

    abstract fun run(context: Context, info: LaunchInfo)

    abstract val taskName: String

    open fun succeed(info: LaunchInfo) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("-42493b5", 1) == true) {
            runtimeDirector.invocationDispatch("-42493b5", 1, this, info)
            return
        }

        TrackReporter.getInstance().track(
            mapOf(
                "module_name" to "Launcher",
                "action" to "TaskSuccess",
                "taskName" to taskName
            )
        )
        // For example, a task started at index 1 calls proceed(2), which runs the third task, or
        // calls the chain's onSuccess if there are only two tasks.
        chain?.proceed(index + 1, info)
    }

    /**
     * By default the chain receives reason 0, an empty message and retry true.
     */
    open fun fail(reason: Int = 0, msg: String = "", retry: Boolean = true) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("-42493b5", 2) == true) {
            runtimeDirector.invocationDispatch("-42493b5", 2, this, reason, msg, retry)
            return
        }
        TrackReporter.getInstance().track(
            mapOf(
                "module_name" to "Launcher",
                "action" to "TaskFailure",
                "taskName" to taskName,
                "reason" to reason,
                "message" to msg
            )
        )
        chain?.fail(reason, msg, retry)
    }

    fun start(index: Int, chain: TaskChain, context: Context, info: LaunchInfo) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("-42493b5", 0) == true) {
            runtimeDirector.invocationDispatch("-42493b5", 0, this, index, chain, context, info)
            return
        }
        this.index = index
        this.chain = chain
        TrackReporter.getInstance().track(
            mapOf(
                "module_name" to "Launcher",
                "action" to "TaskDoActionStart",
                "taskName" to taskName
            )
        )
        // If run calls succeed synchronously, the rest of the chain runs inside this call, so the
        // end event below is reported after later tasks have started.
        run(context, info)
        TrackReporter.getInstance().track(
            mapOf(
                "module_name" to "Launcher",
                "action" to "TaskDoActionEnd",
                "taskName" to taskName
            )
        )
    }

    fun retry(info: LaunchInfo) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("-42493b5", 4) == true) {
            runtimeDirector.invocationDispatch("-42493b5", 4, this, info)
            return
        }

        TrackReporter.getInstance().track(
            mapOf(
                "module_name" to "Launcher",
                "action" to "TaskCallRetry",
                "taskName" to taskName
            )
        )
        // Restart the chain from the first task with a fresh launch info built from the original one
        val retryLaunchInfo = LaunchInfo(info.gameBiz, info.autoRecommend, info.transNo, 0, 0, false)
        // Only gameBiz, autoRecommend, transNo and skipCheckNetworkType carry over from info; the
        // remaining constructor arguments are set to 0, 0 and false.
        retryLaunchInfo.skipCheckNetworkType = info.skipCheckNetworkType
        chain?.proceed(0, retryLaunchInfo)
    }
}
