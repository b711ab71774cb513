/*
 * Runs MAVLink mission transfers with one Drone and tracks the item it is flying. An upload starts
 * in uploadWayPointTask, which packs the points and sends MISSION_COUNT; each in-order
 * MISSION_REQUEST(_INT) from the vehicle advances wayPointIndex and gets that item sent, and the
 * MISSION_ACK after the last one parses the items into mDownMissionPointMap. A download starts in
 * downWayPointTask with a request list; MISSION_COUNT and each in-order MISSION_ITEM_INT request
 * the next seq until the last item, which is acked and parsed into missionWayPoints. STATE gates
 * both directions, 3-second timers resend or re-request before falling back to IDLE, and progress
 * is posted as EventCode messages.
 */
package com.jalrivio.pro.data.drone.mission

import android.util.SparseArray

import com.MAVLink.Messages.MAVLinkMessage
import com.MAVLink.common.msg_command_long
import com.MAVLink.common.msg_mission_ack
import com.MAVLink.common.msg_mission_count
import com.MAVLink.common.msg_mission_current
import com.MAVLink.common.msg_mission_item_int
import com.MAVLink.common.msg_mission_request
import com.MAVLink.common.msg_mission_request_int
import com.MAVLink.enums.MAV_CMD
import com.blankj.utilcode.util.LogUtils
import com.jalrivio.pro.R
import com.jalrivio.pro.config.EventCode
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.fc.MAVLinkMessageCreater
import com.jalrivio.pro.impl.ParseMissionImpl
import com.jalrivio.pro.ui.listener.DownLoadMissionListener
import com.jalrivio.pro.utils.LogUtil

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.TimeUnit

import kotlin.LazyThreadSafetyMode

class MissionWayPointManager(private val mDrone: Drone) {

    /**
     * Tick count shared by both timeout timers; each call to checkUploadTimeout or
     * checkDownloadTimeout resets it to 0.
     */
    private var timeout: Int = 0
    private var uploadTimeOutDisposable: Disposable? = null
    private var downloadTimeOutDisposable: Disposable? = null
    /**
     * During an upload this is the seq last sent, starting at -1 so the vehicle's first request
     * for seq 0 matches; during a download it is the seq expected next.
     */
    var wayPointIndex = 0
    val missionWayPoints: LinkedList<MissionWayPoint> by lazy(LazyThreadSafetyMode.NONE) { LinkedList<MissionWayPoint>() }
    /**
     * Last nonzero MISSION_CURRENT seq; it stays -1 until one arrives.
     */
    private var mCurrentMissionItemIndex = -1
    private var mTotalWayPointCount = 0
    /**
     * Holds the packed items of the latest upload or the items gathered by a download; both
     * transfers reuse this one list.
     */
    private var mavMissionItems: ArrayList<msg_mission_item_int>? = null
    /**
     * Points keyed by the parser callback's index plus 1, refilled after an upload ack or a
     * finished download.
     */
    val mDownMissionPointMap: SparseArray<MissionWayPoint> by lazy(LazyThreadSafetyMode.NONE) { SparseArray<MissionWayPoint>() }
    private var upLoadMissionList: LinkedList<MissionWayPoint> = LinkedList()

    companion object {
        const val READ_REQUEST = 16//正在读取航点 request
        const val READING_WP = 17//正在读取航点 item
        const val WRITING_WP_COUNT = 33//正在写入航点 count
        const val WRITING_WP = 32//正在写入航点 item
        const val IDLE = 102//空闲
        const val WAITING_WRITE_ACK = 34//正在等待写入航点回复
        // STATE sits in the companion object, so all MissionWayPointManager instances share one
        // transfer state.
        var STATE = IDLE
        const val TAG = "MissionWayPointManager"
    }

    fun getMTotalWayPointCount(): Int {
        return mTotalWayPointCount
    }

    fun setMTotalWayPointCount(mTotalWayPointCount: Int) {
        this.mTotalWayPointCount = mTotalWayPointCount
    }

    fun getMCurrentMissionItemIndex(): Int {
        return mCurrentMissionItemIndex
    }

    fun setMCurrentMissionItemIndex(mCurrentMissionItemIndex: Int) {
        this.mCurrentMissionItemIndex = mCurrentMissionItemIndex
    }

    fun getUpLoadMissionList(): LinkedList<MissionWayPoint> {
        return upLoadMissionList
    }

