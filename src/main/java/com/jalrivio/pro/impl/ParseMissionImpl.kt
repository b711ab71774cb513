/*
 * Converts between the app's MissionWayPoint lists, MAVLink mission_item_int messages and saved
 * mission file beans. Both pack methods walk a waypoint list in order. For each waypoint they
 * append one navigation item, then optional yaw, camera pitch, photo, trigger-distance and
 * speed-change items, numbering all items with a running seq counter. parseMissionWayPoint
 * reverses this by folding each non-navigation command into the most recent navigation waypoint.
 * The file methods reuse packMissionItem and that parser, converting between 1e7-scaled integer
 * coordinates and plain degrees.
 */
package com.jalrivio.pro.impl

import com.MAVLink.common.msg_mission_item_int
import com.MAVLink.enums.MAV_CMD
import com.jalrivio.pro.bean.MissionFileBean
import com.jalrivio.pro.bean.MissionFileItemBean
import com.jalrivio.pro.config.MissionWayPointMode
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.data.drone.mission.type.ChangeSpeed
import com.jalrivio.pro.data.drone.mission.type.Home
import com.jalrivio.pro.data.drone.mission.type.Land
import com.jalrivio.pro.data.drone.mission.type.Pitch
import com.jalrivio.pro.data.drone.mission.type.TakeOff
import com.jalrivio.pro.data.drone.mission.type.TakePhoto
import com.jalrivio.pro.data.drone.mission.type.TriggerPhoto
import com.jalrivio.pro.data.drone.mission.type.WayPoint
import com.jalrivio.pro.data.drone.mission.type.Yaw
import com.jalrivio.pro.ui.listener.DownLoadMissionListener
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.MapUtils

import java.util.ArrayList
import java.util.LinkedList
import kotlin.math.pow

/**
 * Holds no state between calls; every method builds fresh lists, except that the message parser
 * removes an element from the list it is given.
 */
object ParseMissionImpl {

    val TAG = "ParseMissionImpl"

    /**
     * Starts the list with a takeoff at the drone's home position (seq 0) and a speed change (seq
     * 1), both taken from wayPoints[1], so the list needs at least two entries or indexing throws.
     * Entry 0 is skipped in the loop, and null is never returned. Example: if wayPoints[1] is a
     * 210 waypoint with yaw and photo and an unchanged speed, seqs run takeoff 0, speed 1,
     * waypoint 2, yaw 3, photo 4.
     */
    fun packSk3MissionItem(wayPoints: LinkedList<MissionWayPoint>, mDrone: Drone): ArrayList<msg_mission_item_int>? {

        LogUtil.d(TAG, wayPoints.toString())
        val missionItems = ArrayList<msg_mission_item_int>()

        // Stamps the target ids before adding, so every item in this list is addressed to mDrone;
        // packMissionItem adds its items without this step.
        fun addItem(item:msg_mission_item_int) {
            item.target_component = mDrone.compid.toShort()
            item.target_system = mDrone.sysid.toShort()
            missionItems.add(item)
        }

        //0
        val takeOffAlt =  wayPoints[1].altitude.toFloat()
        val takeOff = TakeOff(takeOffAlt).packMissionItem()
        // Degrees are scaled by 1e7 and truncated to the integer form mission_item_int carries, so
        // 22.5 becomes 225000000.
        takeOff.x = (mDrone.mDroneSensorParameter.droneGpsSensorParameter.homePosition.latitude * 10.0.pow(7.0)).toInt()
        takeOff.y = (mDrone.mDroneSensorParameter.droneGpsSensorParameter.homePosition.longitude * 10.0.pow(7.0)).toInt()
        takeOff.seq = 0
        takeOff.frame = wayPoints[1].frame.toShort()
        addItem(takeOff)

        //1 change speed
        var changeSpeed = ChangeSpeed()
        // changeSpeed keeps the last emitted speed, which the loop compares each waypoint against.
        changeSpeed.speed = wayPoints[1].speed.toFloat()
        var changeSpeedItem = changeSpeed.packMissionItem()
        changeSpeedItem.seq = 1
        addItem(changeSpeedItem)

        // seq continues from the last fixed item, and each added item pre-increments it, so
        // numbers stay consecutive with no gaps.
        var seq = changeSpeedItem.seq
        wayPoints.forEachIndexed { index, missionWayPoint ->


            if (index != 0) {
                when (missionWayPoint.wayPointType) {
                    // waypoint
                    210 -> {
                        var wayPointItem =
                            WayPoint(missionWayPoint).packMissionItem()

                        //2
                        wayPointItem.frame = wayPointItem.frame
                        wayPointItem.seq = ++seq
                        addItem(wayPointItem)

                        missionWayPoint.run {
                            //3
                            if (yaw.isNotEmpty()) {
                                var yaw = Yaw(yaw.toInt()).packMissionItem()
                                yaw.seq = ++seq
                                addItem(yaw)
                            }

                            //4
                            if (pitch.isNotEmpty()) {
                                var cameraPitch = Pitch(pitch.toInt()).packMissionItem()
                                cameraPitch.seq = ++seq
                                addItem(cameraPitch)
                            }

                            //5
                            if (isTakePhoto) {
                                var photoItem = TakePhoto().packMissionItem()
                                photoItem.seq = ++seq
                                addItem(photoItem)

                            }

                            // -1 means no distance trigger
                            if (triggerDist != -1) {
                                LogUtil.d(TAG, "triggerDist:$triggerDist")
                                val triggerItem = TriggerPhoto(triggerDist).packMissionItem()
                                triggerItem.seq = ++seq
                                addItem(triggerItem)
                            }


                        }

                    }
                    // land
                    211 -> {
                        // map2D must be set for a land entry; the !! throws otherwise.
                        val land = Land(missionWayPoint.map2D!!, missionWayPoint.altitude.toFloat())
                        val landItem = land.packMissionItem()
                        landItem.seq = ++seq
                        addItem(landItem)
                    }
                }

                // A speed item is emitted only when the speed differs from the last emitted one,
                // and it follows the waypoint's own items. Example: speeds 5, 5, 8 on entries 1 to
                // 3 add one extra speed item, placed after entry 3's items.
                if (missionWayPoint.speed.toFloat() != changeSpeed.speed) {
                    changeSpeed = ChangeSpeed()
                    changeSpeed.speed = missionWayPoint.speed.toFloat()
                    changeSpeedItem = changeSpeed.packMissionItem()
                    changeSpeedItem.seq = ++seq
                    addItem(changeSpeedItem)
                }

            }
        }



        return missionItems
    }

