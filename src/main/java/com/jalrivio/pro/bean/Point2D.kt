/*
 * Offsets a closed polygon given as map coordinates by a fixed distance. The result is the vertex
 * list of a parallel outline, in local planar coordinates around a reference point. computeLine
 * runs the whole path: initPList projects the vertices, initDPList builds wrapped edge vectors,
 * and initNDPList scales them to unit length. Each vertex is then pushed to both sides along a
 * corner vector, and the enclosed areas of the two candidate outlines decide which one is
 * returned.
 */
package com.jalrivio.pro.bean

import android.graphics.Point
import com.amap.api.maps.model.LatLng
import com.jalrivio.pro.utils.MapUtils
import java.util.LinkedList
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Mutable x/y pair; every helper except dot(Point) works only on its arguments and ignores this
 * instance's own coordinates.
 */
class Point2D (
        var x:Double=0.0,
        var y:Double=0.0){
    private fun dot(point:Point):Double{
        return x*point.x+y*point.y
    }

    private fun cross(left:Point2D, right:Point2D):Double{
        return left.x*right.y-left.y*right.x
    }

    fun add(left:Point2D,right:Point2D):Point2D{
        return Point2D(left.x+right.x,left.y+right.y)
    }

    private fun subtract(left:Point2D,right:Point2D):Point2D{
        return Point2D(left.x-right.x,left.y-right.y)
    }

    private fun dot(left:Point2D,right:Point2D):Double{
        return left.x*right.x+left.y*right.y
    }

    private fun multipy(left:Point2D,d:Double):Point2D{
        return Point2D(left.x*d,left.y*d)
    }
    private fun initPList(latLngList: LinkedList<LatLng>, latLng: LatLng): ArrayList<Point2D> {
        // When the list is closed (last equals first), the repeated vertex is removed from the
        // caller's own list, which is one element shorter afterwards; an empty list gives an empty
        // result.
        if (latLngList.isNotEmpty() && latLngList[0] == latLngList[latLngList.size - 1]) {
            latLngList.removeLast()
        }
        val pList = ArrayList<Point2D>()
        for (ll in latLngList) {
            val point = MapUtils.convertGeoToNed(ll, latLng)
            pList.add(Point2D(point.first, point.second))
        }
        return pList
    }

    private fun initDPList(pList: ArrayList<Point2D>): ArrayList<Point2D> {
        val dpList = ArrayList<Point2D>()
        for (i in pList.indices) {
            // Edge i runs from vertex i to vertex i+1 and wraps at the end; with 4 vertices, edge
            // 3 is p0 − p3.
            val temp = pList[if (i == pList.size - 1) 0 else i + 1]
            dpList.add(subtract(temp, pList[i]))
        }
        return dpList
    }

    private fun initNDPList(dpList: ArrayList<Point2D>): ArrayList<Point2D> {
        val ndpList = ArrayList<Point2D>()
        for (i in dpList.indices) {
            // A zero-length edge, from two equal consecutive vertices, gives 1/0 here, so that
            // unit vector becomes NaN.
            ndpList.add(multipy(dpList[i], 1.0 / sqrt(dot(dpList[i], dpList[i]))))
        }
        return ndpList
    }

    fun computeLine(latLngList: LinkedList<LatLng>, latLng: LatLng, dist: Double): ArrayList<Point2D> {
        val pList = initPList(latLngList, latLng)
        val dpList = initDPList(pList)
        val ndpList = initNDPList(dpList)
        var lineList: ArrayList<Point2D> = ArrayList()
        var lineList2: ArrayList<Point2D> = ArrayList()
        for (i in pList.indices) {
            // id is the incoming edge of vertex i; vertex 0 takes the closing edge from the last
            // vertex.
            val id: Int = if (i == 0) pList.size - 1 else i - 1

            // prod is the sine of the turn between the two unit edges. Example: (1,0) then (0,1)
            // give prod 1 and sig (-1,1), moving the vertex dist·√2 diagonally so both edges shift
            // by dist.
            // On a straight vertex prod is (about) 0 and sig / prod tends to the edge's left
            // normal, so that normal is taken with prod 1.
            val turn = cross(ndpList[id], ndpList[i])
            val straight = abs(turn) < 1e-9
            val prod = if (straight) 1.0 else turn
            val sig = if (straight) Point2D(-ndpList[i].y, ndpList[i].x) else subtract(ndpList[i] ,ndpList[id])

            // va and vb lie on opposite sides of the outline; which side each lands on depends on
            // the polygon's winding, hence the area test below.
            val va: Point2D = Point2D(pList[i].x + sig.x * (dist / prod),pList[i].y + sig.y * (dist / prod))
            lineList.add(va)
            val vb: Point2D = Point2D(pList[i].x - sig.x * (dist / prod),pList[i].y - sig.y * (dist / prod))
            lineList2.add(vb)
        }
        val list: LinkedList<LatLng> = LinkedList<LatLng>()
        val list2: LinkedList<LatLng> = LinkedList<LatLng>()
        for (v in lineList) {
            // The !! throws if the conversion returns null.
            list.add(MapUtils.convertNedToGeo(v.x, v.y, 0.0, latLng)!!)
        }
        for (v in lineList2) {
            list2.add(MapUtils.convertNedToGeo(v.x, v.y, 0.0, latLng)!!)
        }
        // Order the two offset lines so that lineList encloses the smaller area
        try {
            val area = MapUtils.getScanAreaOfRegion(list)
            val area2 = MapUtils.getScanAreaOfRegion(list2)

            // After this step, lineList holds the smaller-area outline and lineList2 the larger
            // one.
            if (area > area2) {
                val temp:ArrayList<Point2D> = lineList2
                lineList2 = lineList
                lineList = temp
            }
        } catch (e: Exception) {
            // If either area cannot be computed, the lists are swapped without any comparison.
            val temp:ArrayList<Point2D> = lineList2
            lineList2 = lineList
            lineList = temp
        }
        // A positive dist returns the larger outline and zero or negative returns the smaller;
        // either way, points stay in local coordinates, not LatLng.
        if(dist>0) {
            return lineList2
        }
        else{
            return lineList
        }
    }
}
