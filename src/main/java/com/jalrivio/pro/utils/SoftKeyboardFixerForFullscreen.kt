package com.jalrivio.pro.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import java.util.WeakHashMap

/**
 * 全屏模式下 adjustResize 不生效的处理：软键盘弹出时把内容布局的高度缩到键盘上沿
 */
object SoftKeyboardFixerForFullscreen {

    /**
     * Content views that already have the layout listener, so a second call for the same screen
     * (onStart runs again) adds nothing.
     */
    private val mFixedViews = WeakHashMap<View, Boolean>()

    fun assistActivity(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val child = content.getChildAt(0) ?: return
        if (mFixedViews.containsKey(child)) {
            return
        }
        mFixedViews[child] = true
        child.viewTreeObserver.addOnGlobalLayoutListener(KeyboardLayoutListener(child))
    }

    private class KeyboardLayoutListener(private val child: View) : ViewTreeObserver.OnGlobalLayoutListener {

        private var usableHeightPrevious = 0

        override fun onGlobalLayout() {
            val usableHeightNow = computeUsableHeight()
            if (usableHeightNow == usableHeightPrevious) {
                return
            }
            val usableHeightSansKeyboard = child.rootView.height
            val heightDifference = usableHeightSansKeyboard - usableHeightNow
            // A hidden part larger than a quarter of the screen is taken as the keyboard.
            child.layoutParams.height = if (heightDifference > usableHeightSansKeyboard / 4) {
                usableHeightSansKeyboard - heightDifference
            } else {
                ViewGroup.LayoutParams.MATCH_PARENT
            }
            child.requestLayout()
            usableHeightPrevious = usableHeightNow
        }

        /**
         * In full screen the visible frame starts at the top of the screen, so its bottom is the
         * usable height.
         */
        private fun computeUsableHeight(): Int {
            val r = Rect()
            child.getWindowVisibleDisplayFrame(r)
            return r.bottom
        }
    }
}