    fun setUpLoadMissionList(upLoadMissionList: LinkedList<MissionWayPoint>) {
        this.upLoadMissionList = upLoadMissionList
    }


    /**
     * 上传自己构建的航点任务
     */
    fun uploadWayPointTask(wayPoints: LinkedList<MissionWayPoint>) {
        // The list is cleared before the empty and busy checks, so even a refused call leaves it
        // empty.
        upLoadMissionList.clear()

        if (wayPoints.size <= 0) {
            return
        }

        if (STATE != IDLE) {
            mDrone.mDroneWarnText.mWarnMessage = "current task busy"
            Drone.postMessage(EventCode.MSG_ID_TASK_BUSY)
            return
        }
        mavMissionItems = ParseMissionImpl.packMissionItem(wayPoints, mDrone)
        LogUtil.d(TAG, "mavMissionItemsSize:$mavMissionItems")
        // If packing returns null, nothing is sent. Otherwise the count goes out, but STATE stays
        // IDLE until the vehicle's first request arrives.
        mavMissionItems?.let {
            wayPointIndex = -1
            mTotalWayPointCount = it.size
            mDrone.sendData(MAVLinkMessageCreater.create_msg_mission_count(mDrone.getSysid(), mDrone.getCompid(), it.size))
            Drone.postMessage(EventCode.MSG_ID_UPLOAD_WAY_POINT_START)
            upLoadMissionList.addAll(wayPoints)
        }
    }

    /**
     * 起飞
     */
    fun uploadGuideTakeOff(altitude: Float) {
        val uploadTakeOffMavMsg = msg_command_long()
        // param7 carries the takeoff altitude for MAV_CMD_NAV_TAKEOFF; the other params keep their
        // defaults, and no reply to this command is tracked here.
        uploadTakeOffMavMsg.command = MAV_CMD.MAV_CMD_NAV_TAKEOFF // command
        uploadTakeOffMavMsg.param7 = altitude //altitude
        uploadTakeOffMavMsg.target_component = mDrone.getCompid().toShort()
        uploadTakeOffMavMsg.target_system = mDrone.getSysid().toShort()
        mDrone.sendData(uploadTakeOffMavMsg)
    }

