/*
 * Parses mission files in the JSON layout marked by a top-level groundStation key, handing the
 * Gson-built MissionFileBean to ParseMissionImpl for the waypoints. The mission mode from the last
 * parseFile call is kept in mode, so parseFileMode only makes sense after parseFile has run on the
 * same instance.
 */
package com.jalrivio.pro.data.drone.mission.file

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.jalrivio.pro.bean.MissionFileBean
import com.jalrivio.pro.config.MissionWayPointMode
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.impl.ParseMissionImpl
import java.io.File
import java.util.LinkedList
import org.json.JSONObject

class JsonFileParserImpl : MissionFileParser {

    private var mode = MissionWayPointMode.MODE_NONE
    override fun <T> parseParamFile(file: File?, clazz: Class<T>): T? {
        return try {
            GsonUtils.fromJson(FileIOUtils.readFile2String(file), clazz)
        } catch (e: Exception) {
            LogUtils.e(e)
            null
        }
    }

    override fun parseFileMode(): MissionWayPointMode {
        return mode
    }

    override fun parseFile(file: File): LinkedList<MissionWayPoint>? {
        // Reset first so a failed or unrecognised file reports MODE_NONE instead of the previous
        // file's mode.
        mode = MissionWayPointMode.MODE_NONE
        var missionFile = FileIOUtils.readFile2String(file)
        try {
            //仅解析新规范json
            if (JSONObject(missionFile).has("groundStation")) {
                val missionFileBean = GsonUtils.fromJson(missionFile, MissionFileBean::class.java)
                mode = missionFileBean.missionMode
                return ParseMissionImpl.parseMissionWayPoint(missionFileBean)
            }
        } catch (e: Exception) {
            // Any parse error is logged and becomes null, the same result as a file without
            // groundStation.
            LogUtils.e(e)
            return null
        }
        return null
    }
}
