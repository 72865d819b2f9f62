/*
 * Holds an ordered list of LaunchTask steps and walks it by index. proceed starts the task at that
 * position, each task advances by calling proceed with the next index, and passing the end calls
 * onSuccess. Failures from any task go straight to onFailure, which receives the chain so it can
 * restart it.
 */
package launcher.task

import android.content.Context
import com.landaren.gamecloud.playcenter.bean.LaunchInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector

typealias OnSuccess = (info: LaunchInfo, chain: TaskChain) -> Unit
typealias OnFailure = (reason: Int, msg: String, retry: Boolean, chain: TaskChain) -> Unit

class TaskChain(
    private val context: Context,
    private val onSuccess: OnSuccess,
    private val onFailure: OnFailure
) {

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    private val tasks: MutableList<LaunchTask> = mutableListOf()

    /**
     * Returns this so tasks can be added in a fluent sequence; the order of the calls is the order
     * of execution.
     */
    fun addTask(task: LaunchTask): TaskChain {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("7ea578bb", 0) == true) {
            return runtimeDirector.invocationDispatch("7ea578bb", 0, this, task) as TaskChain
        }
        tasks.add(task)
        return this
    }

    fun proceed(index: Int, info: LaunchInfo) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("7ea578bb", 1) == true) {
            runtimeDirector.invocationDispatch("7ea578bb", 1, this, index, info)
            return
        }

        // With no tasks, proceed returns without calling onSuccess, so an empty chain never
        // completes.
        if (tasks.isEmpty()) {
            return
        }

        if (index >= tasks.size) {
            onSuccess(info, this)
            return
        }

        // A negative index throws IndexOutOfBoundsException here.
        val task = tasks[index]
        task.start(index, this, context, info)
    }

    fun fail(reason: Int, msg: String = "", retry: Boolean = true) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("7ea578bb", 2) == true) {
            runtimeDirector.invocationDispatch("7ea578bb", 2, this, reason, msg, retry)
            return
        }

        onFailure(reason, msg, retry, this)
    }
}
