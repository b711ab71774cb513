/*
 * Holds the process-wide application object, stores the default locale's language on each process
 * start, sets up crash logging, and closes the tracked activities when a later configuration
 * change brings a different language. The companion's instance is assigned only in onCreate, so
 * getInstance and getString depend on that having run first. Activities join the tracked list only
 * through addActivity, and onConfigurationChanged walks that list.
 */
package com.jalrivio.pro

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import com.baidu.tts.tools.SharedPreferencesUtils
import com.blankj.utilcode.util.CrashUtils
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.NotNullSingleValueVar
import com.tencent.bugly.crashreport.CrashReport
import java.util.Locale

class App : Application() {

    /**
     * Filled only by addActivity and pruned only there; onConfigurationChanged finishes whatever
     * it holds.
     */
    private val activities = arrayListOf<Activity>()

    companion object {

        @get:JvmName("instanceValue")
        var instance: App by NotNullSingleValueVar()

        fun getInstance(): App = instance

        // On Android N and later it takes the first entry of the locale list and returns "" if the
        // list is empty; older versions read the single configuration locale. Example: locales
        // [fr-FR, en-US] give "fr".
        fun getSystemLanguage(context: Context): String {
            var s = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val locales: LocaleList?
                locales = context.resources.configuration.locales
                if (locales != null && locales.size() > 0) {
                    s = locales[0].language
                }
            } else {
                s = context.resources.configuration.locale.language
            }
            return s
        }

        fun getString(strId: Int): String {
            return instance.getString(strId)
        }
    }

    override fun onCreate() {
        super.onCreate()

        instance = this

        //记录首次启动APP时的语言
        val lang = Locale.getDefault().language
        // Written on every onCreate, so the comparison in onConfigurationChanged is against the
        // language of the current process start.
        SharedPreferencesUtils.putString(this, "com.jalrivio.pro.config.language", lang)

        CrashUtils.init(AppConfig.CRASH_CACHE)

        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        //语言变化时，结束App
        val lang = Locale.getDefault().language
        val firstLang = SharedPreferencesUtils.getString(this, "com.jalrivio.pro.config.language", "")
        LogUtil.d("App", "lang： $lang, firstLang: $firstLang")
        // Example: stored "en", new default "zh", so every tracked activity is finished. The
        // stored value is not updated here, so each later change that still differs finishes them
        // again.
        if(lang != firstLang) {
            val size = activities.size
            for (i in 0 until size) {
                activities[i].finish()
            }
        }
    }

    /**
     * Callers must register each activity that should close on a language change.
     */
    fun addActivity(activity: Activity) {
        // Destroyed ones are dropped, so the list does not keep them alive.
        activities.removeAll { it.isDestroyed }
        activities.add(activity)
    }


}