    /**
     * Same walk as packSk3MissionItem, but begins with a Home item at seq 0, puts takeoff at 1 and
     * speed at 2, and sets frames from the waypoints instead of target ids. Takeoff copies the
     * home item's x and y, so both start at the same point. Needs at least two entries for
     * wayPoints[1].
     */
    fun packMissionItem(wayPoints: LinkedList<MissionWayPoint>, mDrone: Drone): ArrayList<msg_mission_item_int>? {

        LogUtil.d(TAG, wayPoints.toString())
        val missionItems = ArrayList<msg_mission_item_int>()

        //0
        val home = Home(mDrone)
        var homeItem = home.packMissionItem()
        homeItem.seq = 0
        missionItems.add(homeItem)

        //1
        val takeOffAlt =  wayPoints[1].altitude.toFloat()
        val takeoff = TakeOff(takeOffAlt)
        val takeoffItem = takeoff.packMissionItem()
        takeoffItem.x = homeItem.x
        takeoffItem.y = homeItem.y
        takeoffItem.seq = 1
        takeoffItem.frame = wayPoints[1].frame.toShort()
        missionItems.add(takeoffItem)


        //2 change speed
        var changeSpeed = ChangeSpeed()
        changeSpeed.speed = wayPoints[1].speed.toFloat()
        var changeSpeedItem = changeSpeed.packMissionItem()
        changeSpeedItem.seq = 2
        changeSpeedItem.frame = wayPoints[1].frame.toShort()
        missionItems.add(changeSpeedItem)

        var seq = changeSpeedItem.seq
        // There is no index check here, so wayPoints[0] is packed too, and its speed is compared
        // against wayPoints[1]'s.
        wayPoints.forEach { missionWayPoint ->


            when (missionWayPoint.wayPointType) {
                // waypoint
                210 -> {
                    var wayPointItem =
                        WayPoint(missionWayPoint).packMissionItem()

                    //3
                    wayPointItem.seq = ++seq
                    wayPointItem.frame = missionWayPoint.frame.toShort()
                    missionItems.add(wayPointItem)

                    missionWayPoint.run {
                        //4
                        if (yaw.isNotEmpty()) {
                            val yaw = Yaw(yaw.toInt()).packMissionItem()
                            yaw.seq = ++seq
                            wayPointItem.frame = missionWayPoint.frame.toShort()
                            missionItems.add(yaw)
                        }

                        //5
                        if (pitch.isNotEmpty()) {
                            var cameraPitch = Pitch(pitch.toInt()).packMissionItem()
                            cameraPitch.seq = ++seq
                            wayPointItem.frame = missionWayPoint.frame.toShort()
                            missionItems.add(cameraPitch)
                        }

                        //6
                        if (isTakePhoto) {
                            val photoItem = TakePhoto().packMissionItem()
                            photoItem.seq = ++seq
                            wayPointItem.frame = missionWayPoint.frame.toShort()
                            missionItems.add(photoItem)
                        }

                        // -1 means no distance trigger
                        if (triggerDist != -1) {
                            LogUtil.d(TAG, "triggerDist:$triggerDist")
                            val triggerItem = TriggerPhoto(triggerDist).packMissionItem()
                            triggerItem.seq = ++seq
                            wayPointItem.frame = missionWayPoint.frame.toShort()
                            missionItems.add(triggerItem)
                        }


                    }

                }
                // land
                211 -> {
                    val land = Land(missionWayPoint.map2D!!, missionWayPoint.altitude.toFloat())
                    val landItem = land.packMissionItem()
                    landItem.seq = ++seq
                    landItem.frame = missionWayPoint.frame.toShort()
                    missionItems.add(landItem)
                }
            }

            // Same rule as the Sk3 packer; the new speed item also carries the waypoint's frame.
            if (missionWayPoint.speed.toFloat() != changeSpeed.speed) {
                changeSpeed = ChangeSpeed()
                changeSpeed.speed = missionWayPoint.speed.toFloat()
                changeSpeedItem = changeSpeed.packMissionItem()
                changeSpeedItem.seq = ++seq
                changeSpeedItem.frame = missionWayPoint.frame.toShort()
                missionItems.add(changeSpeedItem)
            }

        }



        return missionItems
    }


