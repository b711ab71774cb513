/*
 * Confirms a parachute action through a slide-to-unlock control. Sliding the lock to its end calls
 * the dialog's onClickListener with this dialog as the DialogInterface and then dismisses it. The
 * close icon only dismisses.
 */
package com.jalrivio.pro.ui.widget

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView

import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseDialog
import com.jalrivio.pro.view.SlideLockView

/**
 * 降落伞
 */
class ParachuteDialog(context: Context) : BaseDialog(context), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.dialog_parachute
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<SlideLockView>(R.id.slideLockView).setLockListener(object : SlideLockView.OnLockListener {
            override fun onOpenLockSuccess() {
                // This is a safe call, so with no listener set the unlock just closes the dialog.
                onClickListener?.onClick(this@ParachuteDialog as DialogInterface)
                dismiss()
            }

        })


    }

    override fun initData() {

    }

    override fun show() {
        super.show()
        // Applied after super.show(). The values 900 and 800 are raw pixels, not scaled by screen
        // density.
        window?.setLayout(900, 800)
    }

    override fun onClick(v: View) {

    }
}
