/*
 * Same start/end shape as Line but with Double pairs; toString still prints "Line".
 */
package com.jalrivio.pro.bean

class MapLine {

    var pointS: Pair<Double, Double>? = null
    var pointE: Pair<Double, Double>? = null

    override fun toString(): String {
        return "Line(pointS=$pointS, pointE=$pointE)"
    }


}
