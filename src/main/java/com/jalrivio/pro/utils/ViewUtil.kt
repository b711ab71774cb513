/*
 * Helpers for reading numbers from EditText fields, turning them back into text and showing a
 * toast when a field is blank.
 */
package com.jalrivio.pro.utils

import android.widget.EditText

object ViewUtil {

    /**
     * 输入框是否为空
     */
    fun isEmptyText(et: EditText): Boolean {
        val st = et.text.toString()
        return st.trim().isEmpty()
    }

    fun getTextToDouble(et: EditText): Double {
        if (isEmptyText(et)) {
            return 0.0
        } else {
            return et.text.toString().trim().toDouble()
        }
    }

    fun roundDoubleToText(d: Double): String {
        // Example: 2.5 gives "2.5", while 3.0 has no fraction and gives "3".
        if (d % 1 > 0) {
            return d.toString()
        } else {
            return d.toInt().toString()
        }
    }

    /**
     * Returns true after showing the string resource id as a short toast when the field is blank,
     * otherwise false.
     */
    fun showToastNull(editText: EditText, id: Int): Boolean {
        if (isEmptyText(editText)) {
            val context = editText.context
            ToastUtils.showShortToast(context, context.resources.getString(id))
            return true
        }
        return false
    }
}
