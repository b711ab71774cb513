/*
 * One mission entry with a command, four float params, a frame and a three-value coordinate that
 * defaults to zeros.
 */
package com.jalrivio.pro.bean

class MissionFileItemBean{

    var autoContinue = false
    var command = 0
    var id = 0
    var param1 = 0f
    var param2 = 0f
    var param3 = 0f
    var param4 = 0f
    var frame = 3

    var type = "missionItem"

    var coordinate: DoubleArray  = doubleArrayOf(0.0,0.0,0.0)
}
