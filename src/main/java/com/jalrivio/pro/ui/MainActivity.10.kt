package com.jalrivio.pro.ui

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.amap.api.location.AMapLocationListener
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseActivity
import com.jalrivio.pro.contact.MainContact
import com.jalrivio.pro.data.drone.DroneWarnText
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.impl.MissionTaskImpl
import com.jalrivio.pro.map.MapListener
import com.jalrivio.pro.ui.adapter.SystemMessageAdapter
import com.jalrivio.pro.ui.listener.MissionDeleteTaskListener
import com.jalrivio.pro.ui.listener.ScanAreaListener
import com.jalrivio.pro.ui.widget.TaskPopupWindow
import com.jalrivio.pro.utils.DateFormatUtil
import com.jalrivio.pro.utils.LogUtil
import com.galbedex.android.usbserial.USBMonitor
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection
import com.galbedex.fpvlibrary.video.FPVVideoClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity(), View.OnClickListener, MainContact.View,
    MapListener.DrawFlyPointListener, SeekBar.OnSeekBarChangeListener,
    TextView.OnEditorActionListener,
    CompoundButton.OnCheckedChangeListener, ScanAreaListener, MissionDeleteTaskListener,
    RadioGroup.OnCheckedChangeListener, USBMonitor.OnDeviceConnectListener, UsbSerialConnection.Delegate,
    FPVVideoClient.Delegate, SerialPortConnection.Delegate, AMapLocationListener {

    companion object {
        private const val TAG: String = "MainActivity"
    }

    private var mMissionTaskImpl: MissionTaskImpl? = null
    private var isDrawerOpen = false
    // 首次初始化触发
    private var isFistInit = false
    // 窗口的大小,索引0代表宽,索引1表示高
    private var windowSize: IntArray = IntArray(2)
    // 提示框定时关闭
    private var mRemindPopupDispose: Disposable? = null
    // 提示框提示信息
    private var tvRemind: TextView? = null
    // 校准指南针提示
    private var mTvMagCalRemind: TextView? = null

    private var mSystemMessageAdapter: SystemMessageAdapter? = null

    // 适配器显示数据
    private var warnMessages: ArrayList<DroneWarnText>? = null // 警告消息集合
    // 消息适配recycleVIew日志的View
    private var rvWarnMessages: RecyclerView? = null

    private var flyPointInfoPopup: TaskPopupWindow? = null
    private var mCurrentPopupWindow: PopupWindow? = null
    private var isVideoFront: Boolean = false


    private var isCreate: Boolean = false

    /**
     * 展示警告信息的集合
     */
    private fun showWarnMessageListPopup() {
        // 隐藏红点
        findViewById<ImageView>(R.id.iv_red_remind).visibility = View.GONE
        // 滚动到最后显示最新的警告信息
        warnMessages?.let { rvWarnMessages?.scrollToPosition(it.size.minus(1)) }
        if (mWarnMessageListPopup != null) { // 缓存过日志popup
            if (!mWarnMessageListPopup!!.isShowing) {
                if (warnMessages != null) {
                    mSystemMessageAdapter?.setData(warnMessages!!)
                }
                mWarnMessageListPopup?.showAsDropDown(findViewById<LinearLayout>(R.id.ll_title), -16, 12, Gravity.RIGHT)
            }
        } else {
            // Built once and cached in mWarnMessageListPopup. Size is half the screen width minus
            // 128 and half the height plus 16, e.g. 1920x1080 gives 832x556.
            val messageListPopup = PopupWindow()
            messageListPopup.width = (resources.displayMetrics.widthPixels / 2) - 128
            messageListPopup.height = (resources.displayMetrics.heightPixels / 2) + 16
            messageListPopup.isOutsideTouchable = true
            val view = layoutInflater.inflate(R.layout.popup_remind_message_list, null, false)

            view.findViewById<ImageView>(R.id.iv_close_pop).setOnClickListener {
                messageListPopup.dismiss()
            }
            // Clears the recorded messages and hides the red dot, so the indicator matches an
            // empty list.
            view.findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
                findViewById<ImageView>(R.id.iv_red_remind).visibility = View.GONE
                warnMessages?.clear()
                mSystemMessageAdapter?.notifyDataSetChanged()
            }

            messageListPopup.contentView = view
            rvWarnMessages = view.findViewById(R.id.rv_message)
            Log.d(TAG, warnMessages.toString())
            mSystemMessageAdapter = SystemMessageAdapter(warnMessages, this@MainActivity)
            rvWarnMessages?.layoutManager = LinearLayoutManager(this@MainActivity)
            rvWarnMessages?.run {
                adapter = mSystemMessageAdapter
            }
            mWarnMessageListPopup = messageListPopup
            mWarnMessageListPopup!!.showAsDropDown(findViewById<LinearLayout>(R.id.ll_title), -16, 12, Gravity.RIGHT)
            // The scroll at the top of the method does nothing on the first call because
            // rvWarnMessages is still null, so it is repeated here once the list exists.
            warnMessages?.let { rvWarnMessages?.scrollToPosition(it.size.minus(1)) }
        }
    }

    /**
     * 切换video和map窗口
     */
    @SuppressLint("NewApi", "WrongViewCast")
    private fun switchWindowSize(videoFrameLayout: FrameLayout, mapFrameLayout: FrameLayout) {
        // The video frame's size is captured only once, on the first switch while isFistInit is
        // set. Later switches reuse that size even if the layout changes.
        if (isFistInit) {
            windowSize[0] = findViewById<FrameLayout>(R.id.fl_video).width
            windowSize[1] = findViewById<FrameLayout>(R.id.fl_video).height
            isFistInit = false
        }
        LogUtil.d(TAG, "windowSize:[" + windowSize[0] + ", " + windowSize[1] + "]")
        var params = videoFrameLayout.layoutParams as FrameLayout.LayoutParams
        // Before the frame has been laid out its size is 0, so a fixed 360x240 is used instead.
        if (windowSize[0] > 0 && windowSize[1] > 0) {
            params.width = windowSize[0]
            params.height = windowSize[1]
        } else {
            params.width = 360
            params.height = 240
        }
        params.gravity = Gravity.BOTTOM
        videoFrameLayout.layoutParams = params
        videoFrameLayout.setPadding(4, 4, 4, 4)
        // 地图窗口铺满父布局
        params = mapFrameLayout.layoutParams as FrameLayout.LayoutParams
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        params.height = FrameLayout.LayoutParams.MATCH_PARENT
        mapFrameLayout.layoutParams = params
        params.setMargins(0, 0, 0, 0)
        mapFrameLayout.setPadding(0, 0, 0, 0)
    }

    /**
     * 开启无人机各个状态相应的提示框
     */
    fun showRemindMsgPopup(type: Int, str: String) {
        // The list is created lazily here. showMagCalRemindMsgPopup does not create it, so its
        // messages are dropped until this method has run once.
        if (warnMessages == null) {
            warnMessages = ArrayList()
        }
        val droneWarnText = DroneWarnText()
        droneWarnText.mWarnMessage = str + "   " + DateFormatUtil.getCurrentTimeofStr()
        droneWarnText.mWarnMessageType = type
        warnMessages?.add(droneWarnText)
        // Every message is recorded in warnMessages before any early return, so a drawer, an open
        // waypoint panel or the video in front only hide the popup; the message still shows later
        // in the list popup.
        if (isDrawerOpen) {
            // 抽屉打开不显示提示框
            return
        } else if (isCreate) {
            // 航线面板打开或视频在前时不显示提示框
            if (findViewById<FrameLayout>(R.id.fl_draw_waypoint).visibility == View.VISIBLE || isVideoFront) {
                return
            }
            val ivRedRemind = findViewById<ImageView>(R.id.iv_red_remind)
            if (ivRedRemind.visibility == View.GONE) {
                ivRedRemind.visibility = View.VISIBLE
            }
            // 如果提示信息弹框正显示，则在这里更新数据
            if (mWarnMessageListPopup != null && mWarnMessageListPopup!!.isShowing) {
                if (warnMessages != null) {
                    mSystemMessageAdapter?.setData(warnMessages!!)
                }
                return
            }
            // Cancelling the previous timer restarts the 2-second window for each new message, so
            // a burst of messages keeps the popup open until 2 seconds after the last one.
            mRemindPopupDispose?.dispose()
            // 2秒后关闭提示框
            mRemindPopupDispose = Observable.interval(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mRemindPopupDispose?.dispose()
                    mRemindMsgPopup?.dismiss()
                }
        } else {
            return
        }
        // The popup and its TextView are built once and reused. Later calls only swap the text and
        // colour and re-show it if it was dismissed.
        if (mRemindMsgPopup == null) {
            createRemindMsgPopup(str, type)
        } else {
            tvRemind?.text = str
            tvRemind?.setTextColor(ContextCompat.getColor(this@MainActivity, getRemindTextColor(type)))
            if (mRemindMsgPopup?.isShowing == false) {
                mRemindMsgPopup?.showAsDropDown(findViewById<LinearLayout>(R.id.ll_title), -32, 4, Gravity.RIGHT)
            }
        }
    }

    private var mWarnMessageListPopup: PopupWindow? = null
    private var mRemindMsgPopup: PopupWindow? = null
    private var mMagCalPopup: PopupWindow? = null

    /**
     * 创建提示框
     */
    private fun createRemindMsgPopup(str: String, type: Int) {
        try {
            val msgPopup = PopupWindow()
            // Half the screen width minus 120, e.g. 1920 px gives 840 px.
            val mPopupWindowHight = resources.displayMetrics.widthPixels / 2 - 120
            Log.d(
                    TAG,
                    "showDrawerFlyPointInfoPopupHeight="
                            + msgPopup.height
            )
            msgPopup.width = mPopupWindowHight
            msgPopup.height = ViewGroup.LayoutParams.WRAP_CONTENT
            val view = layoutInflater.inflate(R.layout.popup_remind, null, false)
            msgPopup.contentView = view
            tvRemind = msgPopup.contentView.findViewById(R.id.tv_remind)
            mRemindMsgPopup = msgPopup
            tvRemind?.setTextColor(ContextCompat.getColor(this@MainActivity, getRemindTextColor(type)))
            tvRemind?.text = str
            mRemindMsgPopup?.dismiss()
            mRemindMsgPopup?.showAsDropDown(findViewById<LinearLayout>(R.id.ll_title), -32, 4, Gravity.RIGHT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示校准指南针信息
     */
    private fun showMagCalRemindMsgPopup(str: String) {
        val droneWarnText = DroneWarnText()
        droneWarnText.mWarnMessage = str + "    " + DateFormatUtil.getCurrentTimeofStr()
        droneWarnText.mWarnMessageType = 17
        warnMessages?.add(droneWarnText)

        if (mMagCalPopup != null) {
            mTvMagCalRemind?.text = str
            mMagCalPopup?.showAsDropDown(findViewById<LinearLayout>(R.id.ll_title), -32, 56, Gravity.RIGHT)
        } else {
            val msgPopup = PopupWindow()
            val mPopupWindowHight = resources.displayMetrics.widthPixels / 2 - 120
            Log.d(
                TAG,
                "showDrawerFlyPointInfoPopupHeight="
                    + msgPopup.height
            )
            msgPopup.width = mPopupWindowHight
            msgPopup.height = ViewGroup.LayoutParams.WRAP_CONTENT
            val view = layoutInflater.inflate(R.layout.popup_mag_cal_remind, null, false)
            msgPopup.contentView = view
            mTvMagCalRemind = msgPopup.contentView.findViewById(R.id.tv_mag_cal_remind)
            mMagCalPopup = msgPopup
            mTvMagCalRemind?.text = str
            mMagCalPopup?.showAsDropDown(findViewById<LinearLayout>(R.id.ll_title), -32, 92, Gravity.RIGHT)
        }
    }

    /**
     * 航线详细
     *
     * @param uploadMissionWayPoints 航点列表
     */
    private fun showFlyPointInfoPopup(uploadMissionWayPoints: LinkedList<MissionWayPoint>) {
        // Closes whichever popup was last shown, so only one panel is open at a time.
        mCurrentPopupWindow?.dismiss()
        if (flyPointInfoPopup == null) {
            flyPointInfoPopup = TaskPopupWindow(this@MainActivity, getMDrone())

            // The height is computed once, on first creation: the screen height minus the video
            // and title heights and a 56 px gap. Later size changes do not resize it.
            flyPointInfoPopup!!.height =
                resources.displayMetrics.heightPixels -
                    (findViewById<FrameLayout>(R.id.fl_video).height + findViewById<FrameLayout>(R.id.fl_title).height + 56)
            // On dismiss the task listener is cleared, so the next show passes whatever
            // mMissionTaskImpl holds at that time.
            flyPointInfoPopup!!.setOnDismissListener { mMissionTaskImpl = null }
        }
        flyPointInfoPopup!!.setMMissionTaskListener(mMissionTaskImpl)
        flyPointInfoPopup!!.setWayPoints(uploadMissionWayPoints)
        // The x offset of the left menu width plus 8 places the panel just right of the menu,
        // below the title bar.
        flyPointInfoPopup?.showAsDropDown(
            findViewById<FrameLayout>(R.id.fl_title),
            findViewById<FrameLayout>(R.id.fl_left_menu).width + 8,
            0
        )
        mCurrentPopupWindow = flyPointInfoPopup
    }

}
