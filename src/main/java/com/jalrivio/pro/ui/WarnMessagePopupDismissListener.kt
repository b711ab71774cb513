/*
 * A click handler that closes the popup window it was given, whatever view was clicked.
 */
package com.jalrivio.pro.ui

import android.view.View
import android.widget.PopupWindow

internal class WarnMessagePopupDismissListener(private val window: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        window.dismiss()
    }
}
