/*
 * Takes waypoints parsed from a mission file and draws them on the map after placing start and end
 * points at the drone's home position. Altitude, speed and delay for both added points come from
 * AppConfig, not from the file.
 */
package com.jalrivio.pro.ui

import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.utils.LogUtil

import io.reactivex.functions.Consumer

import java.util.LinkedList

internal class SingleFileListConsumer(private val listener: SingleFileListItemClickListener):Consumer<LinkedList<MissionWayPoint>?> {
    override fun accept(missionWayPointList: LinkedList<MissionWayPoint>?) {
        // If the list is null or empty, nothing happens and the map is left as it was.
        if (missionWayPointList != null) {
            if (missionWayPointList.size > 0) {
                LogUtil.d("MainActivity", missionWayPointList.toString())
                val homePoint = MissionWayPoint()
                homePoint.wayPointType = 208
                homePoint.altitude = AppConfig.DRAW_WAY_POINT_FLY_ALTITUDE
                homePoint.speed = AppConfig.DRAW_WAY_POINT_FLY_SPEED
                homePoint.delay = AppConfig.DRAW_WAY_POINT_FLY_DELAY
                // Becomes null if the drone, its sensor parameters or its GPS parameters are
                // missing.
                homePoint.map2D = listener.activity.mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.homePosition
                val lastWayPoint = MissionWayPoint()
                lastWayPoint.altitude = AppConfig.DRAW_WAY_POINT_FLY_ALTITUDE
                lastWayPoint.speed = AppConfig.DRAW_WAY_POINT_FLY_SPEED
                lastWayPoint.delay = AppConfig.DRAW_WAY_POINT_FLY_DELAY
                lastWayPoint.map2D = listener.activity.mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.homePosition
                lastWayPoint.wayPointType = 211
                // The first parsed entry is overwritten rather than pushed down, and then one
                // point is appended, so 5 parsed points become 6 on the map.
                missionWayPointList[0] = homePoint
                missionWayPointList.add(lastWayPoint)
                listener.activity.mapController?.addWayPointListOnMap(missionWayPointList)
            }
        }
    }
}
