/*
 * A singleton touch listener that claims every touch on its view, so events do not fall through to
 * what lies below.
 */
package com.jalrivio.pro.ui

import android.view.MotionEvent
import android.view.View

internal object DrawerTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
