/*
 * Mutable, serializable description of one mission point: its type (one of the MP_ constants,
 * MP_WAY_POINT by default), an optional Map2D position, speed, delay, altitudes, selection and
 * photo flags, pitch and yaw strings, and triggerDist. Each property's generated JVM accessor is
 * renamed with @JvmName, so the hand-written get and set methods below can take the plain names
 * beside it.
 */
package com.jalrivio.pro.data.drone.mission

import java.io.Serializable

class MissionWayPoint :Serializable{

    var frame = 3// MAV_FRAME 全球相对飞行器，高度相对起飞点
    @get:JvmName("wayPointTypeValue") @set:JvmName("wayPointTypeValue")
    var wayPointType: Int = 210// 航点类型
    @get:JvmName("map2DValue")
    var map2D: Map2D? = null
    @get:JvmName("speedValue") @set:JvmName("speedValue")
    var speed = 5//速度 m/s
    @get:JvmName("delayValue") @set:JvmName("delayValue")
    var delay = 0//延迟 s
    @get:JvmName("altitudeValue") @set:JvmName("altitudeValue")
    var altitude = 100// 飞行高度 m
    @get:JvmName("takeOffAltitudeValue") @set:JvmName("takeOffAltitudeValue")
    var takeOffAltitude = 10//起飞高度 m
    /**
     * The setter is renamed as well as the getter, so setSelect and isSelect() below can keep the
     * plain JVM names.
     */
    @get:JvmName("isSelectValue") @set:JvmName("setSelectValue")
    var isSelect: Boolean = false
    var isTakePhoto: Boolean = false
    @get:JvmName("pitchValue")
    var pitch = ""
    @get:JvmName("yawValue")
    var yaw = ""
    var triggerDist = -1
    companion object {
        const val MP_HOME = 208//  Home 点
        const val MP_TAKE_OFF = 209//  起飞点
        const val MP_WAY_POINT = 210//  航点
        const val MP_LAND = 211//   降落点
        const val MP_FLYED_ALREADY = 212//   已飞航点
        const val MP_TAKE_PHOTO = 213//   拍照
        const val MP_YAW = 214//   偏航
        const val MP_PITCH = 215//   俯仰
    }

    /**
     * Getter and setter forms of the properties above, for callers written in that form.
     */
    fun getWayPointType(): Int = wayPointType
    fun setWayPointType(wayPointType: Int) { this.wayPointType = wayPointType }
    fun getMap2D(): Map2D? = map2D
    fun getSpeed(): Int = speed
    fun setSpeed(speed: Int) { this.speed = speed }
    fun getDelay(): Int = delay
    fun setDelay(delay: Int) { this.delay = delay }
    fun getAltitude(): Int = altitude
    fun setAltitude(altitude: Int) { this.altitude = altitude }
    fun getTakeOffAltitude(): Int = takeOffAltitude
    fun setTakeOffAltitude(takeOffAltitude: Int) { this.takeOffAltitude = takeOffAltitude }
    fun isSelect(): Boolean = isSelect
    fun setSelect(select: Boolean) { isSelect = select }
    fun getPitch(): String = pitch
    fun getYaw(): String = yaw

    /**
     * map2D prints through the Object toString it inherits, since neither Map2D nor Map3D
     * overrides it.
     */
    override fun toString(): String {
        return "MissionWayPoint(frame=$frame, wayPointType=$wayPointType, map2D=$map2D, speed=$speed, delay=$delay, altitude=$altitude, takeOffAltitude=$takeOffAltitude, isSelect=$isSelect, isTakePhoto=$isTakePhoto, pitch='$pitch', yaw='$yaw', triggerDist=$triggerDist)"
    }


}
