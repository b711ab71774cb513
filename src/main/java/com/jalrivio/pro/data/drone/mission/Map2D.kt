/*
 * Serializable longitude/latitude point whose MAP_TYPE tags its coordinate system, defaulting to
 * COORDINATE_WGS; the property getters are renamed with JvmName so getLongitude and getLatitude
 * can exist beside them.
 */
package com.jalrivio.pro.data.drone.mission

import java.io.Serializable

open class Map2D(@get:JvmName("longitudeValue") var longitude:Double,@get:JvmName("latitudeValue") var latitude:Double):Serializable{

    fun getLongitude(): Double = longitude
    fun getLatitude(): Double = latitude

    //数据源类型
    var MAP_TYPE = COORDINATE_WGS

    companion object {
        //WGS84
        const val COORDINATE_WGS = 102
        //高德
        const val COORDINATE_GCJ = 136
    }
}
