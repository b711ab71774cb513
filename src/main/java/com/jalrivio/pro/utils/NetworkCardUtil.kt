/*
 * Runs a command with Runtime.exec, then reads all of its standard output until the stream ends,
 * logs it and returns it; standard error is not read.
 */
package com.jalrivio.pro.utils

import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object NetworkCardUtil {
    val TAG = "NetworkCardUtil"

    @Throws(IOException::class)
    fun executeNormalCmd(cmd: String): String {
        val process = Runtime.getRuntime().exec(cmd)
        val reader = BufferedReader(InputStreamReader(process.inputStream))
        val wlanRs = reader.readText()
        Log.d(TAG, "wlanRs:$wlanRs")
        reader.close()
        return wlanRs
    }
}