    /**
     * Rebuilds waypoints from a downloaded item list. A null list throws at the !!, and an empty
     * list returns an empty result. Each navigation command starts a new waypoint, and the
     * commands after it, up to the next navigation command, modify that waypoint.
     */
    fun parseMissionWayPoint(
        mavMissionItems: ArrayList<msg_mission_item_int>?,
        listener: DownLoadMissionListener?
    ): LinkedList<MissionWayPoint> {

        LogUtil.d("ParseMissionImpl", "mavMissionItems:$mavMissionItems")

        var list = LinkedList<MissionWayPoint>()
        var size = mavMissionItems?.size!!
        if (size < 1) {
            return list
        }
        // Drops the first item from the caller's own list, the slot packMissionItem fills with
        // Home.
        mavMissionItems?.removeAt(0)
        var item: msg_mission_item_int? = null
        // Before the first navigation item, missionWayPoint is null and commands are dropped,
        // except that a speed change still updates the running speed.
        var missionWayPoint: MissionWayPoint? = null
        // Carries the last speed-change value forward, so each new waypoint inherits it. It starts
        // at 0, so a waypoint before any speed item gets 0.
        var speed = 0
        mavMissionItems?.forEachIndexed { index, msg_mission_item_int ->
            item = msg_mission_item_int
            when(msg_mission_item_int.command){
                // Takeoff, waypoint and land become waypoints of type 209, 210 or 211, and param1
                // is read as the delay, truncated to Int.
                MAV_CMD.MAV_CMD_NAV_WAYPOINT,MAV_CMD.MAV_CMD_NAV_LAND,MAV_CMD.MAV_CMD_NAV_TAKEOFF -> {
                    missionWayPoint = parseMissionWayPoint(getMissionWayPointType(msg_mission_item_int.command),msg_mission_item_int)
                    missionWayPoint?.run {
                        if (this is MissionWayPoint) {
                            missionWayPoint?.let {
                                it.speed = speed
                                it.delay = item?.param1?.toInt() ?:0
                                list.add(it)
                            }
                        }
                    }
                }
                MAV_CMD.MAV_CMD_CONDITION_YAW-> {
                    missionWayPoint?.yaw = item?.param1?.toInt().toString()
                }
                MAV_CMD.MAV_CMD_DO_CHANGE_SPEED -> {
                    // Sets both the current waypoint and the running speed. Since the packers
                    // place a speed item after a waypoint's items, reading items waypoint A, speed
                    // 8, waypoint B gives both A and B speed 8.
                    missionWayPoint?.speed = item?.param2?.toInt() ?:0
                    speed = item?.param2?.toInt() ?:0
                }
                MAV_CMD.MAV_CMD_DO_MOUNT_CONTROL-> {
                    missionWayPoint?.pitch = item?.param1?.toInt().toString()
                }
                MAV_CMD.MAV_CMD_DO_DIGICAM_CONTROL ->{
                    missionWayPoint?.isTakePhoto = true
                    // DIGICAM is not mapped in getMissionWayPointType, so the fallback sets type
                    // 210 on whatever waypoint precedes it, land or takeoff included.
                    missionWayPoint?.wayPointType = getMissionWayPointType(msg_mission_item_int.command)
                }
                MAV_CMD.MAV_CMD_DO_SET_CAM_TRIGG_DIST -> {
                    // param1 carries the trigger distance, truncated to Int.
                    missionWayPoint?.triggerDist = item?.param1?.toInt() ?:-1
                }
                else -> {
                    LogUtil.d(TAG, "command: ${msg_mission_item_int.command}")
                }
            }

            // Runs for every item, whatever its command. It passes the current waypoint, which is
            // null before the first navigation item, and the index counted after the first element
            // was removed.
            listener?.callBack(missionWayPoint, index)

        }
        return list
    }

