/*
 * Derives aerial survey layout values from the camera and overlap settings and writes them back
 * into the same ScanAreaParam.
 */
package com.jalrivio.pro.utils

import com.jalrivio.pro.bean.ScanAreaParam

object AppMathUtil {

    /**
     * 计算预览区域的画笔参数
     */
    fun calcDrawParam(scanAreaParam: ScanAreaParam){
        // A non-positive focal length, sensor size or pixel size returns early and leaves every
        // field of scanAreaParam unchanged.
        if (scanAreaParam.focalLength <= 0) {
            return
        }
        if (scanAreaParam.sWidth <= 0) {
            return
        }
        if (scanAreaParam.sHeight <= 0) {
            return
        }
        if (scanAreaParam.pWidth <= 0) {
            return
        }
        if (scanAreaParam.pHeight <= 0) {
            return
        }
        var groundResolution: Double
        val customAltitude = scanAreaParam.customAltitude
        groundResolution = scanAreaParam.groundResolution
        // Either the altitude drives the resolution or the resolution drives the altitude. For
        // example, altitude 100, sWidth 10, pWidth 5000 and focalLength 10 give
        // 100*10*100/(5000*10) = 2, and the else branch maps 2 back to 5000*2*10/(100*10) = 100.
        if (scanAreaParam.isAltitudeSelect) {
            //  地面分辨率   pixsize * altitude / focallength  (cm)
            //  航高   pixsize * groundResolution * focallength   (m)
            groundResolution =
                customAltitude * scanAreaParam.sWidth*100 / (scanAreaParam.pWidth * scanAreaParam.focalLength)
            scanAreaParam.groundResolution = groundResolution
        } else {
            scanAreaParam.customAltitude =
                (scanAreaParam.pWidth * groundResolution * scanAreaParam.focalLength / (100 *scanAreaParam.sWidth))
        }

        // 一片宽多少米  地面分辨率*长边 (cm)
        val pictureWidth = (scanAreaParam.pWidth * groundResolution / 100)
        // 一片长多少米  地面分辨率*短边 (cm)
        val pictureHeight = (scanAreaParam.pHeight * groundResolution / 100)
        // 航带间隔(β) 一片宽多少米 * (100- 旁向重叠率);(单位CM)  a*(1-b) (m)
        val gridSpacing = (pictureWidth) * ((100 - scanAreaParam.sideOverlap) / 100)
        //计算拍照间距(α) 一片长多少米 * (100- 航向重叠率)   (m)
        val cameraTriggerDistance = (pictureHeight) * ((100 - scanAreaParam.frontalOverlap) / 100)
        //设置界面参数
        scanAreaParam.gridSpacing = gridSpacing
        // Both spacings are stored only after groundResolution is settled, because the footprints
        // above scale with it. The overlaps act as percentages of each footprint.
        scanAreaParam.cameraTriggerDistance =  cameraTriggerDistance

    }

}
