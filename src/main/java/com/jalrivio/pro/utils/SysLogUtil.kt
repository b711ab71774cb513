/*
 * Appends app log lines to a file on one background thread. Callers put messages on a bounded
 * queue through wLog; run takes them one by one and writeLog writes each with a millisecond
 * timestamp. The companion keeps one current instance, which instance and getInstance create on
 * first use. Nothing here calls start(), so queued lines are not written until the thread is
 * started. release stops the loop, closes the file and clears the current instance, so the next
 * getInstance opens a new file.
 */
package com.jalrivio.pro.utils

import com.jalrivio.pro.config.AppConfig
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.concurrent.ArrayBlockingQueue

/**
 * 系统日志记录工具
 */
class SysLogUtil private constructor() : Thread() {

    private val TAG = "heq_app_log"
    /**
     * Holds 8 * 1024 = 8192 messages; when it is full, put in wLog blocks the caller until the
     * writer thread takes one.
     */
    private val mArrayBlockingQueue by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ArrayBlockingQueue<String>(8 * 1024) }

    /**
     * Only writeLog, called from run, formats with it, so it is not guarded for use from other
     * threads.
     */
    private val mLogTimeFormat by lazy(LazyThreadSafetyMode.NONE) { SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS") }

    private var wt: BufferedWriter? = null
    private var isLooping = false

    init {
        // The name carries the creation time to the second, and SYS_LOG_CACHE is joined without a
        // separator, so it must end with one.
        val name = "ydt_sys_" + SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + ".log"
        val file = File(AppConfig.SYS_LOG_CACHE + name)
        if (!file.exists()) {
            file.createNewFile()
        }
        wt = BufferedWriter(FileWriter(file, true))
        isLooping = true
    }

    override fun run() {
        LogUtil.d(TAG, "启动日志记录线程(threadName:${Thread.currentThread().name})")
        while (isLooping) {
            // Clearing isLooping alone cannot wake a thread blocked in take; the interrupt from
            // release makes take throw, and break ends the loop.
            val msg = try { mArrayBlockingQueue.take() } catch (e: InterruptedException) { break }
            writeLog(msg)
        }
    }

    private fun writeLog(msg: String) {
        val st = mLogTimeFormat.format(System.currentTimeMillis()) + "\t" + msg
        wt?.append(st)
        wt?.append("\n")
        // Flushing after each line keeps the file current even if the process ends without
        // release.
        wt?.flush()
        LogUtil.d(TAG, "(threadName:${Thread.currentThread().name}), 记录一条日志信息:$st")
    }

    @Synchronized
    fun wLog(msg: String) {
        try {
            mArrayBlockingQueue.put(msg)
            LogUtil.d(TAG, "(threadName:${Thread.currentThread().name}), 增加一条日志信息:$msg")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Synchronized
    fun wLog(title: String, msg: String) {
        try {
            mArrayBlockingQueue.put("[$title] $msg")
            LogUtil.d(title, msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Ends this log (its thread and file); the next getInstance() opens a new one, which the next
     * MainActivity starts.
     */
    fun release() {
        isLooping = false
        interrupt()
        // Clears current only when it still points at this instance, so a newer log is not
        // dropped.
        synchronized(Companion) { if (current === this) current = null }
        if (wt != null) {
            wt!!.flush()
            wt!!.close()
        }
        LogUtil.d(TAG, "释放资源(threadName:${Thread.currentThread().name})")
    }

    companion object {
        private var current: SysLogUtil? = null

        /**
         * Renames the JVM getter so it does not clash with the getInstance() function, whose JVM
         * signature would be the same.
         */
        @get:JvmName("instanceValue")
        val instance: SysLogUtil
            get() = synchronized(this) { current ?: SysLogUtil().also { current = it } }

        fun getInstance(): SysLogUtil = instance
    }
}
