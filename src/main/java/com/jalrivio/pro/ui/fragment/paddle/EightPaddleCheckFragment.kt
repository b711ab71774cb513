/*
 * Paddle check screen whose view setup and click handler are both empty, so it binds no controls
 * and sends no command.
 */
package com.jalrivio.pro.ui.fragment.paddle

import android.view.View

class EightPaddleCheckFragment : PaddleCheckBaseFragment() {

    companion object {
        var TAG = "EightPaddleCheckFragment"
        fun INSTANCE(): EightPaddleCheckFragment {
            return EightPaddleCheckFragment()
        }
    }

    override fun onClick(v: View?) {

    }

    override fun initView() {
    }

}
