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
 */(var index: Int, var missionWayPoint: MissionWayPoint,
                      var isSelect: Boolean)
