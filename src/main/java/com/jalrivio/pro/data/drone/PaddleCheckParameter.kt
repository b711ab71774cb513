package com.jalrivio.pro.data.drone

/**
 * @property number Column range
 * @property type type
 * @property throttle throttle value
 */
data class PaddleCheckParameter(
    var number : Float,
    var type : Float,
    var throttle : Float,
    var timeOut : Float
)
