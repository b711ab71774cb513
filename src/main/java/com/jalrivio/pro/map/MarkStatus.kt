package com.jalrivio.pro.map

import com.jalrivio.pro.data.drone.mission.MissionWayPoint

/**
 * All three fields are mutable, so a status is updated in place.
 */
class MarkStatus
/**
 * 用于存放在数组列表上添加航点标记状态
 * index: 标记在地图上显示的序号
 * missionWayPoint: 航点信息
 * isSelect: 是否被选中
 *
 * @param index
 * @param missionWayPoint
 * @param isSelect
 */(@get:JvmName("indexValue") @set:JvmName("indexValue") var index: Int,
   @get:JvmName("missionWayPointValue") @set:JvmName("missionWayPointValue") var missionWayPoint: MissionWayPoint,
   @get:JvmName("isSelectValue") @set:JvmName("setSelectValue") var isSelect: Boolean) {

    /**
     * Getter and setter forms of the properties above, for callers written in that form.
     */
    fun getIndex(): Int = index
    fun setIndex(index: Int) { this.index = index }
    fun getMissionWayPoint(): MissionWayPoint = missionWayPoint
    fun setMissionWayPoint(missionWayPoint: MissionWayPoint) { this.missionWayPoint = missionWayPoint }
    fun isSelect(): Boolean = isSelect
    fun setSelect(select: Boolean) { isSelect = select }
}
