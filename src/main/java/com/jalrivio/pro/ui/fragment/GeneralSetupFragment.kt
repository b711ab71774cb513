/*
 * Settings screen where radio buttons pick one of two map options and one of two device options,
 * saving each choice in both a delegated property and AppConfig. On activity creation it wires the
 * four buttons to onClick, shows a fixed version string and checks the buttons that match the
 * stored values. Each click then writes the new value to both places, and either updates the main
 * activity's map controller or shows a tip toast.
 */
package com.jalrivio.pro.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseFragment
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.ui.MainActivity
import com.jalrivio.pro.utils.MmcPreference
import com.jalrivio.pro.utils.ToastUtils

class GeneralSetupFragment : BaseFragment(), View.OnClickListener {

    companion object {
        private var TAG = "GeneralSetupFragment"
        fun INSTANCE(): GeneralSetupFragment {
            return GeneralSetupFragment()
        }
    }

    /**
     * Delegated to MmcPreference under this key with default 0; 0 checks rb_google and any other
     * value checks rb_amap, with deviceType likewise choosing rb_t10 or rb_h12.
     */
    var mapType: Int by MmcPreference("com.jalrivio.pro.config.map.type", 0)
    var deviceType: Int by MmcPreference("com.jalrivio.pro.config.map.device_type", 0)

    /**
     * Left empty: this screen uses no drone data.
     */
    override fun setDrone(drone: Drone) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_general_setup, container, false)
        view.tag = TAG
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<RadioButton>(R.id.rb_google).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.rb_amap).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.rb_t10).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.rb_h12).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_app_current_version).text = "2.0.1.031809"
        view!!.findViewById<RadioButton>(if (mapType == 0) R.id.rb_google else R.id.rb_amap).isChecked = true
        view!!.findViewById<RadioButton>(if (deviceType == 0) R.id.rb_t10 else R.id.rb_h12).isChecked = true
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing changes.
        when (v?.id) {
            R.id.rb_google -> {
                mapType = 0
                AppConfig.mapType = 0
                (mCtx as MainActivity).mapController?.setupMapShowType(0)
            }
            R.id.rb_amap -> {
                mapType = 1
                AppConfig.mapType = 1
                (mCtx as MainActivity).mapController?.setupMapShowType(0)
            }
            R.id.rb_t10 -> {
                // Writing both the delegated property and AppConfig keeps the stored choice and
                // the in-memory config equal.
                deviceType = 0
                AppConfig.deviceType = 0
                ToastUtils.showShortToast(mCtx, getString(R.string.device_type_setup_tips))
            }
            R.id.rb_h12 -> {
                deviceType = 1
                AppConfig.deviceType = 1
                ToastUtils.showShortToast(mCtx, getString(R.string.device_type_setup_tips))
            }
        }
    }

}
