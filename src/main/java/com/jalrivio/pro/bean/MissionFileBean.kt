/*
 * Mutable mission document holding an item list, a planned home item, complex items, a waypoint
 * mode and header defaults.
 */
package com.jalrivio.pro.bean

import com.jalrivio.pro.config.MissionWayPointMode

class MissionFileBean {
    /**
     * Stays null until assigned, unlike complexItems, which starts as an empty list.
     */
    var items: ArrayList<MissionFileItemBean>? = null
    var MAV_AUTOPILOT = 3
    var plannedHomePosition: MissionFileItemBean? = null
    var complexItems: ArrayList<Any> = arrayListOf()
    var missionMode = MissionWayPointMode.MODE_WAY_POINT
    var groundStation = "MMC Station"
    var version: String? = "1.0"
}
