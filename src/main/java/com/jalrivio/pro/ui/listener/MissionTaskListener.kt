/*
 * Mission-task callback contract that extends MissionDeleteTaskListener; upload and check take a
 * LinkedList of waypoints, while the save operation and the save check both return Booleans.
 */
package com.jalrivio.pro.ui.listener

import com.jalrivio.pro.data.drone.mission.MissionWayPoint

import java.util.LinkedList

interface MissionTaskListener:MissionDeleteTaskListener {
    fun importMissionTask()
    fun recordMissionTask()
    fun saveMissionTask(name:String): Boolean
    fun uploadMissionTask(missionWayPoints:LinkedList<MissionWayPoint>)
    fun downloadMissionTask()
    fun checkMissionTask(missionWayPoints:LinkedList<MissionWayPoint>)
    fun isCheckSave(): Boolean
}
