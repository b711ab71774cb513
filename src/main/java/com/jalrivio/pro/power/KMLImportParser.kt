/*
 * Reads a KML file with a streaming pull parser and turns its placemarks into a flat list of tree
 * nodes. The first name tag met before any Placemark becomes the mission name. After that, each
 * name opens a node, and the next coordinates tag fills its ListMissionWayPoint and appends it. A
 * root node with id 0 is appended last, and every placemark node points to it through parent id 0.
 */
package com.jalrivio.pro.power

import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.power.treelist.Node
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.MapUtils
import java.io.File
import java.io.FileInputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class KMLImportParser : KmlImportFileParser {
    override
    fun parseFile(file: File): ArrayList<Node<Int, ListMissionWayPoint>>? {
        var nodeList: ArrayList<Node<Int, ListMissionWayPoint>>? = null
        var inputStream: FileInputStream? = null
        try {
            // 创建文件输入流
            inputStream = FileInputStream(file)
            // 创建 pull 解析器工厂（这里可以直接用实现）
            val factory = XmlPullParserFactory.newInstance()
            // 创建 pull 解析器
            val parser = factory.newPullParser()
            // 设置解析文件流
            parser.setInput(inputStream, "utf-8")
            // 基本数据类型，对应 XmlPullParser 中的基础变量，如 0,1,2,3,4
            // 触发第一个事件
            var eventType = parser.eventType
            // Stays empty when no name tag precedes the first Placemark, so the root then carries
            // an empty name.
            var missionName = ""
            // Holds the node opened by the latest name tag until a coordinates tag appends it. A
            // coordinates tag with no earlier name fails on the !! and ends parsing.
            var tmpNode: Node<Int, ListMissionWayPoint>? = null
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // 开始标签
                if (eventType == XmlPullParser.START_TAG) {
                    val name = parser.name
                    LogUtil.d(TAG, "name: $name")
                    when (name) {
                        KML_TAG_PLACEMARK -> {
                            if (nodeList == null) nodeList = ArrayList()
                        }
                        KML_TAG_NAME -> {
                            if (nodeList != null) {
                                val id = parser.nextText()
                                LogUtil.d(TAG, "content: $id")
                                // The name text must be an integer. For example, "3" gives node id
                                // 4, which keeps 0 free for the root.
                                val id0 = Integer.parseInt(id)
                                val node = Node<Int, ListMissionWayPoint>()
                                node.setId(id0 + 1)
                                node.setpId(0)
                                node.setName(id)
                                tmpNode = node
                            }
                            if (nodeList == null) {
                                missionName = parser.nextText()
                                // Drops the last six characters, so a 10-character name keeps its
                                // first 4. A name shorter than six characters throws, and the
                                // method returns null.
                                missionName = missionName.substring(0, missionName.length - 6)
                            }
                        }
                        KML_TAG_COORDINATES -> {
                            if (nodeList != null) {
                                val nodeStr = parser.nextText()
                                // Only the first three comma fields are used: "120.1,30.2,50"
                                // gives longitude 120.1, latitude 30.2 and altitude 50.0.
                                val latlngs = nodeStr.split(",")

                                LogUtil.d(TAG, "latlngs:" + latlngs.toString())
                                for (latlngStr in latlngs) {
                                    if (latlngStr.length <= 0) continue
                                    if (!(latlngs.size > 1 && latlngs[0].trim().length > 0 && latlngs[1].trim().length > 0)) continue
                                    val lms = ListMissionWayPoint()
                                    // Latitude goes in first and longitude comes back at index 0,
                                    // hence the swapped Map2D arguments.
                                    val doubles = MapUtils.wgs2GCJ(latlngs[1].trim().toDouble(), latlngs[0].trim().toDouble())
                                    val map2D = Map2D(doubles[1], doubles[0])
                                    lms.map2D = map2D
                                    if (latlngs.size >= 3 && latlngs[2].trim().length > 0) {
                                        lms.altitude = latlngs[2].trim().toDouble()
                                    }
                                    tmpNode!!.bean = lms
                                }
                                // The node is appended even when fewer than two non-blank fields
                                // left its bean unset.
                                nodeList.add(tmpNode!!)
                            }
                        }
                    }
                }
                eventType = parser.next()
            }
            if (nodeList != null) {
                nodeList.add(Node(0, -1, missionName))
            }
            // If no Placemark appeared, nodeList is still null, so the !! throws and the method
            // returns null.
            LogUtil.d(TAG, "node size: " + nodeList!!.size + ", nodes: " + nodeList.toString())
        } catch (e: Exception) {
            // A failure after nodes were added returns the partial list without the root node.
            e.printStackTrace()
        } finally {
            inputStream?.close()
        }
        return nodeList
    }


    companion object {
        const val TAG = "KMLImportParser"

        // KML文件解析TAG
        const val KML_TAG_NAME = "name"
        const val KML_TAG_PLACEMARK = "Placemark"
        const val KML_TAG_COORDINATES = "coordinates"
    }
}
