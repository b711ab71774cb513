package com.jalrivio.pro.config

/*
 * Mission point mode
 */
enum class MissionWayPointMode {
    /**
     * Only one mode holds at a time, so the route and reconnaissance point modes exclude each
     * other.
     */
    MODE_NONE,//Not in the current route point or reconnaissance point mode
    MODE_WAY_POINT,//Current point of route mode
    MODE_SCAN_POINT,//Current reconnaissance point mode
}
