/*
 * Turns a frame-type code into a display name and chooses a frame icon from the drone's own type
 * and frame codes. Names are resolved once from the Context when the object is built, while the
 * icon is recomputed from the Drone on every call.
 */
package com.jalrivio.pro.data.drone

import android.content.Context
import com.jalrivio.pro.R

/**
 * type of drone frame
 */
class DroneType (context: Context, drone: Drone){

    /**
     * HashMap to store the drone model
     */
    private val mDroneType = HashMap<Int, String>()

    private var mContext: Context? = null

    private var mDrone: Drone = drone

    private fun initDroneTypeMap(context: Context){
        // 2: quadrotor, 13: hexarotor, 14: octorotor
        mDroneType[2]= context.getString(R.string.quadrotor)
        mDroneType[13] = context.getString(R.string.hexarotor)
        mDroneType[14] = context.getString(R.string.octorotor)
    }

    /**
     * model acquisition
     *
     */
    fun getDroneType(key: Int): String {
        // Codes other than 2, 13 and 14 fall back to the placeholder; key 6, for example, returns
        // "- -".
        return mDroneType[key] ?: "- -"
    }


    /**
     * icon display; frame 0 is the plus layout
     *
     */
    fun getDroneTypeIcon(): Int {
        val type: Int? = mDrone.droneType
        val planType: Int? = mDrone.frame
        return when {
            // A null or non-zero frame selects the X icon, and a null type reaches the launcher
            // icon.
            type == 2 -> if (planType == 0) R.drawable.quadrotor_plus else R.drawable.quadrotor_x
            type == 13 -> if (planType == 0) R.drawable.hexrcopter_plus else R.drawable.hexrcopter_x
            type == 14 -> if (planType == 0) R.drawable.octo_rotor_plus else R.drawable.octo_rotor_x
            else -> R.drawable.ic_launcher
        }
    }

    init {
        initDroneTypeMap(context)
    }
}
