/*
 * Property delegate that keeps one value under key in an app-wide private SharedPreferences file
 * and returns default when the key is absent. The runtime type of default picks the getter, and
 * the runtime type of the written value picks the setter. String, Int and Boolean map directly,
 * Double is stored as a Float, and any other type throws IllegalArgumentException.
 */
package com.jalrivio.pro.utils

import android.content.Context
import android.content.SharedPreferences
import com.jalrivio.pro.App
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class MmcPreference<T>(val key: String, val default: T) : ReadWriteProperty<Any?, T> {

    /**
     * Fetched on first access, so App.instance must exist by then.
     */
    val prefs: SharedPreferences by lazy { App.instance.getSharedPreferences("com.jalrivio.pro.config", Context.MODE_PRIVATE) }

    override operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        putPreference(key, value)
    }

    override operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return findPreference(key, default)
    }

    private fun findPreference(key: String, default: T): T = with(prefs) {
        val res: Any = when (default) {
            is String -> getString(key, default as String)
            is Int -> getInt(key, default as Int)
            is Boolean -> getBoolean(key, default as Boolean)
            is Double -> getFloat(key, (default as Double).toFloat())
            else -> throw IllegalArgumentException("this type can not be readed")

        }
        res as T

    }


    /**
     * commit writes synchronously on the calling thread; a null value matches no branch and
     * throws.
     */
    private fun putPreference(key: String, value: T) = with(prefs.edit()) {
        when (value) {
            is String -> putString(key, value as String)
            is Int -> putInt(key, value as Int)
            is Boolean -> putBoolean(key, value as Boolean)
            is Double -> putFloat(key, value.toFloat())
            else ->
                throw IllegalArgumentException("this type can not be saved")

        }.commit()
    }
}
