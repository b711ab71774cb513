/*
 * Runs background tasks on one shared ThreadPoolExecutor created when the object is first used.
 * The core size follows the CPU count, clamped between 2 and 4, with at most 16 threads and an
 * unbounded linked work queue. Threads are named from a shared counter. execute submits plain
 * Runnables or FutureTasks, and cancel stops a FutureTask the caller kept.
 */
package com.jalrivio.pro.utils

import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * 单例的ThreadPoolUtils线程池管理
 * corePoolSize：线程池的核心线程数
 * maximumPoolSize：线程池的最大线程数
 * keepAliveTime：非核心线程的超时时长，当系统中非核心线程闲置时间超过keepAliveTime之后，则会被回收。
 * 如果ThreadPoolExecutor的allowCoreThreadTimeOut属性设置为true，则该参数也表示核心线程的超时时长
 * unit：第三个参数的单位
 * workQueue：线程池中的任务队列,存储待执行的任务
 * 实现的参数：
 * corePoolSize：CPU 数量 - 1，限制在 2 到 4 之间
 * maximumPoolSize：16
 * keepAliveTime：3000
 * timeUnit：秒
 * workQueue：链表阻塞队列
 * threadFactory：线程工厂
 */
object ThreadPoolUtils {
    private val KEEP_ALIVE_TIME = 3000 * 1
    private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
    /**
     * Example: 8 CPUs give min(7, 4) = 4; 2 CPUs give min(1, 4) = 1, raised to 2.
     */
    private val CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4))
    private var MAX_POOL_SIZE = 16

    private val workQueue: LinkedBlockingQueue<Runnable> = LinkedBlockingQueue()
    private val threadFactory: ThreadFactory = object : ThreadFactory {
        private val integer = AtomicInteger()
        override fun newThread(r: Runnable): Thread {
            // The counter starts at 0, so the first thread is named "myThreadPool thread:0".
            return Thread(r, "myThreadPool thread:" + integer.andIncrement)
        }
    }
    /**
     * Idle threads above the core size are ended after 3000 seconds.
     */
    private var mThreadPool: ThreadPoolExecutor? = ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            3000,
            java.util.concurrent.TimeUnit.SECONDS,
            workQueue,
            threadFactory)

    fun execute(runnable: Runnable) {
            mThreadPool?.execute(runnable)
    }

    fun execute(futureTask: FutureTask<Runnable>) {
        mThreadPool?.execute(futureTask)
    }

    fun cancel(futureTask: FutureTask<Runnable>) {
        // Passing true interrupts the task if it is already running; a task that has not started
        // will not run its body.
        futureTask.cancel(true)
    }
}
