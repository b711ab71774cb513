/*
 * Hosts the waypoint-drawing panel. It inflates fragment_draw_point, tags the root view with the
 * class name string, and, once the activity is created, registers itself as the listener for the
 * panel's buttons, seek bars and input fields. The click, progress and editor callbacks then tell
 * the source widget apart by its view id in a when block. This lets one instance serve the close,
 * previous/next, landing, delete and hide taps, the altitude/speed/delay sliders and their text
 * fields.
 */
package com.jalrivio.pro.ui.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseFragment
import com.jalrivio.pro.data.drone.Drone

class DrawMissionFragment : BaseFragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextView.OnEditorActionListener {

    override fun setDrone(drone: Drone) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        val view = inflater.inflate(R.layout.fragment_draw_point, container, false)
        view.tag = TAG
        return view
    }

    /**
     * initView runs here rather than in onCreateView because it reads the fragment's view, which
     * exists only after onCreateView has returned it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    /**
     * Each lookup uses view!!, so this must run only while the fragment has a view. Every id must
     * also exist in fragment_draw_point, or the listener call on the missing widget throws.
     */
    private fun initView() {
        view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_close).setOnClickListener(this)

        view!!.findViewById<ImageView>(R.id.iv_pre).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_next).setOnClickListener(this)

        view!!.findViewById<TextView>(R.id.tv_setup_land).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.tv_delete_fly_point).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_hide).setOnClickListener(this)

        //seek bar
        view!!.findViewById<SeekBar>(R.id.seekbar_altitude).setOnSeekBarChangeListener(this)
        view!!.findViewById<SeekBar>(R.id.seekbar_speed).setOnSeekBarChangeListener(this)
        view!!.findViewById<SeekBar>(R.id.seekbar_delay).setOnSeekBarChangeListener(this)

        view!!.findViewById<EditText>(R.id.ed_altitude).setOnEditorActionListener(this)
        view!!.findViewById<EditText>(R.id.ed_speed).setOnEditorActionListener(this)
        view!!.findViewById<EditText>(R.id.ed_delay).setOnEditorActionListener(this)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close, R.id.ll_close -> {}
            R.id.iv_pre, R.id.iv_next -> {}
            R.id.tv_setup_land -> { }
            R.id.tv_delete_fly_point -> {}
            R.id.ll_hide -> {}
        }
    }


    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (seekBar?.id) {
            R.id.seekbar_altitude -> {}
            R.id.seekbar_speed -> {}
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Returning true marks every editor action as consumed, so the keyboard's default handling of
     * that action does not run.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (v?.id) {
            R.id.ed_altitude -> {
            }
            R.id.ed_speed -> {
            }
        }
        return true
    }


    companion object {
        private var TAG = "DrawMissionFragment"

        /**
         * Builds a new fragment on each call, with no arguments bundle.
         */
        fun INSTANCE(): DrawMissionFragment {
            return DrawMissionFragment()
        }
    }

}
