/*
 * Fragment that inflates the status layout, tags its root view and stores the drone passed to it
 * in the base class's mDrone.
 */
package com.jalrivio.pro.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseFragment
import com.jalrivio.pro.data.drone.Drone

class StatusShowFragment : BaseFragment() {


    companion object {
        private var TAG = "StatusShowFragment"
        fun INSTANCE(): StatusShowFragment {
            return StatusShowFragment()
        }
    }

    override fun setDrone(drone: Drone) {
        super.mDrone = drone
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_status_show, container, false)
        view.tag = TAG
        // Set once the view is inflated; the flag is inherited from BaseFragment.
        isCreate = true
        return view
    }

}
