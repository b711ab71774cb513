/*
 * Shows a mission's waypoints as a RecyclerView list, one TextView row per waypoint.
 * onCreateViewHolder inflates item_fly_point, and the holder keeps a reference to the row's
 * tv_info view. onBindViewHolder reads the MissionWayPoint at that position and writes a single
 * multi-line summary into that view. setData swaps the backing list and redraws every row.
 */
package com.jalrivio.pro.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalrivio.pro.R
import com.jalrivio.pro.data.drone.mission.MissionWayPoint

/**
 * 航点信息列表的Adapter
 */
class WayPointInfoAdapter(var datas: List<MissionWayPoint>, var context: Context?) : RecyclerView.Adapter<WayPointInfoAdapter.WayPointInfoViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WayPointInfoViewHolder {
        val inflater = LayoutInflater.from(context)
        return WayPointInfoViewHolder(inflater.inflate(R.layout.item_fly_point, parent, false))
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: WayPointInfoViewHolder, position: Int) {
        // Row text starts with the 1-based position, then a label; a photo waypoint shows
        // MP_TAKE_PHOTO whatever its type code. For example, index 0 with type 209 and no photo
        // reads "1 | MP_TAKE_OFF |", and a null map2D prints null for E and N.
        val flyPointInfo = datas[position]
        val wayPointType = flyPointInfo.wayPointType
        val speed = flyPointInfo.speed

        val altitude = flyPointInfo.altitude

        val delay = flyPointInfo.delay

        val yaw = flyPointInfo.yaw

        val pitch = flyPointInfo.pitch
        val map2D = flyPointInfo.map2D
        val wayPointString = if (flyPointInfo.isTakePhoto) {
            "MP_TAKE_PHOTO"
        } else {
            getWayPointType(wayPointType)
        }
        holder.tvInfo?.text = "${position+1} | $wayPointString | \n" +
                "| E: ${map2D?.longitude}, N: ${map2D?.latitude} | \n" +
                "|H: ${altitude} m | V: $speed m/s | YAW: $yaw° | PITCH: $pitch°| " +
                "T: $delay s|"


    }

    /**
     * Replaces the list reference and redraws all rows, with no per-item change events.
     */
    fun setData(ds: List<MissionWayPoint>) {
        datas = ds
        notifyDataSetChanged()
    }

    // 航点类型码: 208 = home, 209 = take-off, 211 = landing
    private fun getWayPointType(type: Int): String {
        // Any code not matched below keeps this label.
        var str = "MP_WAY_POINT"
        when (type) {
            208 -> str = "MP_HOME"
            209 -> str = "MP_TAKE_OFF"
            211 -> str = "MP_LAND"
        }
        return str
    }


    /**
     * Looks up tv_info once per inflated row, so later binds reuse it.
     */
    inner class WayPointInfoViewHolder : RecyclerView.ViewHolder {
        var tvInfo: TextView? = null

        constructor(itemView: View) : super(itemView) {
            tvInfo = itemView.findViewById(R.id.tv_info)
        }
    }
}
