/*
 * Turns one route file into tree nodes of waypoint data, or null.
 */
package com.jalrivio.pro.power

import com.jalrivio.pro.power.treelist.Node
import java.io.File

interface KmlImportFileParser  {
    fun parseFile(kmlFile: File): ArrayList<Node<Int,ListMissionWayPoint>>?
}
