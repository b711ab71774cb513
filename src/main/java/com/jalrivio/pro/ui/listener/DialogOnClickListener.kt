/*
 * Callback pair, onSure and onCancel, each given a view and payload.
 */
package com.jalrivio.pro.ui.listener

import android.view.View

interface DialogOnClickListener<T> {
    fun onSure(v: View?, t: T?)
    fun onCancel(v: View?, t: T?)
}
