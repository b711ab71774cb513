/*
 * Shared base for screens: it keeps the window immersive, dismisses the soft keyboard when a tap
 * lands outside the focused text field, and owns one lazily built Drone that it passes to each
 * fragment it adds or removes. Window focus and touch dispatch both call hideSystemStatusUi, so
 * the bars stay hidden after the keyboard or a dialog takes focus.
 */
package com.jalrivio.pro.base

import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.utils.SoftKeyboardFixerForFullscreen

open class BaseActivity : AppCompatActivity() {

    init {
        // Runs at construction, before onCreate, so vector drawables from resources are available
        // when the layout inflates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /**
     * Created on first use, then shared by this activity and every fragment handed through
     * replaceFragment or removeFragment.
     */
    val mDrone by lazy { Drone(this) }

    /**
     * Subclasses set this to false to skip the keyboard fixer and the hiding of the keyboard in
     * onStart.
     */
    protected var isHide = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hideSystemStatusUi()
        }
    }

    /**
     * Sticky immersive mode with layout flags lets content draw under the hidden status and
     * navigation bars; a swipe shows them briefly.
     */
    fun hideSystemStatusUi() {
        val mDecorView: View
        mDecorView = window.decorView

        val uiOptions: Int = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // hide status bar

        mDecorView.systemUiVisibility = uiOptions
    }

    override fun onStart() {
        super.onStart()
        if (isHide) {
            SoftKeyboardFixerForFullscreen.assistActivity(this)
            if (KeyboardUtils.isSoftInputVisible(this)) {
                KeyboardUtils.hideSoftInput(this)
            }
        }
    }

    /**
     * The drone is set before the commit, so the fragment has it by the time its own lifecycle
     * runs; the class's simple name is used as the tag.
     */
    protected fun replaceFragment(layoutId: Int, fragment: BaseFragment) {
        fragment.setDrone(mDrone)
        supportFragmentManager.beginTransaction().replace(layoutId, fragment, fragment.javaClass.simpleName).commit()
    }

    protected fun removeFragment(fragment: BaseFragment) {
        fragment.setDrone(mDrone)
        supportFragmentManager.beginTransaction().remove(fragment).commit()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Only a down event outside a focused EditText while the keyboard is visible
                    // is consumed. Returning true keeps that tap from reaching the view
                    // underneath.
                    if (isShouldHideKeyboard(currentFocus, ev)) {
                        if (KeyboardUtils.isSoftInputVisible(this)) {
                            currentFocus.clearFocus()
                            hideSystemStatusUi()
                            KeyboardUtils.hideSoftInput(this)
                            return true
                        }
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Compares the touch point with the field's window bounds using strict inequalities, so a
     * touch exactly on an edge counts as outside. Example: field at (100,200) sized 300x50; touch
     * (150,220) gives false, touch (50,220) gives true.
     */
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            with(v) {
                getLocationInWindow(l)
                val left = l[0]
                val top = l[1]
                val bottom = top + height
                val right = left + width
                return !(event.x > left && event.x < right
                        && event.y > top && event.y < bottom)
            }
        }
        return false
    }

    /**
     * Same lookup as App.getSystemLanguage, but it reads this activity's resources.
     */
    protected fun getSystemLanguage(): String {
        var s = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val locales: LocaleList?
            locales = resources.configuration.locales
            if (locales != null && locales.size() > 0) {
                s = locales[0].language
            }
        } else {
            s = resources.configuration.locale.language
        }
        return s
    }

}