    /**
     * 处理航点上传、下载及当前航点相关消息
     */
    fun handlerWayPointMissionMsg(mavLinkMessage: MAVLinkMessage) {
        when (mavLinkMessage.msgid) {
            msg_mission_ack.MAVLINK_MSG_ID_MISSION_ACK -> {
                val mMissionAck = mavLinkMessage as msg_mission_ack
                LogUtil.d(TAG, "\u822a\u70b9\u4e0a\u4f20\u5b8c\u6210 msgSeq=[$mMissionAck]")
                // The vehicle's ack after the last item ends the upload; the uploaded items also
                // become the points that MISSION_CURRENT marks as flown.
                if (STATE == WAITING_WRITE_ACK) {
                    // Keys are the callback index plus 1, which matches the minus 1 in
                    // getCurrentMissionPoint.
                    mDownMissionPointMap.clear()
                    ParseMissionImpl.parseMissionWayPoint(ArrayList(mavMissionItems!!), object : DownLoadMissionListener {
                        override fun callBack(missionWayPoint: MissionWayPoint?, index: Int) {
                            missionWayPoint?.let { mDownMissionPointMap.put(index + 1, it) }
                        }
                    })
                    Drone.postMessage(EventCode.MSG_ID_UPLOAD_WAY_POINT_COMPLETE)
                    STATE = IDLE
                    uploadTimeOutDisposable?.dispose()
                }
            }
            msg_mission_request.MAVLINK_MSG_ID_MISSION_REQUEST, msg_mission_request_int.MAVLINK_MSG_ID_MISSION_REQUEST_INT -> {
                // MISSION_REQUEST and MISSION_REQUEST_INT both carry seq, so one branch serves
                // both.
                val requestSeq = (mavLinkMessage as? msg_mission_request)?.seq ?: (mavLinkMessage as msg_mission_request_int).seq
                LogUtils.d(mavLinkMessage)
                // Only the next seq advances the upload; a repeat of the current seq, or any other
                // seq, resends the item at wayPointIndex. Example: after seq 2 was sent, a request
                // for 3 sends item 3, while a second request for 2 resends item 2.
                if (requestSeq == wayPointIndex + 1) {
                    wayPointIndex = requestSeq
                    STATE = if (wayPointIndex == 0) WRITING_WP_COUNT else WRITING_WP
                    Drone.postMessage(EventCode.MSG_ID_UPLOAD_WAY_POINT_NEXT)
                }
                sendMissionItem()
                // Once the last item is sent, e.g. seq 4 of 5 items, the upload waits for the
                // vehicle's MISSION_ACK.
                if (wayPointIndex + 1 == mTotalWayPointCount) {
                    // No new timer starts for the last item; a timer left from an earlier item
                    // keeps resending this item until the ack disposes it.
                    STATE = WAITING_WRITE_ACK
                } else {
                    checkUploadTimeout()
                }
            }
            msg_mission_current.MAVLINK_MSG_ID_MISSION_CURRENT -> {
                val message_current = mavLinkMessage as msg_mission_current
                // Seq 0 is ignored, and MSG_ID_CURRENT_MISSION_TYPE is posted only when the seq
                // changes.
                if (mCurrentMissionItemIndex != message_current.seq && message_current.seq != 0) {
                    LogUtil.d(TAG, "mCurrentMissionItemIndex:$mCurrentMissionItemIndex")
                    mCurrentMissionItemIndex = message_current.seq
                    Drone.postMessage(EventCode.MSG_ID_CURRENT_MISSION_TYPE)
                }
            }
            msg_mission_count.MAVLINK_MSG_ID_MISSION_COUNT -> {
                val message_mission_count = mavLinkMessage as msg_mission_count
                // MISSION_COUNT is handled whatever STATE is; a count of 0 starts nothing, posts
                // no event and leaves STATE unchanged.
                mTotalWayPointCount = message_mission_count.count
                if (mTotalWayPointCount > 0) {
                    wayPointIndex = 0
                    STATE = READ_REQUEST
                    Drone.postMessage(EventCode.MSG_ID_DOWN_WAY_POINT_START)
                    requestMissionInt(wayPointIndex)
                    checkDownloadTimeout()
                }

            }
            msg_mission_item_int.MAVLINK_MSG_ID_MISSION_ITEM_INT -> {
                val msg = mavLinkMessage as msg_mission_item_int
                LogUtils.d(msg)
                if (wayPointIndex == msg.seq) {
                    // The first item of a download, also the only one, starts the list.
                    if (mavMissionItems == null) {
                        mavMissionItems = ArrayList()
                    }
                    // Example with a count of 3: seq 0 and seq 1 are stored and the next seq is
                    // requested; seq 2 fails this test, so it is stored, acked and parsed.
                    if (wayPointIndex + 1 < mTotalWayPointCount) {
                        mavMissionItems?.add(msg)
                        wayPointIndex++
                        requestMissionInt(wayPointIndex)
                        STATE = READING_WP
                        Drone.postMessage(EventCode.MSG_ID_DOWN_WAY_POINT_NEXT)
                        checkDownloadTimeout()
                    } else {
                        mavMissionItems?.add(msg)
                        mDrone.sendData(MAVLinkMessageCreater.create_msg_mission_ack(mDrone.getSysid(), mDrone.getCompid()))
                        // Parsing runs before STATE returns to IDLE and the complete event is
                        // posted, so listeners see the filled missionWayPoints.
                        handlerReceiveWayPointFromFc(mavMissionItems)
                        STATE = IDLE
                        Drone.postMessage(EventCode.MSG_ID_DOWN_WAY_POINT_COMPLETE)
                        downloadTimeOutDisposable?.dispose()
                    }
                } else {
                    // A mismatched seq is dropped, and the expected seq is asked for again.
                    requestMissionInt(wayPointIndex)
                }
            }
        }
    }

    /**
     * 发送任务
     */
    private fun sendMissionItem() {
        // Returns without sending when there are no items or wayPointIndex is outside them, such
        // as the -1 before the first request.
        if (mavMissionItems == null) {
            return
        }
        if (mavMissionItems!!.size <= 0) {
            return
        }
        if (wayPointIndex < 0 || wayPointIndex >= mavMissionItems!!.size) {
            return
        }
        val mMissionItem = mavMissionItems!![wayPointIndex]
        // The ids are written into the stored message, so each resend carries the drone's current
        // ids.
        mMissionItem.compid = mDrone.getCompid()
        mMissionItem.target_system = mDrone.getSysid().toShort()
        mMissionItem.target_component = mDrone.getCompid().toShort()
        mDrone.sendData(mMissionItem)
    }

