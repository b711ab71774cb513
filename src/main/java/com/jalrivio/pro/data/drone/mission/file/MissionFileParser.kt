/*
 * Common contract for mission file readers: parseFile yields waypoints, parseParamFile maps a file
 * to a given class, and parseFileMode reports the mission mode.
 */
package com.jalrivio.pro.data.drone.mission.file

import com.jalrivio.pro.config.MissionWayPointMode
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import java.io.File
import java.util.LinkedList

interface MissionFileParser {

    fun parseFile(file: File): LinkedList<MissionWayPoint>?

    fun <T> parseParamFile(file: File?,clazz: Class<T>): T?

    fun parseFileMode(): MissionWayPointMode

}
