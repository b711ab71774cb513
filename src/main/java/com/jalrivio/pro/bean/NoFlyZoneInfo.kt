/*
 * Wraps a list of zones with an integer code and a message.
 */
package com.jalrivio.pro.bean

import java.util.ArrayList

data class NoFlyZoneInfo(
    var code:Int,
    var msg:String,
    var data:ArrayList<NoFlyZone>
)
