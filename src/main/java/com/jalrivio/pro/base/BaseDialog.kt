package com.jalrivio.pro.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View

import com.jalrivio.pro.R
import com.jalrivio.pro.ui.widget.RemindAlertDialog

/**
 * A floating dialog on R.style.dialog. onCreate sets getLayoutId as the content, then runs
 * initView and initData in that order, so initData can use the views initView found. Subclasses
 * handle their own clicks in onClick.
 */
abstract class BaseDialog(context: Context) : Dialog(context, R.style.dialog), View.OnClickListener {

    /**
     * Told when the dialog is confirmed; it receives the dialog itself.
     */
    var onClickListener: RemindAlertDialog.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
        initData()
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()
}
