/*
 * Forwards debug, info, warning and error messages with their tag directly to Android's logcat
 * through android.util.Log.
 */
package com.jalrivio.pro.utils

import android.util.Log

/**
 * 日志打印工具，输出到 logcat
 */
object LogUtil {

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
