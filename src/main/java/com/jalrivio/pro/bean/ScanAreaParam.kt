/*
 * Serializable, mutable holder of survey-grid settings: sensor and lens values, overlaps, grid
 * angle, altitude, ground resolution, speed and spacing. It also holds results such as enclosed
 * area, flight distance and estimated time. Defaults are 80 frontal and 70 side overlap, and a
 * contour-route height of 5.0.
 */
package com.jalrivio.pro.bean

import java.io.Serializable

class ScanAreaParam : Serializable {
    /**是否是等高线航线**/
    var isProfile: Boolean = false
    
    /**等高线航线 飞行高度**/
    var profileHeight: Double = 5.0
    
    /**感光度**/
    var pWidth = 0.0
    var pHeight = 0.0
    
    /**光圈**/
    var sWidth = 0.0
    var sHeight = 0.0
    
    /**镜头**/
    var focalLength = 0.0
    
    /**航向重叠**/
    var frontalOverlap = 80.0
    
    /**旁向重叠**/
    var sideOverlap = 70.0
    
    /**旋转角度**/
    var gridAngle = 0.0
    
    /**转弯面积**/
    var turnoverArea = 0.0
    
    /**偏移坐标**/
    var deviantCoordinate: Pair<Double, Double>? = null
    
    /**飞机绝对高度**/
    var customAltitude = 0.0
    
    /**多边形内部的面积**/
    var scanAreaOfRegion: Float = 0.000f
    
    /**飞行路径距离**/
    var flyDistance: Float = 0.00F
    
    /**预计耗时**/
    var time: Long = 0
    
    /**是否是 通过飞机高度计算選中**/
    var isAltitudeSelect: Boolean = true
    
    /**地面分辨率**/
    var groundResolution = 0.0
    /**
     * isGroundResolution starts false, while isAltitudeSelect above starts true.
     */
    var isGroundResolution = false
    
    /**地面速度**/
    var speed: Double = 0.0
    
    /**拍照距离**/
    var cameraTriggerDistance: Double = 0.0
    
    /**航点间隔**/
    var gridSpacing: Double = 0.0

    /**
     * borderDis is an Int with default 0, unlike the Double distances around it.
     */
    var borderDis =0

    /**
     * Lists only the camera, overlap, altitude, resolution, speed and spacing fields; isProfile,
     * profileHeight, area, distance, time and borderDis are left out.
     */
    override fun toString(): String {
        return "ScanAreaParam(pWidth=$pWidth" +
                ", pHeight=$pHeight" +
                ", sWidth=$sWidth" +
                ", sHeight=$sHeight" +
                ", focalLength=$focalLength" +
                ", frontalOverlap=$frontalOverlap" +
                ", sideOverlap=$sideOverlap" +
                ", gridAngle=$gridAngle" +
                ", turnoverArea=$turnoverArea" +
                ", deviantCoordinate=$deviantCoordinate" +
                ", customAltitude=$customAltitude" +
                ", isAltitudeSelect=$isAltitudeSelect" +
                ", groundResolution=$groundResolution" +
                ", isGroundResolution=$isGroundResolution" +
                ", speed=$speed" +
                ", cameraTriggerDistance=$cameraTriggerDistance" +
                ", gridSpacing=$gridSpacing" +
                ")"
    }

}
