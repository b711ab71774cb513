/*
 * ViewPager whose swipe paging is off by default. While isPagingEnabled is false it neither
 * intercepts nor handles touches, so child views still receive them and pages change only through
 * code such as setCurrentItem. setPagingEnabled restores normal ViewPager touch handling.
 */
package com.jalrivio.pro.ui.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class CustomViewPager : ViewPager {

    private var isPagingEnabled = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (this.isPagingEnabled) {
            super.onTouchEvent(event)
        } else false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (this.isPagingEnabled) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    fun setPagingEnabled(enabled: Boolean) {
        // Takes effect from the next touch event.
        this.isPagingEnabled = enabled
    }

}
