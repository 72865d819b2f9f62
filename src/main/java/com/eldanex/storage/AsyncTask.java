/*
 * Runs background work on two static thread pools built once when the class loads, one for local
 * tasks and one for network tasks. run sends a task to the local pool only when workType equals
 * LOCAL_WORK; any other value, NETWORK_WORK included, goes to the network pool. Both pools share
 * one ThreadNameFactory, so their threads draw on a single counter under one name prefix. Because
 * the work queues are unbounded, each pool keeps at most its core size of threads and extra tasks
 * wait in the queue.
 */
package com.eldanex.storage;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description
 * 全局异步工具
 */
public class AsyncTask {

    private static final ThreadPoolExecutor mNetworkThreadPool;  //网络线程池
    private static final ThreadPoolExecutor mLocalThreadPool; // 本地线程池

    public static final int NETWORK_WORK = 100;
    public static final int LOCAL_WORK = 101;

    /**
     * 初始化线程池
     */
    static {
        int NUMBER_OF_THREADS = Runtime.getRuntime().availableProcessors();
        // The floor of 4 keeps both pool sizes positive: on a 2-core device the network pool gets
        // core 2 and max 3, and the local pool gets 3 and 3.
        if (NUMBER_OF_THREADS < 4) {
            NUMBER_OF_THREADS = 4;
        }
        // 两个线程池共用同一个线程工厂
        ThreadNameFactory threadFactory = new ThreadNameFactory("crashCatch");
        //网络操作线程
        mNetworkThreadPool = new ThreadPoolExecutor(NUMBER_OF_THREADS - 2, NUMBER_OF_THREADS - 1, 8, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        //本地操作线程
        mLocalThreadPool = new ThreadPoolExecutor(NUMBER_OF_THREADS - 1, NUMBER_OF_THREADS - 1, 8, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
    }

    /**
     * 按任务类型提交到本地线程池或网络线程池
     *
     * @param runnable 任务
     * @param workType LOCAL_WORK 或 NETWORK_WORK
     */
    public static void run(Runnable runnable, int workType) {
        if (LOCAL_WORK == workType) {
            // submit wraps the task in a Future that is discarded here, so an exception thrown by
            // the task is stored in that Future and not thrown on the worker thread.
            mLocalThreadPool.submit(runnable);
        } else {
            mNetworkThreadPool.submit(runnable);
        }
    }

    public static final class ThreadNameFactory implements ThreadFactory {
        /**
         * Shared by every factory, so each new factory takes the next pool number for its prefix;
         * the single factory here gets 1, giving thread names like crashCatch-1-thread-1.
         */
        public static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

        public final AtomicInteger threadNumber = new AtomicInteger(1);

        public final ThreadGroup group = Thread.currentThread().getThreadGroup();

        public final String namePrefix;

        public ThreadNameFactory(String tag) {
            namePrefix = tag + "-" + POOL_NUMBER.getAndIncrement() + "-thread-";
        }

        @Override
        public final Thread newThread(Runnable runnable) {
            // A stack size of 0 asks for the VM default, and thread numbers count up from 1 across
            // both pools.
            Thread thread = new Thread(group, runnable, namePrefix + threadNumber.getAndIncrement(), 0L);
            // A new thread inherits daemon status and priority from the thread that creates it, so
            // both are reset to keep pool threads non-daemon at normal priority.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }
}
