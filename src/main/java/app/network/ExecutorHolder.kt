/*
 * Shares one thread pool for the whole process: it keeps one core thread, extra idle threads end
 * after 60 seconds, and waiting tasks queue without a bound.
 */
package app.network

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ExecutorHolder {
    private val EXECUTOR = ThreadPoolExecutor(
        1,
        Runtime.getRuntime().availableProcessors(),
        60L,
        TimeUnit.SECONDS,
        LinkedBlockingQueue()
    )

    fun getExecutor(): ThreadPoolExecutor {
        return EXECUTOR
    }
}
