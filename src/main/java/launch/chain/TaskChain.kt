/*
 * Holds an ordered list of launch tasks and steps through them by index, ending in one of the two
 * callbacks given at construction. Tasks are added with addTask, and proceed(0, info) starts the
 * run. Each task then advances the run through succeed, or stops it through failure, which calls
 * fail here.
 */
package launch.chain

import android.content.Context
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class TaskChain @JvmOverloads constructor(
    private val context: Context,
    private val onSuccess: (LaunchInfo, TaskChain) -> Unit,
    private val onFailure: (reason: Int, message: String, retry: Boolean, TaskChain) -> Unit
) {

    private val tasks = mutableListOf<LaunchTask>()
    companion object {
        // Set by the hotfix runtime to redirect calls to a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    fun addTask(task: LaunchTask): TaskChain {
        val runtime = m__m
        if (runtime?.isRedirect("7ea578bb", 0) == true) {
            return runtime.invocationDispatch("7ea578bb", 0, this, task) as TaskChain
        }
        tasks.add(task)
        return this
    }

    fun proceed(index: Int, info: LaunchInfo) {
        val runtime = m__m
        if (runtime?.isRedirect("7ea578bb", 1) == true) {
            runtime.invocationDispatch("7ea578bb", 1, this, index, info)
            return
        }
        // An empty chain calls neither callback, so a run with no tasks simply stops.
        if (tasks.isEmpty())
            return
        // Any index at or past the end counts as completion; each task is handed its own index so
        // that its succeed can ask for the next one.
        if (index >= tasks.size)
            onSuccess(info, this)
        else
            tasks[index].execute(index, this, context, info)
    }

    fun fail(reason: Int, msg: String = "", retry: Boolean = true) {
        val runtime = m__m
        if (runtime?.isRedirect("7ea578bb", 2) == true) {
            runtime.invocationDispatch("7ea578bb", 2, this, reason, msg, retry)
            return
        }
        onFailure(reason, msg, retry, this)
    }
}
