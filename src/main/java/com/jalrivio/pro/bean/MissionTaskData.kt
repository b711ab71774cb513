/*
 * Immutable mission document whose items and home position are MissionItem values with integer
 * params.
 */
package com.jalrivio.pro.bean

data class MissionTaskData(
    val MAV_AUTOPILOT: Int,
    val complexItems: List<Any>,
    val groundStation: String,
    val items: List<MissionItem>,
    val plannedHomePosition: MissionItem,
    val version: String,
)
