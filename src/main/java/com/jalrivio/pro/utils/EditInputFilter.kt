package com.jalrivio.pro.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * 输入框数值上限过滤：输入后的数值大于 max 时本次输入无效
 */
class EditInputFilter(private val max: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length)
        // Text that is not a number yet (empty, ".") is left to the input type.
        val value = result.toDoubleOrNull() ?: return null
        if (value > max) {
            // Keeping the replaced range leaves the text as it was.
            return dest.subSequence(dstart, dend)
        }
        return null
    }
}
