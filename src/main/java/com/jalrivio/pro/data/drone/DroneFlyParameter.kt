/*
 * Loads a fixed list of flight-controller parameters one at a time over MAVLink: each PARAM_VALUE
 * reply is stored under the current mParamIndex, and then the next request in mNeedLoadParamList
 * is sent. A one-second Rx timer resends the pending request and, after mRetryLoadTime ticks,
 * raises a warning and skips to the next entry. Some replies (GF_MAX_HOR_DIST, ANGLE_MAX, frame
 * ids, a user-set parameter) update state even when no load is running. refreshParameters resets
 * the counters and must run to start a load. The reply handler and the timer callback both read
 * and change mParamIndex, paramStatus and mRetryParamJob.
 */
package com.jalrivio.pro.data.drone

import android.util.SparseArray

import com.MAVLink.common.msg_param_request_read
import com.MAVLink.common.msg_param_value
import com.jalrivio.pro.bean.XmlParameter
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.config.EventCode
import com.jalrivio.pro.data.fc.MAVLinkMessageCreater
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.SysLogUtil

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Describe: 飞行参数
 */
class DroneFlyParameter(val mDrone: Drone) {

    companion object {
        const val TAG = "DroneFlyParameter"
        /**
         * 参数状态
         */
        // 参数加载完成
        const val PARAM_FINISH = 0
        // 参数加载开始
        const val PARAM_START = 1
        // 参数正在加载中
        const val PARAM_LOADING = 2
        // 一般状态，即无任何状态
        const val PARAM_NORMAL = -1
    }

    // 参数索引
    var mParamIndex: Int = 0

    // 参数总数（参数列表）
    var mTotalParameterCount: Int = 0

    /**
     * Holds one of the PARAM_* constants; once it is PARAM_FINISH, replies no longer go into the
     * queue or advance the load sequence.
     */
    var paramStatus: Int = PARAM_NORMAL

    /**
     * 需要接收和存储的参数列表，后续需添加参数请在此添加请求
     * */
    var mNeedLoadParamList: ArrayList<msg_param_request_read> = ArrayList()

    // 参数队列
    var mParametersQueue: SparseArray<Parameter>? = null

    private var mParamRetryJob: Disposable? = null

    private var mRetryParamJob: Disposable? = null

    /**
     * Number of timer ticks spent resending one request before that step is abandoned.
     */
    private var mRetryLoadTime = 5

    /**
     * When set, a reply whose id matches this name replaces it and is not counted as a load step.
     */
    var mSetupParameter: Parameter? = null

    var mNoFlyZoneParameter: Parameter? = null

    /**
     * The order of adds is the load order: index 0 is sent by startLoadParameter and each reply
     * triggers the next index, so EKF2_REQ_SACC, added last, is normally the reply that completes
     * the load.
     */
    init {
        // 添加参数请求，后续需要添加其他参数，请在此开辟 msg_param_request_read 的一份空间
        mRetryLoadTime = 5
        mNeedLoadParamList.add(MAVLinkMessageCreater.create_msg_param_request_read(mDrone.sysid, mDrone.compid, "VT_SAFE_ALT"))
        mNeedLoadParamList.add(MAVLinkMessageCreater.create_msg_param_request_read(mDrone.sysid, mDrone.compid, "GF_MAX_HOR_DIST"))
        mNeedLoadParamList.add(MAVLinkMessageCreater.create_msg_param_request_read(mDrone.sysid, mDrone.compid, "GF_MAX_VER_DIST"))
        mNeedLoadParamList.add(MAVLinkMessageCreater.create_msg_param_request_read(mDrone.sysid, mDrone.compid, "GF_ACTION"))
        // The failsafe choices of the flight settings tab.
        mNeedLoadParamList.add(MAVLinkMessageCreater.create_msg_param_request_read(mDrone.sysid, mDrone.compid, "FS_GCS_ENABLE"))
        mNeedLoadParamList.add(MAVLinkMessageCreater.create_msg_param_request_read(mDrone.sysid, mDrone.compid, "FS_THR_ENABLE"))
        mNeedLoadParamList.add(MAVLinkMessageCreater.create_msg_param_request_read(mDrone.sysid, mDrone.compid, "BATT_FS_LOW_ACT"))
        mNeedLoadParamList.add(MAVLinkMessageCreater.create_msg_param_request_read(mDrone.sysid, mDrone.compid, "EKF2_REQ_SACC"))
    }

