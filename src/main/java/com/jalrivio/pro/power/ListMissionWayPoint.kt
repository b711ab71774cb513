/*
 * Holds one route node's data for the import tree: a point with its altitude, type, delay and
 * camera settings, plus a list of child waypoints. It implements Serializable, and toString prints
 * every field for logging.
 */
package com.jalrivio.pro.power

import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import java.io.Serializable

class ListMissionWayPoint : Serializable {
    companion object {
        /**
         * 无人机初始 HOME位置
         */
        const val MP_HOME: Int = 208

        /**
         * 起飞航点
         */
        const val MP_TAKE_OFF: Int = 209

        /**
         * 普通航点
         */
        const val MP_WAY_POINT: Int = 210

        /**
         * 着陆航点
         */
        const val MP_LAND: Int = 211

        /**
         * 曾经飞行过的航点
         */
        const val MP_FLYED_ALREADY: Int = 212

        /**
         * 拍照航点
         */
        const val MP_TAKE_PHOTO: Int = 213

        /**
         * 机头偏航角控制
         */
        const val MP_YAW: Int = 214

        /**
         * 俯仰角控制
         */
        const val MP_PITCH: Int = 215
    }

    /**
     * 航点类型
     */
    var wayPointType: Int = MP_WAY_POINT
    /**
     * Kept as a Double here but truncated to Int when the activity turns a node into a single
     * waypoint.
     */
    var altitude: Double = 0.0
    var map2D: Map2D? = null

    var delay : Int = 0
    var takeOffAltitude: Int = 10

    var isSelect: Boolean = false
    // 是否需要拍照
    var isTakePhoto: Boolean = false
    /**
     * 俯仰角
     */
    var pitch: String = ""
    /**
     * 偏航角
     */
    var yaw: String = ""

    /**
     * Child waypoints of this node; when the list is empty, the node's own map2D and altitude
     * stand in as one waypoint.
     */
    var qGeoCoordinates: ArrayList<MissionWayPoint> = arrayListOf()
    var speed: Int = 0


    override fun toString(): String {
        return "MissionWayPoint:"+"Type=${wayPointType}, lat=${map2D?.latitude},lon=${map2D?.longitude}," +
                "qGeos=${qGeoCoordinates.toString()} speed=${speed}, delay=${delay}, altitude=${altitude}, pitch:$pitch, yaw:$yaw, isTakePhoto:$isTakePhoto"
    }


}
