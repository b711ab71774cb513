/*
 * Tracks whether MAVLink heartbeats keep arriving from the drone, using a four-state machine:
 * first, normal, short loss and long loss. Each incoming heartbeat calls onHeartbeat, which posts
 * a connected event. Depending on the state, it then requests data streams, resets the loss timer,
 * starts the client's own once-per-second heartbeat or reloads flight parameters. The loss timer
 * drives the state the other way: 8 seconds of silence marks a short loss and posts a disconnect,
 * and 10 more seconds marks a long loss. initMavLinkStream also schedules a check 1.2 seconds
 * later that refreshes parameters and repeats itself while they are still missing.
 */
package com.jalrivio.pro.data.drone

import android.annotation.SuppressLint
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.config.EventCode
import com.jalrivio.pro.data.fc.MAVLinkMessageCreater
import com.jalrivio.pro.utils.LogUtil

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class DroneHeartbeat(val mDrone: Drone?) {

    private var initDisposable: Disposable? = null
    private var mClientHeartbeatDisposable: Disposable? = null  //档板与飞机心跳定时器
    private var mDisposable: Disposable? = null     //飞机端心跳端开定时器


    // Heartbeats arrive on the receive thread and the loss timer fires on another, so the state
    // and the timer are changed under this object's lock.
    @Volatile
    var CURRENT_HEARTBEAT_STATUS = DRONE_HEARTBEAT_FIRST        //飞机心跳状态
    /**
     * MSG_ID_CONNECTED is posted on every heartbeat, in any state, before the state is examined.
     */
    @Synchronized
    fun onHeartbeat() {


        Drone.postMessage(EventCode.MSG_ID_CONNECTED)

        when (CURRENT_HEARTBEAT_STATUS) {
            DRONE_HEARTBEAT_FIRST -> {
                handleFirstHeartbeat()
            }
            DRONE_HEARTBEAT_LOST_SHORT -> {
                handleLoseShortHeartbeat()
            }
            DRONE_HEARTBEAT_LOST_LONG -> {
                reloadDroneParameters()
            }
            DRONE_HEARTBEAT_NORMAL -> {
                restHeartbeatTimer()
            }
        }

    }

    /**
     * 短时间断开连接
     */
    private fun handleLoseShortHeartbeat() {
        // The client heartbeat is not restarted here, because nothing but destory disposes the
        // interval started on the first heartbeat.
        initMavLinkStream()
        CURRENT_HEARTBEAT_STATUS = DRONE_HEARTBEAT_NORMAL
        restHeartbeatTimer()
    }

    /**
     * This is the only path that starts heartbeatToDrone, so the client heartbeat begins with the
     * first drone heartbeat after construction.
     */
    private fun handleFirstHeartbeat() {
        initMavLinkStream()
        CURRENT_HEARTBEAT_STATUS = DRONE_HEARTBEAT_NORMAL
        restHeartbeatTimer()
        heartbeatToDrone()
    }

    private fun reloadDroneParameters() {
        LogUtil.d(TAG, "reload drone parameter")
        if (CURRENT_HEARTBEAT_STATUS != DRONE_HEARTBEAT_LOST_LONG) {
            return
        }
        // No loss timer is armed here; the next heartbeat now takes the NORMAL branch and arms it.
        CURRENT_HEARTBEAT_STATUS = DRONE_HEARTBEAT_NORMAL
        // After a 4-second delay, data streams are requested again and a parameter refresh is
        // started.
        Observable.just(0)
                .delay(4, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(object :Consumer<Int>{
                    override fun accept(integer: Int?) {
                        LogUtil.d(TAG, "rest status DRONE_HEARTBEAT_FIRST")

                        initMavLinkStream()
                        mDrone?.mDroneFlyParameter?.refreshParameters()
                    }
                })
    }

    /**
     * Disposing the previous timer first keeps only one countdown alive. The interval also tells
     * which stage fired. For example, if the last heartbeat is at t=0, the timer fires at t=8,
     * sets LOST_SHORT and arms a 10-second timer. That one fires at t=18 and sets LOST_LONG. A
     * heartbeat at t=12 instead goes through handleLoseShortHeartbeat and rearms the 8-second
     * timer.
     */
    @SuppressLint("CheckResult")
    @Synchronized
    private fun restHeartbeatTimer(interval:Long = 8) {
        log("飞机端心跳定时器重置...")
        log("interval=$interval")
        mDisposable?.dispose()
        mDisposable = null
        mDisposable = Observable.timer(interval, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(object : Consumer<Long> {
                    override fun accept(t: Long) {
                        //执行到这里, 就是出现了心跳超时的情况
                        mDrone?.mDroneId = "-1"
                        AppConfig.APP_PARAM_INIT = -1

                        //0:have parameters    -1: not init parameters
                        if(mDrone?.mDroneFlyParameter?.paramStatus == 0){

                        }else{
                            mDrone?.mDroneFlyParameter?.paramStatus = -1
                        }

                        if(interval == 8L){
                            log("飞机端心跳断开5")
                            CURRENT_HEARTBEAT_STATUS = DRONE_HEARTBEAT_LOST_SHORT
                            Drone.postMessage(EventCode.MSG_ID_DIS_CONNECTED)
                            // The dispose inside this call hits the timer that has just emitted,
                            // so it does not cancel anything still pending.
                            restHeartbeatTimer(10)
                        }else if(interval == 10L){
                            log("飞机端心跳断开12")
                            mDrone?.mDroneFlyParameter?.paramStatus = -1//设置飞参为未初始化
                            CURRENT_HEARTBEAT_STATUS = DRONE_HEARTBEAT_LOST_LONG
                        }
                    }
                })
    }

    /*客户端与飞机的心跳*/
    @SuppressLint("CheckResult")
    private fun heartbeatToDrone(interval:Long = 1) {
        mClientHeartbeatDisposable?.dispose()
        // Observable.interval emits its first tick after one interval, not at once, and t counts
        // up from 0.
        mClientHeartbeatDisposable = Observable.interval(interval, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(object : Consumer<Long> {
                    override fun accept(t: Long) {
                        //客户端发送心跳
                        log("客户端心跳1..." + t)
                        mDrone?.sendData(MAVLinkMessageCreater.create_msg_heartbeat())
                    }
                })
    }


    /*初始化, 连接上飞机后在做*/
    fun initMavLinkStream() {
        // Disposing the pending check means repeated calls leave at most one delayed check
        // scheduled, while the stream requests in initMavLink go out at once.
        initDisposable?.dispose()
        initMavLink()
        initDisposable = Observable.just(Unit)
                .delay(1200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(object : Consumer<Unit> {
                    override fun accept(t: Unit) {
                        //0:have parameters    -1: not init parameters
                        if(-1 == AppConfig.APP_PARAM_INIT){
                            //初始化飞机飞参
                            mDrone?.mDroneFlyParameter?.refreshParameters()
                        }else if(null != mDrone){
                            // While paramStatus stays -1, the check calls initMavLinkStream again.
                            // That resends every stream request each 1.2 seconds until paramStatus
                            // changes.
                            if(mDrone?.mDroneFlyParameter?.paramStatus  == -1){
                                if(0 == AppConfig.APP_PARAM_INIT){
                                    mDrone?.mDroneFlyParameter?.refreshParameters()
                                }
                                initMavLinkStream()
                            }
                        }
                    }
                })
    }

    private fun initMavLink() {
        log("连接成功, 开始发送初始化信息....")
        AppConfig.FC_PARAMETER_MAP.let {
            for (i in 0 until it.size()) {
                val key = it.keyAt(i)
                val value = it.valueAt(i)

                log("key=" + key + "\t value=" + value)
                // One request is sent per FC_PARAMETER_MAP entry, with the drone's sysid and
                // compid. The !! operators throw if either value, or mDrone itself, is null, but
                // only when the map is not empty.
                mDrone?.sendData(MAVLinkMessageCreater.create_msg_request_data_stream(mDrone?.sysid!!, mDrone?.compid!!, key, value))
            }
        }
        log("初始化完成....")
    }


    /**
     * Only the three stored subscriptions are disposed; CURRENT_HEARTBEAT_STATUS is left as it is.
     */
    fun destory() {
        initDisposable?.dispose()
        mClientHeartbeatDisposable?.dispose()
        mDisposable?.dispose()
    }

    private fun log(msg: String, isOpenFlag: Boolean = true) {
        if (isOpenFlag) LogUtil.d(TAG, msg)
    }

    companion object {
        private const val TAG = "DroneHeartbeat"
        /**
         * Only these four values are handled by the when in onHeartbeat.
         */
        const val DRONE_HEARTBEAT_FIRST = 1         //第一次心跳
        const val DRONE_HEARTBEAT_LOST_SHORT = 2    //短时间断开心跳
        const val DRONE_HEARTBEAT_LOST_LONG = 3     //长时间断开心跳
        const val DRONE_HEARTBEAT_NORMAL = 4        //正常心跳
    }
}
