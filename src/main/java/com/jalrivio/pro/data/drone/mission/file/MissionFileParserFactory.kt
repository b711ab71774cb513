/*
 * Process-wide singleton that hands out new parser instances and chooses the mission parser by
 * file extension.
 */
package com.jalrivio.pro.data.drone.mission.file

import com.jalrivio.pro.power.JSONImportParser
import com.jalrivio.pro.power.JsonImportFileParser
import com.jalrivio.pro.power.KMLImportParser
import com.jalrivio.pro.power.KmlImportFileParser
import kotlin.LazyThreadSafetyMode

class MissionFileParserFactory private constructor(){
    // 静态内部类
    companion object {
        /**
         * Created once on first access; the synchronized lazy makes concurrent first calls share
         * one instance.
         */
        val instance: MissionFileParserFactory by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            MissionFileParserFactory()
        }
    }

    fun createKmlImportParser(): KmlImportFileParser {
        return KMLImportParser()
    }

    fun createJsonImportParser(): JsonImportFileParser {
        return JSONImportParser()
    }

    fun createMissionImportParser(): MissionFileParser {
        return JsonFileParserImpl()
    }

    /**
     * Matching ignores case, so "route.KML" gets a KMLParser, and other extensions return null. A
     * new parser is built on each call, so the mode held by a JsonFileParserImpl is not shared
     * between files.
     */
    fun createMissionParser(fileName: String): MissionFileParser? {
        return when {
            fileName.endsWith(".json",true) || fileName.endsWith(".json",true) -> {
                JsonFileParserImpl()
            }
            fileName.endsWith(".kml",true) -> {
                KMLParser()
            }
            else -> {
                null
            }
        }
    }
}
