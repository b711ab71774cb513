/*
 * Loads a waypoint mission from a JSON file. It reads the whole file as UTF-8 text, walks
 * data.waypointList and turns each entry into a MissionWayPoint. Each position is converted from
 * WGS-84 to GCJ-02 with MapUtils.wgs2GCJ before being stored.
 */
package com.jalrivio.pro.power

import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.MapUtils
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class JSONImportParser : JsonImportFileParser {
    override
    /**
     * Nothing is caught here, so a read error or the JSONException that org.json throws for
     * malformed text or a missing key reaches the caller.
     */
    fun parseFile(file: File): ArrayList<MissionWayPoint>? {
        val inputStream = file.inputStream()
        val bytes = inputStream.use { it.readBytes() }
        var missionTaskS: String = String(bytes, Charsets.UTF_8)
        LogUtil.d(TAG, "missionTaskS:$missionTaskS")
        //读取json文件中的航点
        val jsonObject: JSONObject = JSONObject(missionTaskS)
        val jsonObjData = jsonObject.getJSONObject("data")
        var jsonWaypointArr: JSONArray? = null
        if (jsonObjData != null) jsonWaypointArr = jsonObjData.getJSONArray("waypointList")
        val wayPointDBList = ArrayList<MissionWayPoint>()
        if (jsonWaypointArr != null) {
            // An empty array returns null rather than an empty list.
            if (jsonWaypointArr.length() < 1) return null //航点数量为0
            for (i in 0 until jsonWaypointArr.length()) {
                val jsonWaypoint = jsonWaypointArr.getJSONObject(i)
                val waypoint_gimbalPitch = jsonWaypoint.getDouble("gimbalPitch")
                val waypoint_aircraftYaw = jsonWaypoint.getDouble("aircraftYaw")
                val waypoint_aircraftLocation_latitude = jsonWaypoint.getDouble("aircraftLocationLatitude")
                val waypoint_aircraftLocation_longitude = jsonWaypoint.getDouble("aircraftLocationLongitude")
                val waypoint_aircraftLocation_altitude = jsonWaypoint.getDouble("aircraftLocationAltitude")
                val wayPointDB = MissionWayPoint()
                // toInt truncates toward zero, so an altitude of 45.9 becomes 45.
                wayPointDB.altitude = waypoint_aircraftLocation_altitude.toInt()
                // Pitch and yaw keep the Double's string form, so -90 in the file becomes "-90.0".
                wayPointDB.pitch = waypoint_gimbalPitch.toString()
                wayPointDB.yaw = waypoint_aircraftYaw.toString()
                // Every imported point gets speed 0 and takes a photo, whatever the file holds.
                wayPointDB.speed = 0
                wayPointDB.isTakePhoto = true

                // The result holds longitude at index 0 and latitude at index 1, the reverse of
                // the argument order, hence the swapped reads below.
                val coordinateConvert: DoubleArray = MapUtils.wgs2GCJ(waypoint_aircraftLocation_latitude, waypoint_aircraftLocation_longitude)
                val latitude = coordinateConvert[1]
                val longitude = coordinateConvert[0]
                val map2D = Map2D(latitude, longitude)
                wayPointDB.map2D = map2D
                wayPointDBList.add(wayPointDB)
            }
        }
        return wayPointDBList
    }

    companion object {
        const val TAG = "JSONParser"
    }
}
