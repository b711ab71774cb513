/*
 * Finishes the save flow that PictureSavedConsumer starts. When the scanner reports a file, it
 * broadcasts a media-scan intent that carries the returned URI, using the consumer's activity as
 * the context.
 */
package com.jalrivio.pro.ui

import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri

import com.jalrivio.pro.utils.LogUtil

internal class PictureScanListener(private val consumer: PictureSavedConsumer):MediaScannerConnection.OnScanCompletedListener{
    override fun onScanCompleted(path: String?, uri: Uri?) {
        LogUtil.d("MainActivity", "path: $path")
        /*告诉图库应用去读取新保存的照片*/
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        // If the scan gave no URI, the intent is sent without data.
        mediaScanIntent.data = uri
        consumer.activity.sendBroadcast(mediaScanIntent)
    }
}