    /**
     * 处理接收的MAVLINK_MSG_ID_PARAM_VALUE信息
     * */
    fun handlerParametersMessage(m_value: msg_param_value) {
        LogUtil.d(TAG, "m_value:" + m_value)
        SysLogUtil.instance.wLog(TAG, "receive msg param: $m_value")
        // 参数传输心跳，忽略
        if (m_value.param_count == 65535) {
            LogUtil.d(TAG, "param load heartbeat...")
            return
        }
        // 初始化参数集合
        if (mTotalParameterCount == 0) {
            // 根据参数请求的数确定要接收的参数总数
            mTotalParameterCount = mNeedLoadParamList.size
            // The total comes from the request list size (8 here), not from m_value.param_count.
            val param_count = mTotalParameterCount
            // mTotalParameterCount is reset to 0 by refreshParameters, so the total is recomputed
            // on the first reply after each refresh; the queue is only created once because
            // refresh clears it rather than dropping it.
            if (mParametersQueue == null) {
                initQueue(param_count)
            }
        }

        // This check comes before the PARAM_FINISH return, so a later reply, such as one after a
        // set, still updates the no-fly-zone display.
        if (m_value.param_Id == "GF_MAX_HOR_DIST") {
            mNoFlyZoneParameter = Parameter(m_value.param_Id, m_value.param_value, m_value.param_type, mParamIndex, mTotalParameterCount)
            // 更新禁飞区显示
            Drone.postMessage(EventCode.MSG_NO_FLY_ZONE)
        }

        if (m_value.param_Id == "ANGLE_MAX") {
            val speed = m_value.param_value
            // The value divided by 100 is used as degrees, and tan of the tilt times 9.8 gives the
            // horizontal acceleration; for example 3000 gives 30°, tan ≈ 0.577, ≈ 5.66.
            AppConfig.setSpeedUp(
                    Math.tan(speed / 100 * Math.PI / 180) * 9.8
            )
        }

        // 接收的是设置的参数
        if (m_value.param_Id == mSetupParameter?.name) {
            LogUtil.d(TAG, "alterParam:" + m_value)
            // The early return keeps a confirmation of a user change from being queued or moving
            // the load index.
            mSetupParameter = Parameter(m_value.param_Id, m_value.param_value, m_value.param_type, mParamIndex, mTotalParameterCount)
            Drone.postMessage(EventCode.MSG_ID_SETUP_FLY_PARAMETER)
            return
        }

        //将多个可能判断的条件提取出来
        val paramId = m_value.param_Id
        val paramIdLowerCase = m_value.param_Id
        // Any id containing FRAME sets the drone frame from the value truncated to an int, whether
        // or not a load is running.
        if (paramId.contains("FRAME") || paramIdLowerCase.contains("FRAME_TYPE")) {
            mDrone.frame = m_value.param_value.toInt()
        }

        // After completion, replies can still update the fields above but do not restart the
        // sequence.
        if (paramStatus == PARAM_FINISH) {
            return
        }
        // Stored under mParamIndex, not under the reply's own index, so a late or repeated reply
        // for an earlier step lands on the current slot.
        addQueue(m_value)

        // A reply arrived, so the resend timer for this step stops; the start and loading branches
        // restart it, and the finish branch leaves it stopped.
        mRetryParamJob?.dispose()

        // 初连读取
        if (mParamIndex == 0) {
            // The first reply after a refresh answers index 0, so the index moves to 1 and that
            // request is sent.
            paramStatus = PARAM_START
            // 参数加载开始
            Drone.postMessage(EventCode.MSG_ID_LOAD_PARAM_START)
            mParamIndex += 1
            mDrone.sendData(mNeedLoadParamList[mParamIndex])
            startRetryLoadParamTask()
        } else if (mParamIndex == mTotalParameterCount - 1) {
            LogUtil.d(TAG, "参数加载完成...")
            // With eight entries this branch runs on the reply received at index 7, after replies
            // at indexes 0 to 6 each requested the next one.
            paramStatus = PARAM_FINISH
            mParamIndex = 0
            // 刷新界面
            Drone.postMessage(EventCode.MSG_ID_LOAD_PARAM_COMPLETE)
            // 将最后接收的参数（EKF2_REQ_SACC）设为 2，总是重新设置
            val sacc_set = MAVLinkMessageCreater.create_msg_param_set(
                    mDrone.sysid,
                    mDrone.compid,
                    m_value.param_Id,
                    2f, m_value.param_type
            )
            mDrone.sendData(sacc_set)
            SysLogUtil.instance.wLog(TAG, "set EKF2_REQ_SACC param, : $sacc_set")
        } else {
            paramStatus = PARAM_LOADING
            // 参数加载中
            Drone.postMessage(EventCode.MSG_ID_LOAD_PARAM_NEXT)
            mParamIndex += 1
            mDrone.sendData(mNeedLoadParamList[mParamIndex])
            startRetryLoadParamTask()
        }
    }

    /**
     * 刷新参数
     * */
    fun refreshParameters() {
        // These resets must come before startLoadParameter, because the handler relies on index 0,
        // a zero total and an empty queue to begin a new load.
        paramStatus = PARAM_NORMAL
        mParamIndex = 0
        mTotalParameterCount = 0
        mParametersQueue?.clear()
        mSetupParameter = null
        startLoadParameter()
        LogUtil.d(TAG, "刷新参数...")
    }

