/*
 * A singleton touch listener that ignores the view and the event, either of which may be null, and
 * reports every touch as handled.
 */
package com.jalrivio.pro.ui

import android.view.MotionEvent
import android.view.View

internal object DrawWayPointTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // 消费触摸事件，不向下传递
        return true
    }
}
