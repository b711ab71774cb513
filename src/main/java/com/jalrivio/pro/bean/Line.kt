/*
 * Holds an optional start and end android Point; either may stay null.
 */
package com.jalrivio.pro.bean

import android.graphics.Point

class Line {

    var pointS: Point? = null
    var pointE: Point? = null

    override fun toString(): String {
        return "Line(pointS=$pointS, pointE=$pointE)"
    }


}
