// Stand-in for the outside APM SDK's background executor of upload and check tasks.
package core

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object TaskExecutor {
    @JvmStatic
    val instance: ScheduledExecutorService = Executors.newScheduledThreadPool(2) { Thread(it, "apm_task") }

    @JvmStatic
    fun getExecutor(): ScheduledExecutorService = instance
}
