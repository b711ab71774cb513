/*
 * Shows short or long centered toasts through one shared Toast instance and one view. The public
 * methods pass the application context, so the Toast held in the object's fields refers to it
 * rather than to the caller's context. showToast ignores null or blank messages and catches any
 * exception from showing, so callers never see a failure.
 */
package com.jalrivio.pro.utils

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Toast

/**
 * 快速显示Toast
 */
object ToastUtils {

    private var toast: Toast? = null

    private var view: View? = null

    /**
     * 复用同一个Toast实例，并设置默认视图
     * @param context
     */
    private fun getToast(context: Context) {
        if (toast == null) {
            toast = Toast(context)
        }
        if (view == null) {
            // The view comes from a makeText toast so that setText has the standard message view
            // to write into; a bare Toast(context) does not have one.
            val tmpToast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
            view = tmpToast.view
        }
        toast?.view = view
    }

    /**
     * 短时间显示Toast
     *
     * @param context
     * @param msg
     */
    fun showShortToast(context: Context, msg: CharSequence) {
        showToast(context.applicationContext, msg, Toast.LENGTH_SHORT)
    }

    /**
     * 长时间显示Toast
     *
     * @param context
     * @param msg
     */
    fun showLongToast(context: Context, msg: CharSequence) {
        showToast(context.applicationContext, msg, Toast.LENGTH_LONG)
    }

    /**
     * 显示toast
     * @param msg
     */
    private fun showToast(context: Context, msg: CharSequence?, duration: Int) {
        try {
            // Text that is empty after trimming, such as "  ", shows nothing.
            if (msg != null && msg.toString().trim().isNotEmpty()) {
                getToast(context)
                toast?.setText(msg)
                toast?.setDuration(duration)
                toast?.setGravity(Gravity.CENTER, 0, 0)
                toast?.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
