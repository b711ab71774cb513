/*
 * Runs once an image has been saved: it logs the path, asks the media scanner to index the file as
 * JPEG, and shows a confirmation toast. PictureScanListener handles the end of the scan through
 * this consumer's activity.
 */
package com.jalrivio.pro.ui

import android.media.MediaScannerConnection

import com.jalrivio.pro.R
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.ToastUtils

import io.reactivex.functions.Consumer

/**
 * 图片保存后的消费者操作
 * */
internal class PictureSavedConsumer(val activity : MainActivity): Consumer<String> {
    override fun accept(string: String?) {
        LogUtil.d("MainActivity", "图片保存成功: $string")
        /*通知媒体库扫描新图片*/
        MediaScannerConnection.scanFile(activity, arrayOf(string), arrayOf("image/jpeg"), PictureScanListener(this))
        // The toast shows straight away and does not wait for the scan to finish.
        ToastUtils.showShortToast(activity, activity.getString(R.string.lan_dev_play_full_save_picture_prompt))
    }
}
