/*
 * Pulls waypoints out of a KML file by streaming it through an XmlPullParser and reading
 * coordinate tuples from coordinates elements that come after a Document start tag. A name element
 * whose text is Wayline discards the points gathered so far, so the result holds only points after
 * the last such name. Each tuple becomes a MissionWayPoint with a converted position and an
 * optional altitude. parseParamFile and parseFileMode return fixed values.
 */
package com.jalrivio.pro.data.drone.mission.file

import com.jalrivio.pro.config.MissionWayPointMode
import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.MapUtils
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.LinkedList
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * kml航点文件解析
 */
class KMLParser : MissionFileParser {

    override fun <T> parseParamFile(file: File?, clazz: Class<T>): T? {
        return null
    }

    override fun parseFileMode(): MissionWayPointMode {
        return MissionWayPointMode.MODE_NONE
    }

    companion object {
        const val TAG = "KMLParser"

        const val KML_TAG_COORDINATES = "coordinates"
        const val KML_TAG_LINESTRING = "Document"
        const val KML_TAG_NAME = "name"
    }

    override fun parseFile(file: File): LinkedList<MissionWayPoint>? {
        var locations: LinkedList<MissionWayPoint>? = null
        var tag = ""
        try {
            var fis: InputStream = FileInputStream(file)
            var parser = XmlPullParserFactory.newInstance().newPullParser()
            parser.setInput(fis, "utf-8")
            // The parser starts at START_DOCUMENT, so the first pass through the loop creates the
            // list before any tag is handled.
            var eventType = parser.eventType
            while(eventType != XmlPullParser.END_DOCUMENT) {
                when(eventType) {
                    XmlPullParser.START_DOCUMENT -> {
                        locations = LinkedList<MissionWayPoint>()
                    }
                    XmlPullParser.START_TAG -> {
                        val tagName = parser.getName();
                        LogUtil.d(TAG,"name:$tagName")
                        when(tagName) {
                            KML_TAG_LINESTRING -> {
                                // The flag is never cleared, so every coordinates element after
                                // the first Document start tag is read.
                                tag = KML_TAG_LINESTRING;
                            }
                            KML_TAG_NAME -> {
                                // nextText consumes the element's text and its end tag.
                                val content = parser.nextText();
                                if("Wayline" == content) {
                                    locations?.clear()
                                }
                            }
                            KML_TAG_COORDINATES -> {
                                if (tag == KML_TAG_LINESTRING) {
                                    val content = parser.nextText()
                                    LogUtil.d(TAG,"content:$content")
                                    // Tuples are split only on space characters; empty pieces from
                                    // repeated spaces are skipped below.
                                    val mStrPoints = content.split(" ")
                                    mStrPoints.forEach {
                                        if (it.isNotEmpty()) {
                                            val strPoints = it.trim().split(",")
                                            LogUtil.d(TAG,"contentArray:$strPoints")
                                            if(strPoints.size > 1) {
                                                if(strPoints[0].trim().isNotEmpty() && strPoints[1].trim().isNotEmpty()) {
                                                    val location = MissionWayPoint()
                                                    val wgs2GCJs =
                                                        MapUtils.wgs2GCJ(strPoints[1].trim().toDouble(), strPoints[0].trim().toDouble())
                                                    location.map2D = Map2D(wgs2GCJs[1], wgs2GCJs[0]);
                                                    if (strPoints.size >= 3 && strPoints[2].trim().isNotEmpty()) {
                                                        // Parsed as a float and then truncated, so "100.7"
                                                        // gives altitude 100; a tuple with no third value
                                                        // leaves altitude untouched.
                                                        location.altitude = strPoints[2].trim().toFloat().toInt();
                                                    }
                                                    locations?.add(location)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else -> {}
                        }
                    }
                    else -> {}
                }
                eventType = parser.next()
            }
        } catch (e: Exception) {
            // Errors are only printed; the method still returns what it collected, which may be a
            // partial list, or null if the file could not be opened.
            e.printStackTrace()
        }
        return locations
    }
}
