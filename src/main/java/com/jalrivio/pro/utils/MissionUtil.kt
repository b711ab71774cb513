/*
 * Checks waypoint lists for sharp altitude or speed drops, turns map points into waypoints, reads
 * a drone's home position and estimates flight time. Both validators return the index of the first
 * failing waypoint, or -1. In the flyTime chain, the list version sums legs, the leg version
 * measures distance and takes the first point's speed, and the kinematic version times the leg and
 * adds 5 s.
 */
package com.jalrivio.pro.utils

import com.amap.api.maps.model.LatLng
import com.blankj.utilcode.util.LogUtils
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import java.util.LinkedList

/**
 * 任务的一些工具类
 */
object MissionUtil {

    /**
     * 验证航点的高度是否合法
     * 返回"点位"的值 -1代表合法
     */
    fun verifyMissionAltitudeLegal(missions: List<MissionWayPoint>): Int {
        // Only waypoints above 50 are checked; one fails when the next is lower by more than half
        // its altitude, so 100 then 40 fails and 100 then 60 passes.
        for (i in missions.indices) {
            val altitude = missions[i].altitude
            if (altitude > 50) {
                if (i + 1 >= missions.size) {
                    return -1
                }
                if (altitude - missions[i + 1].altitude > altitude / 2) {
                    return i
                }
            } else {
                continue
            }
        }
        return -1
    }

    /**
     * 验证速度合法性
     */
    fun verifyMissionSpeedLegal(missions: List<MissionWayPoint>, distance: Float): Int {
        if (distance < 1000) {
            return -1
        }

        for (i in missions.indices) {
            val speed = missions[i].speed
            if (speed > 5) {
                if (i + 1 >= missions.size - 1) {
                    return -1
                }
                // Fails when the next speed is lower by more than a fifth, so 10 then 7 fails.
                if (speed - missions[i + 1].speed > speed / 5) {
                    return i
                }
            } else {
                continue
            }
        }
        return -1
    }

    /**
     * 从图上点位转换成航点数据
     * List<LatLng>
     */
    fun getMissionList(list: List<LatLng>): LinkedList<MissionWayPoint> {
        val missionList = LinkedList<MissionWayPoint>()
        for (i in list.indices) {
            val wayPoint = MissionWayPoint()
            if (i == 0) {
                wayPoint.wayPointType = 208
            }
            // Longitude is passed first, the same order getHomeMap2D uses.
            wayPoint.map2D = Map2D(list[i].longitude,list[i].latitude)
            missionList.add(wayPoint)
        }
        return missionList
    }

    fun getHomeMap2D(drone: Drone): Map2D {
        val homePosition = drone.mDroneSensorParameter.droneGpsSensorParameter.homePosition
        return Map2D(homePosition.longitude, homePosition.latitude)
    }

    /**
     * 计算跳转列表的飞行时间;
     * a 加速度
     * 返回时间为秒
     */
    fun flyTime(a: Double, list: LinkedList<MissionWayPoint>): Double {
        var totalTime = 0.0
        if (list.size > 1) {
            var st = list.first()
            for (i in 1 until list.size) {
                // Indexing a LinkedList walks the list, so this loop is quadratic in its length.
                totalTime += flyTime(a, st, list[i])
                st = list[i] //前一个点后移
            }
        }
        return totalTime
    }

    /**
     * 两点的飞行时间;
     * a 加速度
     * 返回时间为秒
     */
    fun flyTime(a: Double, point1: MissionWayPoint, point2: MissionWayPoint) :Double{
        var totalTime = 0.0
        try {
            val distance = MapUtils.distance(point1.map2D!!,point2.map2D!!) // 两点距离
            // A missing map2D throws at !!; the exception is logged and that leg adds 0.
            totalTime = flyTime(a, point1.speed.toDouble(), distance)
        } catch (e: Exception) {
            LogUtils.e(e)
        }
        return totalTime
    }

    /**
     * 两点的飞行时间;
     * a 加速度
     * v 末速度
     * s 总飞行距离单位米
     * 返回时间为秒
     */
    fun flyTime(a: Double, v: Double, s: Double) :Double{
        var totalTime = 0.0

        // Non-positive a or v returns 0 without the 5 s padding.
        if (a <= 0 || v <= 0) {
            return 0.0
        }

        //加速到巡航的距离
        val xl = (v * v) / a / 2.0
        // When half the leg exceeds xl, the leg speeds up, cruises and slows down. For example,
        // a=1, v=5, s=100 gives xl 12.5 and 10 + 15 = 25 s, returned as 30.
        if (s / 2 > xl) {//超过加速距离
            val dj = s - (xl * 2)
            val time1 = (v / a) * 2 //加速时间
            val time2 = dj / v //巡航时间
            totalTime = time1 + time2
        } else {//到最高速是减速
            try {
                // Otherwise speed peaks at mid-leg and each half takes sqrt(s/a); a=1, v=5, s=16
                // gives 8 s, returned as 13.
                val time1 = Math.sqrt(s / a) * 2.0
                totalTime = time1
            } catch (e: Exception) {
                LogUtils.e(e)
            }
        }
        return Math.ceil(totalTime) + 5 //额外加5秒
    }
}
