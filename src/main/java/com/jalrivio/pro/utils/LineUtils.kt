package com.jalrivio.pro.utils

import com.jalrivio.pro.bean.MapLine
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * 线段计算工具，坐标为以 home 为原点的 NED 米
 */
object LineUtils {

    /**
     * 两线段交点：交点须同时落在两条线段上（含端点），平行或不相交时返回 null
     */
    fun getCrossPoint(lineA: MapLine, lineB: MapLine): Pair<Double, Double>? {
        val aS = lineA.pointS ?: return null
        val aE = lineA.pointE ?: return null
        val bS = lineB.pointS ?: return null
        val bE = lineB.pointE ?: return null
        val rX = aE.first - aS.first
        val rY = aE.second - aS.second
        val sX = bE.first - bS.first
        val sY = bE.second - bS.second
        val denominator = rX * sY - rY * sX
        // Parallel or zero-length segments have no single crossing.
        if (abs(denominator) < 1e-12) {
            return null
        }
        val qpX = bS.first - aS.first
        val qpY = bS.second - aS.second
        val t = (qpX * sY - qpY * sX) / denominator
        val u = (qpX * rY - qpY * rX) / denominator
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return null
        }
        return Pair(aS.first + t * rX, aS.second + t * rY)
    }

    /**
     * 航线两端各沿航线方向外延 turnoverArea 米；gridAngle 为航线方向（度），与 rotatePoint 一致
     */
    fun addXY(line: MapLine, turnoverArea: Double, gridAngle: Double): MapLine {
        val s = line.pointS
        val e = line.pointE
        if (s == null || e == null) {
            return line
        }
        val radians = Math.PI / 180 * gridAngle
        var dX = cos(radians)
        var dY = sin(radians)
        // The ends come in edge order, so the direction is turned to run from pointS to pointE.
        if ((e.first - s.first) * dX + (e.second - s.second) * dY < 0) {
            dX = -dX
            dY = -dY
        }
        val newLine = MapLine()
        newLine.pointS = Pair(s.first - dX * turnoverArea, s.second - dY * turnoverArea)
        newLine.pointE = Pair(e.first + dX * turnoverArea, e.second + dY * turnoverArea)
        return newLine
    }
}
