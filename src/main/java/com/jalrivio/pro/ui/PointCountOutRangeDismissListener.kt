/*
 * A shared, stateless dialog button handler that closes the dialog and ignores which button was
 * pressed.
 */
package com.jalrivio.pro.ui

import android.content.DialogInterface

internal object PointCountOutRangeDismissListener :DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
