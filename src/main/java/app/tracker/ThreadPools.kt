/*
 * Supplies shared executors: an insert pool chosen once by the debug flag, plus three
 * single-thread executors for queries, circle emission and requests. Set debug before the first
 * read of defaultExecutor, because the lazy choice is cached and later changes to the flag have no
 * effect.
 */
package app.tracker

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object ThreadPools {
    var debug: Boolean = false
    private val keepAliveTime: Long = 10
    /**
     * With 4 processors the insert pool keeps 5 core threads and is configured for at most 9.
     */
    private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
    private val CORE_POOL_SIZE = CPU_COUNT + 1
    private val MAX_POOL_SIZE = CPU_COUNT * 2 + 1
    private val dbInsertExecutor = ThreadPoolExecutor(
        CORE_POOL_SIZE,
        MAX_POOL_SIZE,
        keepAliveTime,
        TimeUnit.SECONDS,
        LinkedBlockingDeque()
    ) {
        Thread(it, "track_db_insert_${System.currentTimeMillis()}")
    }.also {
        // Lets idle core threads end after 10 seconds, so the pool can shrink to zero when unused.
        it.allowCoreThreadTimeOut(true)
    }
    //debug 为 true 时代替 dbInsertExecutor 使用
    private val debugDbInsertExecutor = run {
        val threadIndex = AtomicInteger(1)
        ThreadPoolExecutor(5, 10, 60, TimeUnit.SECONDS, LinkedBlockingDeque()) {
            Thread(it, "track_db_insert2#${threadIndex.getAndIncrement()}")
        }.also {
            it.allowCoreThreadTimeOut(true)
        }
    }

    private val executorLazy = lazy {
        if (debug) {
            debugDbInsertExecutor
        } else {
            dbInsertExecutor
        }
    }

    val defaultExecutor: ThreadPoolExecutor by executorLazy

    /**
     * With one thread, queued queries run one at a time in submission order.
     */
    val dbQueryExecutor: ExecutorService = Executors.newFixedThreadPool(1) {
        Thread(it, "track_db_query_thread")
    }

    val circleEmitterExecutor: ExecutorService = Executors.newFixedThreadPool(1) {
        Thread(it, "track_circle_emiter_thread")
    }

    val requestExecutor: ExecutorService = Executors.newFixedThreadPool(1) {
        Thread(it, "track_request_thread")
    }
}
