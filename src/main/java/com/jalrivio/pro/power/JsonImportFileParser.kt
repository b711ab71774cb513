/*
 * Contract for turning one imported JSON file into a nullable waypoint list.
 */
package com.jalrivio.pro.power

import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import java.io.File

interface JsonImportFileParser {
    /**
     * 导入JSON文件
     */
    fun parseFile(file: File): ArrayList<MissionWayPoint>?
}
