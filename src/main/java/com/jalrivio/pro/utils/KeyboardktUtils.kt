package com.jalrivio.pro.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * 软键盘工具
 */
object KeyboardktUtils {

    /**
     * Shows the soft keyboard when it is hidden and hides it when it is shown. A null view does
     * nothing.
     */
    fun toggleSoftInput(view: View?) {
        val imm = view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }
}
