/*
 * Wraps an AlertDialog whose title and message come from strings or resource ids, with a confirm
 * button that forwards to an optional listener and a cancel button that dismisses. The dialog
 * cannot be cancelled by back or outside touches. Its window is created unfocusable, and show()
 * copies the activity's system UI visibility before making it focusable.
 */
package com.jalrivio.pro.ui.widget

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.WindowManager

import com.jalrivio.pro.R

class RemindAlertDialog {
    private var activity: Activity
    private var dialog: AlertDialog
    /**
     * Read on every confirm click, so it may be set after construction; when null, confirm runs no
     * callback.
     */
    var listener: OnClickListener? = null

    constructor(activity: Activity, title: String, content: String) {
        this.activity = activity
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
        builder.setMessage(content)
        builder.setPositiveButton(activity.resources.getString(R.string.confirm)) { dialog, _ ->
            listener?.onClick(dialog)
        }
        builder.setNegativeButton(activity.resources.getString(R.string.cancel)) { dialog, _ ->
            dialog.dismiss()
        }
        dialog = builder.create()

        dialog.setCancelable(false)
        // The flag stays set until show() has copied the activity's system UI visibility, then
        // show() clears it.
        dialog.window!!.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    constructor(activity: Activity, title: Int, content: Int) : this(activity, activity.resources.getString(title), activity.resources.getString(content))

    fun show() {
        dialog.show()
        dialog.window!!.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    fun dismiss() {
        // The isShowing check lets dismiss() be called safely on a dialog that is already closed.
        if (dialog.isShowing) dialog.dismiss()
    }

    interface OnClickListener {
        fun onClick(dialog: DialogInterface)
    }
}
