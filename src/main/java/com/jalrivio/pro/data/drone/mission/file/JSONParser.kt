/*
 * Turns a JSON mission file into waypoints, one MissionWayPoint per entry of the waypointList
 * array under the data object, in file order. Missing keys, malformed JSON or an unreadable file
 * are not caught here, so the org.json or I/O exception reaches the caller. parseParamFile and
 * parseFileMode return fixed values.
 */
package com.jalrivio.pro.data.drone.mission.file

import com.jalrivio.pro.config.MissionWayPointMode
import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.MapUtils
import java.io.File
import java.io.FileInputStream
import java.util.LinkedList
import org.json.JSONObject

class JSONParser : MissionFileParser {

    companion object {
        const val TAG = "JSONParser"
    }

    override fun <T> parseParamFile(file: File?, clazz: Class<T>): T? {
        return null
    }

    override fun parseFileMode(): MissionWayPointMode {
        return MissionWayPointMode.MODE_NONE
    }

    override fun parseFile(file: File): LinkedList<MissionWayPoint>? {
        val fl = FileInputStream(file)
        // use closes the stream once the bytes are read, even if reading throws; Kotlin's
        // String(ByteArray) then decodes them as UTF-8.
        val bytes = fl.use { it.readBytes() }
        val missionTaskS = String(bytes)
        LogUtil.d(TAG,"missionTaskS:$missionTaskS")
        val jsonObject = JSONObject(missionTaskS)
        val optJSONObject = jsonObject.getJSONObject("data")
        val optJSONArray = optJSONObject?.getJSONArray("waypointList")

        optJSONArray?.let { jsonArray ->
            if (jsonArray.length() < 1) {
                // An empty waypointList yields null rather than an empty list.
                return null
            }
            val locations = LinkedList<MissionWayPoint>()
            for (i in 0 until jsonArray.length()) {
                val wpObj = jsonArray.getJSONObject(i)
                val aircraftGimbalPitch = wpObj.getDouble("gimbalPitch")
                val aircraftGimbalYaw = wpObj.getDouble("aircraftYaw")

                // coordinationInformation holds the aircraftLocationLatitude value and latitude
                // holds aircraftLocationLongitude; both go to MapUtils.wgs2GCJ in that order.
                val coordinationInformation =
                    wpObj.getDouble("aircraftLocationLatitude")
                val latitude = wpObj.getDouble("aircraftLocationLongitude")

                val altitude = wpObj.getDouble("aircraftLocationAltitude")
                val waypoint = MissionWayPoint()

                // toInt truncates toward zero, so an altitude of 120.9 becomes 120.
                waypoint.altitude = altitude.toInt()
                waypoint.pitch = aircraftGimbalPitch.toString()
                waypoint.yaw = aircraftGimbalYaw.toString()
                // Every waypoint read from this format is marked to take a photo.
                waypoint.isTakePhoto = true
                val wgs2GCJs = MapUtils.wgs2GCJ(coordinationInformation, latitude)
                waypoint.map2D = Map2D(wgs2GCJs[1], wgs2GCJs[0])
                locations.add(waypoint)
            }
            return locations
        }
        return null
    }
}
