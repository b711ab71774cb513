/*
 * Fetches the text body of a version URL, with two variants that differ in how they read the reply
 * and what they return on failure. Neither method keeps any state.
 */
package com.jalrivio.pro.utils

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

object ApkUpgradeUtil {

    const val TAG = "ApkUpgradeUtil"
    fun checkAppVersion(versionUrl:String):String{
        return try {
            LogUtil.d(TAG,"URL:$versionUrl")
            // Reads the whole response as text in the platform default charset. Any exception
            // returns the fixed error string below instead of throwing.
            URL(versionUrl).readText(Charset.defaultCharset())
        }catch (e:Exception){
            e.printStackTrace()
            "version check error"
        }
    }

    fun checkAppVersion1(versionUrl:String):String{
        return try {
            LogUtil.d(TAG,"URL:$versionUrl")
            val url = URL(versionUrl)
            (url.openConnection() as HttpURLConnection).run {
                requestMethod = "GET"
                connectTimeout = 10*1000
                readTimeout = 10*1000
                doInput = true
                // Reading responseCode opens the connection. A 4xx or 5xx status makes inputStream
                // throw, so the caller gets "".
                LogUtil.d(TAG,"responseCode:${this.responseCode}")
                val inStream = this.inputStream
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(1024)
                var len = 0
                while ((inStream.read(buffer).also { len = it }) != -1){
                    output.write(buffer, 0, len)
                }
                String(output.toByteArray())
            }
        }catch (e:Exception){
            e.printStackTrace()
            ""
        }
    }

}
