/*
 * A dialog button callback that starts the takeoff sequence. It sends an unlock message to the
 * drone at once, then schedules TakeOffDelayConsumer to send the takeoff message 3000 ms later.
 */
package com.jalrivio.pro.ui

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.jalrivio.pro.data.fc.MAVLinkMessageCreater
import com.jalrivio.pro.utils.RxJavaTransformer

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

internal class TakeOffDialogCallback(val activity:MainActivity):MaterialDialog.SingleButtonCallback {
    /**
     * The button in which is not checked, so any button that has this callback starts the
     * sequence.
     */
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        //先发送解锁指令,3秒后发送起飞指令
        activity.mDrone?.sendData(MAVLinkMessageCreater.create_drone_unlock(activity!!.mDrone!!.sysid, activity!!.mDrone!!.sysid))

        // The subscription is not kept, so this code cannot cancel the pending takeoff.
        Observable.timer(3000, TimeUnit.MILLISECONDS)
                .compose(RxJavaTransformer.applySchedulers())
                .subscribe(TakeOffDelayConsumer(this))
    }
}