    /**
     * 将接收的参数添加进队列
     * */
    private fun addQueue(m_value: msg_param_value) {
        // The handler creates the queue on the first reply, so the null branch is only reached if
        // that step did not run; a second reply at the same index is logged and dropped.
        val param = Parameter(m_value.param_Id, m_value.param_value, m_value.param_type, mParamIndex, mTotalParameterCount)
        val indexOfKey = mParametersQueue?.indexOfKey(mParamIndex)
        if (indexOfKey == null) {
            // 队列未初始化
            throw NullPointerException()
        } else if (indexOfKey >= 0) {
            // 这是一个在队列中参数
            LogUtil.e(TAG, "add param into queue fail, param already exist queue")
        } else {
            // 不在队列中，这是一个新的参数。接受并添加
            // 队列
            mParametersQueue?.put(mParamIndex, param)
        }
        LogUtil.d(TAG, "mParametersQueueSize: " + (mParametersQueue?.size()))
    }

    private fun initQueue(param_count: Int) {
        // The count is only an initial capacity; the SparseArray still grows if more keys are put.
        mParametersQueue = SparseArray(param_count)
    }

    /**
     * 开始加载参数
     * */
    private fun startLoadParameter() {
        // The first request carries no retry of its own here; the timer started next resends it
        // until a reply arrives.
        mDrone.sendData(mNeedLoadParamList[0])
        // 开启重试加载参数
        startRetryLoadParamTask()
    }

    /**
     * 开启重试加载参数
     * */
    private fun startRetryLoadParamTask() {
        mRetryParamJob?.dispose()
        // Ticks start 1 s after subscribing and count 0, 1, 2…; they arrive on an Rx scheduler
        // thread rather than the caller's thread, and each restart disposes the previous timer so
        // only one runs.
        mRetryParamJob = Observable.interval(1000, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(object : Consumer<Long> {
                    override fun accept(l: Long) {
                        try {
                            SysLogUtil.instance.wLog(TAG, "参数 ${mNeedLoadParamList[mParamIndex].param_Id} mParamIndex:${mParamIndex} 加载失败，正在重载...")
                            if (mParamIndex > mNeedLoadParamList.size - 1) {
                                // 判断大于最大序列则直接返回
                                mRetryParamJob?.dispose()
                                return
                            }

                            // Ticks 0 to mRetryLoadTime - 1 resend; the next tick gives up on this step.
                            if (l > 0 && l % mRetryLoadTime == 0L) {
                                // With mRetryLoadTime 5, tick 5 arrives about 6 s after the step
                                // began, and the current step is then given up.
                                mRetryParamJob?.dispose()
                                //告警加载失败
                                mDrone.mDroneWarnText.mWarnMessageType = 16
                                mDrone.mDroneWarnText.setWarnMessage(mNeedLoadParamList[mParamIndex].param_Id + ", param load fail.")
                                Drone.postMessage(EventCode.MSG_ID_REMIND)
                                // If the failed step was the last one, the load is marked
                                // finished; the EKF2_REQ_SACC write done by the handler's finish
                                // branch is not sent on this path.
                                if (mParamIndex == mTotalParameterCount - 1) {
                                    Drone.postMessage(EventCode.MSG_ID_LOAD_PARAM_NEXT)
                                    paramStatus = PARAM_FINISH
                                    mParamIndex = 0
                                    Drone.postMessage(EventCode.MSG_ID_LOAD_PARAM_COMPLETE)
                                } else {
                                    // Skipping ahead leaves the failed entry's queue slot empty
                                    // and starts a fresh timer, so its tick count begins again at
                                    // 0.
                                    mParamIndex += 1
                                    mDrone.sendData(mNeedLoadParamList[mParamIndex])
                                    startRetryLoadParamTask()
                                }
                                return
                            }
                            // Ordinary tick: the pending request is resent.
                            mDrone.sendData(mNeedLoadParamList[mParamIndex])
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
    }

    /**
     * index and totalCount are copied from the loader's counters when the object is created and do
     * not follow later changes.
     */
    inner class Parameter(val name: String, var value: Float, val type: Int, val index: Int, val totalCount: Int) {
        var xmlParameter: XmlParameter? = null

        /** The whole number the value stands for: an int32 parameter (type 6) carries its int's bits in the float. */
        fun intValue(): Int = if (type == 6) java.lang.Float.floatToIntBits(value) else value.toInt()

        /** The value as shown for editing: an int32 parameter shows its int. */
        fun valueText(): String = if (type == 6) intValue().toString() else value.toString()

        /** Stores a number the way the flight controller reads it: an int32 parameter's bits go in the float. */
        fun setNumber(number: Float) {
            // For type 6 the number is truncated to an int and its bits are stored, so 3.7 is
            // stored as the bits of 3; other types keep the float as given.
            value = if (type == 6) java.lang.Float.intBitsToFloat(number.toInt()) else number
        }
        override fun toString(): String {
            return "MAVLINK_MSG_ID_PARAM_VALUE - " +
                    " param_value:" + value +
                    " param_id:" + name +
                    " param_type:" + type +
                    " param_index:" + index +
                    " totalCount:" + totalCount
        }

        /**
         * Two parameters with the same name are equal whatever their values or types.
         */
        override fun equals(other: Any?): Boolean {
            return if (other is Parameter) {
                this.name == other.name
            } else {
                super.equals(other)
            }
        }
    }
}
