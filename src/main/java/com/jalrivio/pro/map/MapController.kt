/*
 * Implements MapListener by forwarding each call to an AMapImpl built from the given map view and
 * fly-point listener. The controller keeps no map state of its own, and lifecycle events pass
 * through unchanged. mapListener is a public nullable var, and most calls go through a safe call.
 * With it set to null, those calls do nothing and the value-returning ones give null.
 * setLandWayPoint and getCurrentZoom use !!, and calculateLineDistance casts the result to Float,
 * so these three throw in that case.
 */
package com.jalrivio.pro.map

import android.os.Bundle
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.jalrivio.pro.bean.ScanAreaParam
import com.jalrivio.pro.config.MissionWayPointMode
import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import java.util.LinkedList

class MapController(mapView: MapView?, drawFlyPointListener: MapListener.DrawFlyPointListener) : MapListener {

    /**
     * Created eagerly in the constructor; replacing or nulling it changes the target of every
     * forwarded call.
     */
    var mapListener: AMapImpl? = AMapImpl(mapView, drawFlyPointListener)

    /**
     * Values for setupMapShowType: standard is 1 and satellite is 0.
     */
    companion object {
        //地图标准模式
        const val MAP_TYPE_NORMAL = 1
        //地图卫星模式
        const val MAP_TYPE_SATELLITE = 0
    }

    override fun updateDronePosition(map2D: Map2D, yaw: Float, isFlying: Boolean, followMode: Int) {
        mapListener?.updateDronePosition(map2D, yaw, isFlying, followMode)
    }

    override fun moveToHomePosition(map2D: Map2D, isMoveHome: Boolean) {
        mapListener?.moveToHomePosition(map2D, isMoveHome)
    }

    /**
     * 设置地图显示模式，标准模式或者卫星模式
     */
    override fun setupMapShowType(mapType: Int) {
        mapListener?.setupMapShowType(mapType)
    }

    /**
     * 生命周期回调
     */
    override fun onMapCreate(savedInstanceState: Bundle?) {
        // The saved Bundle is handed on as is; the null case is left to the delegate.
        mapListener?.onMapCreate(savedInstanceState)
    }

    override fun onMapSaveInstanceState(outState: Bundle?) {
        mapListener?.onMapSaveInstanceState(outState)
    }

    override fun onMapStart() {
        mapListener?.onMapStart()
    }

    override fun onMapResume() {
        mapListener?.onMapResume()
    }

    override fun onMapPause() {
        mapListener?.onMapPause()
    }

    override fun onMapStop() {
        mapListener?.onMapStop()
    }

    override fun onMapDestroy() {
        mapListener?.onMapDestroy()
    }

    override fun onMapLowMemory() {
        mapListener?.onMapLowMemory()
    }

    /**
     * The no-argument overload does nothing; map creation happens only through the Bundle
     * overload.
     */
    override fun onMapCreate() {

    }

    override fun clearFlyTrackLine() {
        mapListener?.clearFlyTrackLine()
    }

    override fun mapClear() {
        mapListener?.mapClear()
    }

    override fun calculateLineDistance(map2D0: Map2D, map2D1: Map2D): Float {
        // When mapListener is null the safe call yields null, and the cast to Float then throws,
        // so this needs a live delegate.
        return mapListener?.calculateLineDistance(map2D0, map2D1) as Float
    }

    override fun removeWayPoint() {
        mapListener?.removeWayPoint()
    }

    override fun removeWayPointTask() {
        mapListener?.removeWayPointTask()
    }

    override fun mapOnClickEnabled(isEnabled: Boolean) {
        mapListener?.mapOnClickEnabled(isEnabled)
    }

    override fun setupSelectedWayPointParam(missionWayPoint: MissionWayPoint) {
        mapListener?.setupSelectedWayPointParam(missionWayPoint)
    }

    /**
     * Null here means no delegate, which is distinct from an empty list returned by the delegate.
     */
    override fun getWayPointList(): LinkedList<MissionWayPoint>? {
        return mapListener?.getWayPointList()
    }

    override fun setWayPointList(ms: LinkedList<MissionWayPoint>?) {
        mapListener?.setWayPointList(ms)
    }

    override fun getScanAreaPointQueue(): LinkedList<LatLng>? {
        return mapListener?.getScanAreaPointQueue()
    }

    override fun addWayPointListOnMap(list: LinkedList<MissionWayPoint>) {
        mapListener?.addWayPointListOnMap(list)
    }

    /**
     * Returns null when there is no delegate, not a distance of zero.
     */
    override fun getTotalFlyDistance(): Float? {
        return mapListener?.getTotalFlyDistance()
    }

    override fun setLandWayPoint(index: Int): Int {
        // !! throws if mapListener is null; otherwise the Int comes straight from the delegate.
        return mapListener!!.setLandWayPoint(index)
    }

    override fun refreshAllWayPoint(isAll: Boolean) {
        mapListener?.refreshAllWayPoint(isAll)
    }

    override fun videoOnFront(isOnFront: Boolean) {
        mapListener?.videoOnFront(isOnFront)
    }

    override fun preWayPoint(index: Int) {
        mapListener?.preWayPoint(index)
    }

    override fun nextWayPoint(index: Int) {
        mapListener?.nextWayPoint(index)
    }

    override fun setMultiplicityWayPointMode(isMultiplicity: Boolean) {
        mapListener?.setMultiplicityWayPointMode(isMultiplicity)
    }

    /**
     * Null when there is no delegate; otherwise it is whatever index the delegate reports.
     */
    override fun updateMissionMarkFromIndex(missionWayPoint: MissionWayPoint): Int? {
        return mapListener?.updateMissionMarkFromIndex(missionWayPoint)
    }

    override fun updateMarkerWayPoint(index: Int, missionWayPoint: MissionWayPoint) {
        mapListener?.updateMarkerWayPoint(index, missionWayPoint)
    }

    override fun addMarkerOnMap(latLng: LatLng) {
        mapListener?.addMarkerOnMap(latLng)
    }

    override fun scanAreaMode(isScanAreaMode: MissionWayPointMode) {
        mapListener?.scanAreaMode(isScanAreaMode)
    }

    override fun completeDrawArea(scanAreaParam: ScanAreaParam): LinkedList<LatLng>? {
        return mapListener?.completeDrawArea(scanAreaParam)
    }

    override fun getCurrentZoom(): Float {
        // !! throws if mapListener is null, unlike the safe-call methods around it.
        return mapListener!!.getCurrentZoom()
    }

    override fun addNoFlyZone(radius: Int, map2D: Map2D) {
        mapListener?.addNoFlyZone(radius, map2D)
    }

    override fun removeNoFlyZone() {
        mapListener?.removeNoFlyZone()
    }

    override fun updateMyLocation(map2D: Map2D) {
        mapListener?.updateMyLocation(map2D)
    }
}
