/*
 * Handles a tap on a mission file in the list. It picks a parser from the file name, parses the
 * file, passes the waypoints to SingleFileListConsumer to be drawn, and closes the file dialog
 * held in the shared reference.
 */
package com.jalrivio.pro.ui

import android.app.AlertDialog
import android.view.View

import com.jalrivio.pro.data.drone.mission.file.MissionFileParserFactory
import com.jalrivio.pro.ui.adapter.MissionFileListAdapter
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.RxJavaTransformer

import io.reactivex.Observable

import java.io.File

import kotlin.jvm.internal.Ref

class SingleFileListItemClickListener(val activity: MainActivity, private val missionFileDialog: Ref.ObjectRef<AlertDialog?>) : MissionFileListAdapter.OnMissionItemClickListener  {
    override fun onItemClick(view: View,  file: File) {
        try {
            LogUtil.d("MainActivity", "fileName:" + file.name)
            //创建解析对象
            val instance = MissionFileParserFactory.instance
            val name = file.name

            val missionParser = instance.createMissionParser(name)
            // just() evaluates its argument first, so parseFile runs on the calling thread; the
            // scheduler transformer only changes the thread that delivers the result.
            Observable.just(missionParser?.parseFile(file))
                    .compose(RxJavaTransformer.applySchedulers())
                    .subscribe(SingleFileListConsumer(this))
            // This is reached only when nothing above threw an exception, and it does nothing if
            // the reference holds no dialog.
            missionFileDialog.element?.dismiss()
        } catch (e: Exception) {
            // Any failure is only printed; the dialog stays open.
            e.printStackTrace()
        }
    }
}
