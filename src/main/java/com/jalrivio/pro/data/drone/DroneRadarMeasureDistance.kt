/*
 * Holds the drone's radar obstacle readings: a presence flag, an avoidance distance and eight
 * orientation slots, each with its own distance. It also runs a watchdog that posts a
 * radar-disconnect event.
 */
package com.jalrivio.pro.data.drone

import com.jalrivio.pro.config.EventCode
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.Locale
import java.util.concurrent.TimeUnit

class DroneRadarMeasureDistance {

    var isHaveRadarModule = false
    var avoidDistance = 0f

    var orientation0 = RadarParam()
    var orientation1 = RadarParam()
    var orientation2 = RadarParam()
    var orientation3 = RadarParam()
    var orientation4 = RadarParam()
    var orientation5 = RadarParam()
    var orientation6 = RadarParam()
    var orientation7 = RadarParam()


    var mRadarDisposable: Disposable? = null


    fun getDistance(distance : Float) : String{
        // The input is divided by 100 and printed with one decimal, so 250f gives "2.5 m"; the 2
        // is only a minimum width.
        return String.format(Locale.US, "%2.1f m", distance/100)
    }

    /**
     * Each call restarts the countdown, so MSG_ID_RADAR_DISCONNECT_TYPE is posted only if no further
     * call comes within the interval.
     */
    fun restRadarHeartbeatTimer(interval: Long = 10) {
        mRadarDisposable?.dispose()
        // With no scheduler given, RxJava's timer runs on its computation scheduler, so the post
        // happens off the caller's thread.
        mRadarDisposable = Observable.timer(interval, TimeUnit.SECONDS).subscribe {
            Drone.postMessage(EventCode.MSG_ID_RADAR_DISCONNECT_TYPE)
        }
    }


    /**
     * As an inner class, each RadarParam keeps a reference to its DroneRadarMeasureDistance; both
     * fields start at 0.
     */
    inner class RadarParam(){
        var orientation = 0
        var currentDistance = 0f
    }

}
