/*
 * Collects a line of text in a dialog and hands it to a caller-supplied listener. Submit passes
 * the edit field's current text to onSure and cancel calls onCancel with null. Neither button
 * closes the dialog itself, so closing is left to the listener.
 */
package com.jalrivio.pro.ui.widget

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.KeyboardUtils
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseDialog
import com.jalrivio.pro.ui.listener.DialogOnClickListener

class InputFileNameDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * When null, both buttons do nothing.
     */
    var listener: DialogOnClickListener<String>? = null

    override fun initView() {
        val editText = findViewById<EditText>(R.id.tv_latitude)
        findViewById<TextView>(R.id.cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.submit).setOnClickListener(this)
    }

    override fun initData() {
        // Clearing this flag lets the dialog window take soft-keyboard input for the edit field.
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_mission_point
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.submit -> {
                listener?.onSure(v, findViewById<EditText>(R.id.tv_latitude).text.toString())
            }
            R.id.cancel -> {
                listener?.onCancel(v, null)
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after super.dismiss so a keyboard opened for the edit field does not stay on
        // screen.
        KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.tv_latitude))
    }
}
