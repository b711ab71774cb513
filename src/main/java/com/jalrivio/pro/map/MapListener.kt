/*
 * Declares the contract between a drone mission screen and its map view. It covers lifecycle
 * forwarding, drawing the user and drone positions, editing and stepping through waypoints,
 * sweep-area drawing, no-fly zones and distance queries. The nested DrawFlyPointListener carries
 * events the other way, from the map back to its host. Waypoints travel as LinkedLists of
 * MissionWayPoint in both directions, while sweep-area outlines travel as LinkedLists of LatLng.
 */
package com.jalrivio.pro.map

import android.os.Bundle
import com.amap.api.maps.model.LatLng
import com.jalrivio.pro.bean.ScanAreaParam
import com.jalrivio.pro.config.MissionWayPointMode
import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import java.util.LinkedList

interface MapListener {
    /**
     * 在地图上移动到位置
     */
    fun updateMyLocation(myLocation: Map2D)

    /**
     * 更新飞机位置，经纬度、航向
     */
    fun updateDronePosition(dronePosition: Map2D, droneHeading: Float, toAirMode: Boolean, circleNum: Int)

    /**
     * 更新指定航点经纬度相关参数(索引取路线点的指定点，在列表中并未更新相应点的经纬度，高度等值)
     */
    fun updateMarkerWayPoint(index: Int, wayPoint: MissionWayPoint)

    /**
     * Takes a waypoint rather than an index and answers with a nullable Int, so callers must
     * handle a null result.
     */
    fun updateMissionMarkFromIndex(wayPoint: MissionWayPoint): Int?


    fun onMapCreate(savedInstanceState: Bundle?)

    /**
     * Overload of onMapCreate that, unlike the one above, receives no saved-state Bundle.
     */
    fun onMapCreate()

    fun onMapResume()

    fun onMapPause()

    fun onMapDestroy()

    fun onMapStart()

    fun onMapStop()

    fun onMapLowMemory()

    /**
     * Receives the host's nullable outgoing state Bundle.
     */
    fun onMapSaveInstanceState(outState: Bundle?)

    fun mapClear()

    /**
     * 设置地图显示类型
     */
    fun setupMapShowType(type: Int)

    /**
     * 更新所有航点
     */
    fun refreshAllWayPoint(isFly: Boolean)



    fun calculateLineDistance(aerialPosition: Map2D, position: Map2D): Float

    /**
     * The total is nullable, so callers must handle null before using it.
     */
    fun getTotalFlyDistance(): Float?

    fun completeDrawArea(param: ScanAreaParam): LinkedList<LatLng>?


    fun getScanAreaPointQueue(): LinkedList<LatLng>?

    /**
     * 视频显示到前方页面
     */
    fun videoOnFront(isOnFront: Boolean)

    /**
     * 添加标志点
     */
    fun addMarkerOnMap(latLng: LatLng)

    /**
     * 画电子围栏
     */
    fun addNoFlyZone(height: Int, userSet: Map2D)

    /**
     * 删除电子围栏
     */
    fun removeNoFlyZone()

    /**
     * 设置地图点击事件是否可用
     */
    fun mapOnClickEnabled(cancel: Boolean)

    /**
     * 设置航点模式或扫掠面模式
     */
    fun scanAreaMode(isScanAreaMode: MissionWayPointMode)

    /**
     * 移动到指定地点
     */
    fun moveToHomePosition(lngLat: Map2D, isHome: Boolean)

    /**
     * 开启多段模式
     */
    fun setMultiplicityWayPointMode(multiplicity: Boolean)

    /**
     * The getter and setter both use a nullable LinkedList, so null is a legal value in each
     * direction.
     */
    fun getWayPointList(): LinkedList<MissionWayPoint>?

    fun setWayPointList(wayPointList: LinkedList<MissionWayPoint>?)

    fun addWayPointListOnMap(wayPointList: LinkedList<MissionWayPoint>)

    fun removeWayPoint()

    fun removeWayPointTask()

    fun clearFlyTrackLine()

    /**
     * preWayPoint and nextWayPoint both take the currently selected index as their starting point.
     */
    fun preWayPoint(curIndex: Int)

    fun nextWayPoint(curIndex: Int)

    /**
     * 获取当前地图视角
     */
    fun getCurrentZoom(): Float

    fun setupSelectedWayPointParam(wayPoint: MissionWayPoint)

    /**
     * 设置降落点
     */
    fun setLandWayPoint(altitude: Int): Int

    /**
     * Callback interface for the reverse direction: the map reports clicks, moved waypoints,
     * draw-mode changes, a running distance and duration, and route completion to its host.
     */
    interface DrawFlyPointListener {
        fun onMapClick()

        /**
         * 更新实际航点经纬度相关信息
         */
        fun updateWayPointCoord(wayPoint: MissionWayPoint, index: Int)

        /**
         * 是否绘制航点
         */
        fun showDrawWayPoint()

        /**
         * 是否绘制扫描面
         */
        fun showDrawScanArea()

        /**
         * 实时更新整条飞行线路里程，时间
         */
        fun updateTotalFlyDistance(distance: Float, duration: Float)

        /**
         * 航线绘制完成提醒
         */
        fun airLineDrawCompleteRemind()
    }
}
