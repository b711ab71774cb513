/*
 * Callback receiving one nullable MissionWayPoint together with its integer index.
 */
package com.jalrivio.pro.ui.listener

import com.jalrivio.pro.data.drone.mission.MissionWayPoint

interface DownLoadMissionListener {
    fun callBack(missionWayPoint: MissionWayPoint?,index:Int)
}