    /**
     * 发包
     */
    private fun requestMissionInt(index: Int) {
        mDrone.sendData(MAVLinkMessageCreater.create_msg_mission_request_int(mDrone.getSysid(), mDrone.getCompid(), index))
    }

    /**
     * 下载航点
     */
    fun downWayPointTask() {
        // Refused while any transfer is active, posting MSG_ID_TASK_BUSY.
        if (STATE != IDLE) {
            mDrone.mDroneWarnText.mWarnMessage = "current task busy"
            Drone.postMessage(EventCode.MSG_ID_TASK_BUSY)
            return
        }
        // This only clears the list when one exists; the vehicle's MISSION_COUNT then starts the
        // download, and STATE stays IDLE until it arrives.
        mavMissionItems?.clear()
        mDrone.sendData(MAVLinkMessageCreater.create_msg_mission_request_list(mDrone.getSysid(), mDrone.getCompid()))
    }

    /**
     * 处理航点返回
     */
    private fun handlerReceiveWayPointFromFc(mavMissionItems: ArrayList<msg_mission_item_int>?) {
        mDownMissionPointMap.clear()
        missionWayPoints.clear()

        // With a null list, both collections stay empty.
        mavMissionItems ?: return

        val downloadMission = ParseMissionImpl.parseMissionWayPoint(mavMissionItems, object : DownLoadMissionListener {
            override fun callBack(missionWayPoint: MissionWayPoint?, index: Int) {
                missionWayPoint?.let {
                    mDownMissionPointMap.put(index + 1, it)
                }
            }
        })
        // missionWayPoints holds whatever the parser returns, in its order.
        missionWayPoints.addAll(downloadMission)
    }

    /**
     * 下载超时处理
     */
    private fun checkDownloadTimeout() {
        downloadTimeOutDisposable?.dispose()
        timeout = 0
        // Ticks every 3 s on an io-scheduler thread and re-requests wayPointIndex each time; after
        // 3 ticks without a restart, about 9 s, it gives up.
        downloadTimeOutDisposable = Observable.interval(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(object : Consumer<Long> {
                    override fun accept(t: Long?) {
                        LogUtils.d("\u4e0b\u8f7d\u8d85\u65f6\u8bf7\u6c42\uff1a" + wayPointIndex)
                        requestMissionInt(wayPointIndex)
                        timeout++
                        if (timeout >= 3) {
                            downloadTimeOutDisposable?.dispose()
                            STATE = IDLE
                            mDrone.mDroneWarnText.setWarnMessage(R.string.str_download_timeout)
                            mDrone.mDroneWarnText.mWarnMessageType = 18
                            Drone.postMessage(EventCode.MSG_ID_REMIND)
                        }
                    }
                })
    }

    /**
     * 上传超时处理
     */
    private fun checkUploadTimeout() {
        uploadTimeOutDisposable?.dispose()
        timeout = 0
        // Same schedule as the download timer, but each tick resends the item at wayPointIndex
        // instead of re-requesting it.
        uploadTimeOutDisposable = Observable.interval(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(object : Consumer<Long> {
                    override fun accept(t: Long?) {
                        LogUtils.d("\u4e0a\u4f20\u8d85\u65f6\u8bf7\u6c42\uff1a" + wayPointIndex)
                        sendMissionItem()
                        timeout++
                        if (timeout >= 3) {
                            uploadTimeOutDisposable?.dispose()
                            STATE = IDLE
                            mDrone.mDroneWarnText.setWarnMessage(R.string.str_upload_timeout)
                            mDrone.mDroneWarnText.mWarnMessageType = 18
                            Drone.postMessage(EventCode.MSG_ID_REMIND)
                        }
                    }
                })
    }

    /**
     * 获取当前正在飞行航点
     */
    fun getCurrentMissionPoint(): MissionWayPoint? {
        return if (mDownMissionPointMap != null) {
            // Example: MISSION_CURRENT seq 3 reads key 2, the point the parser reported with index
            // 1; before any seq arrives, -1 reads key -2, and SparseArray returns null.
            mDownMissionPointMap.get(mCurrentMissionItemIndex - 1)
        } else {
            null
        }
    }

}
