/*
 * Appends byte arrays to a file on a background thread. The first put posts a message to the
 * handler, which opens the file in append mode and starts the writer thread, and later puts only
 * enqueue. The thread writes and flushes each array in arrival order until it is interrupted, then
 * closes the stream.
 */
package com.jalrivio.pro.utils

import android.os.Handler
import android.os.Message
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.concurrent.LinkedBlockingQueue

class AsynSaveFile(private val filePath:String) {
    private var outputStream: OutputStream? = null
    private var isInit = false

    /**
     * Hands arrays from put to the writer thread in FIFO order.
     */
    private val queue: LinkedBlockingQueue<ByteArray> by lazy { LinkedBlockingQueue<ByteArray>() }

    private fun start() {
        thread.interrupt();
        thread.start()
    }

    fun stop() {
        try {
            thread.interrupt();
        } catch (e: Exception) {
            LogUtils.e(e)
        }
        try {
            outputStream?.close();
        } catch (e: Exception) {
            LogUtils.e(e)

        }
        try {
            queue.clear()
        } catch (e: Exception) {
            LogUtils.e(e)

        }
    }

    fun put(array: ByteArray) {
        try {
            // isInit makes the file open and the thread start happen once, on the handler's
            // thread.
            if (!isInit) {
                isInit = true
                handler.sendEmptyMessage(0)
            }
            queue.put(array)
        } catch (e: Exception) {
            LogUtils.e(e)

        }
    }

    private val thread: Thread  by lazy {
        object : Thread() {
            override fun run() {
                // If the file could not be created, outputStream stays null and the thread exits
                // at once.
                if (outputStream != null) {
                    LogUtils.e(!isInterrupted)

                    try {
                        while (!isInterrupted) {
                            // take blocks until data arrives. An interrupt from stop raises
                            // InterruptedException, which ends the loop so finally closes the
                            // stream.
                            val array = queue.take()
                            outputStream?.write(array)
                            outputStream?.flush()
                        }
                    } catch (e: Exception) {
                        LogUtils.e(e)
                    } finally {
                        try {
                            outputStream?.close()

                        } catch (e: Exception) {
                            LogUtils.e(e)

                        }
                    }
                }
            }
        }
    }

    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            initFileLog()
            start()
        }
    }

    private fun initFileLog() {
        if (FileUtils.createOrExistsFile(filePath)) {
            outputStream = FileOutputStream(filePath, true)
        }
    }

}
