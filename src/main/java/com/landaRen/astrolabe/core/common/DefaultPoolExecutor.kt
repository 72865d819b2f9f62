/*
 * Shares two executors, each built on first access: a scheduled pool and a single-thread executor.
 */
package com.landaren.astrolabe.core.common

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * The core pool size is the processor count read at first access.
 */
val executor: ScheduledExecutorService by lazy {
    ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors())
}

val singleExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
