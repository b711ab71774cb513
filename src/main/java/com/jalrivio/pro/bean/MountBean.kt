/*
 * Describes a camera mount by its names, pixel size, sensor size and focal length.
 */
package com.jalrivio.pro.bean

class MountBean(
    var text: String? = null,
    var textEn: String? = null,
    var pWidth: Double = 0.0, // 像素宽
    var pHeight: Double = 0.0, // 像素高
    var sWidth: Double = 0.0, // 传感器宽
    var sHeight: Double = 0.0, // 传感器高
    var focalLength: Double = 0.0,// 焦距
)
{
    /**
     * Overwrites all seven fields from mountBean, so this object keeps its identity while taking
     * the other's values.
     */
    fun setValue(mountBean: MountBean){
        text = mountBean.text
        textEn = mountBean.textEn
        pWidth = mountBean.pWidth
        pHeight = mountBean.pHeight
        sWidth = mountBean.sWidth
        sHeight = mountBean.sHeight
        focalLength = mountBean.focalLength
    }
}