    /**
     * Packs the waypoints with packMissionItem. The Home item at index 0 becomes the planned home
     * position, and every later item becomes a file item whose id is its index. packMissionItem
     * always returns at least three items, so the item list is created at index 0 before index 1
     * is added.
     */
    fun parseMissionWayPointFile(wayPoints: LinkedList<MissionWayPoint>, mDrone: Drone, missionMode: MissionWayPointMode): MissionFileBean {
        val missionFileBean = MissionFileBean()
        missionFileBean.missionMode = missionMode
        val items = packMissionItem(wayPoints, mDrone)
        items?.forEachIndexed { index, msg_mission_item_int ->

            if (index == 0) {
                missionFileBean.plannedHomePosition = parseMissMissionWayPointFileItem(msg_mission_item_int, index)
                // 重置航点
                missionFileBean.items = ArrayList()
            }else {
                missionFileBean.items?.add(parseMissMissionWayPointFileItem(msg_mission_item_int, index))
            }
        }
        return missionFileBean
    }

    /**
     * Turns file items back into messages and runs the message parser on them; that parser still
     * removes the first converted item before reading.
     */
    fun parseMissionWayPoint(bean: MissionFileBean): LinkedList<MissionWayPoint> {
        val items = ArrayList<msg_mission_item_int>()
        bean.items?.forEach {
            parseMsgMissionItemInt(it).apply {
                items.add(this)
            }
        }
        val wayPoints = parseMissionWayPoint(items, null)
        return wayPoints
    }

    /**
     * autoContinue is true only when the byte is exactly 1. x and y are divided by 1e7 back to
     * degrees (225000000 becomes 22.5), while z passes through unscaled. coordinate must already
     * hold at least three slots.
     */
    private fun parseMissMissionWayPointFileItem(item: msg_mission_item_int, index:Int): MissionFileItemBean {
        val missionFileItemBean = MissionFileItemBean()
        missionFileItemBean.apply {
            autoContinue = item.autocontinue.toInt() == 1
            param1 = item.param1
            param2 = item.param2
            param3 = item.param3
            param4 = item.param4
            command = item.command
            frame = item.frame.toInt()
            id = index
            coordinate[0] = (item.x.toDouble()/10.0.pow(7.0))
            coordinate[1] = (item.y.toDouble()/10.0.pow(7.0))
            coordinate[2] = item.z.toDouble()
        }

        return missionFileItemBean
    }

    /**
     * autocontinue, seq and the target ids are left at the message defaults. Degrees are
     * multiplied by 1e7 and truncated toward zero.
     */
    private fun parseMsgMissionItemInt(bean: MissionFileItemBean): msg_mission_item_int {
        val item = msg_mission_item_int()
        item.apply {
            param1 = bean.param1
            param2 = bean.param2
            param3 = bean.param3
            param4 = bean.param4
            command = bean.command
            frame = bean.frame.toShort()
            x = (bean.coordinate[0] * 10.0.pow(7.0)).toInt()
            y = (bean.coordinate[1] * 10.0.pow(7.0)).toInt()
            z = bean.coordinate[2].toFloat()
        }
        return item
    }

    /**
     * Builds the waypoint shell for one navigation command; the caller fills in speed and delay.
     * Altitude is z truncated to Int, so 30.7 becomes 30.
     */
    private fun parseMissionWayPoint(type:Int,item: msg_mission_item_int):MissionWayPoint {
        val missionWayPoint = MissionWayPoint()
        missionWayPoint.wayPointType = type
        val location = item.run {
            // The pair is converted from WGS-84 to GCJ-02 for map display. The result is
            // [latitude, longitude].
            MapUtils.wgs2GCJ(x.toDouble()/10.0.pow(7.0), y.toDouble()/10.0.pow(7.0))
        }
        missionWayPoint.map2D = Map2D(latitude = location[0], longitude = location[1])
        missionWayPoint.frame = item.frame.toInt()
        missionWayPoint.altitude = item.z.toInt()
        return missionWayPoint
    }

    /**
     * Only the three navigation commands are told apart; any other command, DIGICAM included, maps
     * to type 210.
     */
    private fun getMissionWayPointType(command: Int): Int {
        return when(command){
            // waypoint
            MAV_CMD.MAV_CMD_NAV_WAYPOINT ->210
            // land
            MAV_CMD.MAV_CMD_NAV_LAND ->211
            // takeoff
            MAV_CMD.MAV_CMD_NAV_TAKEOFF ->209
            else -> 210
        }
    }
}
