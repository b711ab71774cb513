/*
 * Formats times as text: a current timestamp, and a duration in seconds labelled with English or
 * Chinese units chosen from the system language.
 */
package com.jalrivio.pro.utils

import android.annotation.SuppressLint
import com.jalrivio.pro.App
import java.text.SimpleDateFormat

object DateFormatUtil {

    @SuppressLint("SimpleDateFormat")
    fun getCurrentTimeofStr(): String {
        // Uses a two-digit year pattern, formatted in the default time zone.
        return SimpleDateFormat("yy-MM-dd HH:mm:ss").format(System.currentTimeMillis())
    }

    fun convert_between(sec: Long): String {
        var isEn = false
        var language = App.getSystemLanguage(App.instance);
        if (language != null) {
            // Any language string containing "en" selects English labels, and null keeps the
            // Chinese ones.
            if (language.contains("en")) {
                isEn = true
            }
        }
        // Negative input returns "-1 s" regardless of language.
        if (sec < 0) return "-1 s";
        val buff = StringBuffer()
        // Units are appended without spaces, so 90061 gives "1day1h1min1s".
        if (sec >= 86400) {
            val day = (sec / 86400).toInt()
            val longRemainder = sec % 86400
            val hour = (longRemainder / 3600).toInt()
            val longRemainder1 = longRemainder % 3600
            val minute = (longRemainder1 / 60).toInt()
            val longRemainder2 = longRemainder1 % 60
            val second = longRemainder2.toInt()
            buff.append(day).append(if (isEn) "day" else "天")
                .append(hour).append(if (isEn) "h" else "小时")
                .append(minute).append(if (isEn) "min" else "分")
                .append(second).append(if (isEn) "s" else "秒")
        } else {
            // Because these comparisons are strict, exactly 3600 falls to the minute branch as
            // "60min0s", and exactly 60 prints "60s".
            if (sec > 3600) {
                val hour = (sec / 3600).toInt()
                val longRemainder = sec % 3600
                val minute = (longRemainder / 60).toInt()
                val second = (longRemainder % 60).toInt()
                buff.append(hour).append(if (isEn) "h" else "小时")
                    .append(minute).append(if (isEn) "min" else "分")
                    .append(second).append(if (isEn) "s" else "秒")
            } else {
                if (sec > 60) {
                    val minute = (sec / 60).toInt()
                    val second = (sec % 60).toInt()
                    buff.append(minute).append(if (isEn) "min" else "分")
                        .append(second).append(if (isEn) "s" else "秒")
                } else {
                    // Zero and values up to 60 print as plain seconds, so 0 gives "0s" in English.
                    buff.append(sec).append(if (isEn) "s" else "秒")
                }
            }
        }
        return buff.toString()
    }

}
