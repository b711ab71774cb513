package com.jalrivio.pro.ui

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.blankj.utilcode.util.KeyboardUtils
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseActivity
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.contact.MainContact
import com.jalrivio.pro.map.MapController
import com.jalrivio.pro.map.MapListener
import com.jalrivio.pro.ui.adapter.DrawerContentAdapter
import com.jalrivio.pro.ui.fragment.ControlSetupFragment
import com.jalrivio.pro.ui.fragment.FlySetupFragment
import com.jalrivio.pro.ui.fragment.GeneralSetupFragment
import com.jalrivio.pro.ui.listener.MissionDeleteTaskListener
import com.jalrivio.pro.ui.listener.ScanAreaListener
import com.jalrivio.pro.utils.LogUtil
import com.galbedex.android.usbserial.USBMonitor
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.serial.SerialPortControl
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection
import com.galbedex.fpvlibrary.usbserial.UsbSerialControl
import com.galbedex.fpvlibrary.video.FPVVideoClient
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), View.OnClickListener, MainContact.View, MapListener.DrawFlyPointListener,
    SeekBar.OnSeekBarChangeListener, TextView.OnEditorActionListener,
    CompoundButton.OnCheckedChangeListener,
    ScanAreaListener,
    MissionDeleteTaskListener,
    RadioGroup.OnCheckedChangeListener,
    USBMonitor.OnDeviceConnectListener, UsbSerialConnection.Delegate, FPVVideoClient.Delegate,
    SerialPortConnection.Delegate, AMapLocationListener {

    companion object

    private var mapView: MapView? = null

    private var mapController: MapController? = null

    private var mAmap: AMap? = null

    private lateinit var fragments: ArrayList<Fragment>

    private lateinit var tabNames: List<String>

    private lateinit var drawerContentAdapter: DrawerContentAdapter

    private var isDrawerOpen = false

    private lateinit var flySetupFragment: FlySetupFragment

    private lateinit var generalSetupFragment: GeneralSetupFragment

    private lateinit var controllerFragment: ControlSetupFragment

    private var mUsbSerialControl: UsbSerialControl? = null

    private var mSerialPortControl: SerialPortControl? = null

    // Shows or hides the title, bottom message, main content, dashboard and map together.
    private fun controlOtherUiShowStatus(show: Boolean) {
        fl_title.visibility = if (show) View.VISIBLE else View.GONE
        fl_bottom_msg.visibility = if (show) View.VISIBLE else View.GONE
        rl_main_content.visibility = if (show) View.VISIBLE else View.GONE
        fl_dashboard.visibility = if (show) View.VISIBLE else View.GONE
        fl_map.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun initDrawWayPointView() {
        // Consume touches on the waypoint panel so they don't reach the views below it
        findViewById<FrameLayout>(R.id.fl_draw_waypoint).setOnTouchListener(View.OnTouchListener { _, _ -> true })
        // Resets the panel fields from AppConfig before listeners are attached.
        updatePopupUiValue()
        iv_close.setOnClickListener(this)
        ll_close.setOnClickListener(this)
        tv_setup_land.setOnClickListener(this)
        tv_modify_latlong.setOnClickListener(this)
        iv_kml_import.setOnClickListener(this)
        tv_delete_fly_point.setOnClickListener(this)
        ll_hide.setOnClickListener(this)
        seekbar_altitude.setOnSeekBarChangeListener(this)
        seekbar_delay.setOnSeekBarChangeListener(this)
        seekbar_speed.setOnSeekBarChangeListener(this)
        ed_speed.setOnEditorActionListener(this)
        ed_altitude.setOnEditorActionListener(this)
        ed_delay.setOnEditorActionListener(this)
        ed_yaw.setOnEditorActionListener(this)
        ed_pitch.setOnEditorActionListener(this)
        // This checkbox has its own listener, so it never goes through the shared onCheckedChanged
        // below.
        cb_multiplicity_point.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                getMapController()?.setMultiplicityWayPointMode(isChecked)
            }
        })
        // Sets the delete button's starting state from the current marker selection.
        updateDelViewState()
    }

    private fun updateDelViewState() {
        tv_delete_fly_point?.isSelected = true
        tv_delete_fly_point?.isEnabled = false
        // Leaves the delete button disabled and selected unless the map listener has a selected
        // marker; only then is it enabled.
        mapController?.getMapListener()?.getMCurrentSelectMarker() ?: return
        tv_delete_fly_point.isSelected = false
        tv_delete_fly_point?.isEnabled = true
    }

    private fun updatePopupUiValue() {
        // New waypoints start from the current fly speed; the altitude block below does the same
        // for altitude.
        AppConfig.DRAW_WAY_POINT_FLY_SPEED = AppConfig.FLY_SPEED
        seekbar_speed?.progress = AppConfig.FLY_SPEED
        ed_speed?.setText("${AppConfig.FLY_SPEED}")
        ed_speed?.setValue(20, 0)

        AppConfig.DRAW_WAY_POINT_FLY_ALTITUDE = AppConfig.FLY_ALTITUDE
        // The max must be set before the progress, because a SeekBar clamps progress to its
        // current max.
        seekbar_altitude?.max = AppConfig.MAX_FLY_ALTITUDE
        seekbar_altitude?.progress = AppConfig.FLY_ALTITUDE
        tv_altitude?.text = "${AppConfig.MAX_FLY_ALTITUDE} m"
        ed_altitude?.setText("${AppConfig.FLY_ALTITUDE}")
        ed_altitude?.setValue(AppConfig.MAX_FLY_ALTITUDE, 0)
        ed_delay?.setValue(60, 0)
        // Shows "0" as the delay when the delay seek bar is absent.
        ed_delay?.setText(if (seekbar_delay != null) "${seekbar_delay.progress}" else "0")
    }

    private fun initMapView() {
        mapView = MapView(this)
        fl_map.addView(mapView)
        mAmap = mapView!!.map
    }

    private fun initDrawerContentMenu() {
        // Locked closed, so a swipe cannot open the drawer and it opens only from code.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        drawer_layout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {}

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerClosed(drawerView: View) {
                flySetupFragment?.hidePopupWindow()
                controllerFragment?.hideRcCustom1ChannelPopup()
                isDrawerOpen = false

                // The soft keyboard is hidden twice, through the window token of the focused view
                // and through KeyboardUtils, in case there is no focused view.
                val editText = this@MainActivity.currentFocus
                editText?.let {
                    val windowToken = editText.windowToken
                    windowToken?.let {
                        getImm()?.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                }
                KeyboardUtils.hideSoftInput(this@MainActivity)
                // Reapplies immersive full-screen flags, since the keyboard or drawer may have
                // brought the system bars back.
                this@MainActivity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
            }

            override fun onDrawerOpened(drawerView: View) {
                isDrawerOpen = true
            }
        })

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                AppConfig.FRAGMENT_INDEX = position

                flySetupFragment?.hidePopupWindow()

                if (fragments?.get(position) is GeneralSetupFragment) {
                    // The general page is given the current drone every time it is selected, not
                    // just once.
                    generalSetupFragment?.setDrone(mDrone)
                }

                if (fragments?.get(position) is ControlSetupFragment) {
                    // The control mode is read only the first time this page is shown; clearing
                    // the flag stops later visits from reading it again.
                    val isFirstReadControlMode = controllerFragment?.isFirstReadControlMode() ?: null
                    if (isFirstReadControlMode!!) {
                        controllerFragment?.getCurrentRcControlMode()
                        controllerFragment?.setFirstReadControlMode(false)
                    }
                }
            }
        })
        // Tab order follows the order fragments are added below, and titles from tab_names are
        // paired with them by index.
        fragments = ArrayList()
        tabNames = resources?.getStringArray(R.array.tab_names)!!.toMutableList()

        flySetupFragment = FlySetupFragment.INSTANCE()
        fragments.add(flySetupFragment)

        controllerFragment = ControlSetupFragment.INSTANCE()
        fragments.add(controllerFragment)

        generalSetupFragment = GeneralSetupFragment.INSTANCE()
        fragments.add(generalSetupFragment)

        drawerContentAdapter = DrawerContentAdapter(supportFragmentManager, fragments, tabNames)
        // A limit of 3 keeps all three pages alive, so their state is not destroyed when swiping
        // between tabs.
        viewpager.offscreenPageLimit = 3
        viewpager.adapter = drawerContentAdapter
        tb_layout.setupWithViewPager(viewpager)
    }

    // Shared handler for checkboxes that register this activity; it dispatches on the view id.
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.cb_photo -> {
                takePhotoMission(isChecked)
            }
            R.id.cb_exposure -> {
                if (isChecked) {
                    // The command goes to both the USB and the serial-port control; whichever is
                    // null is skipped.
                    mUsbSerialControl?.setExposureTime(-1, true)
                    mSerialPortControl?.setExposureTime(-1, true)
                    LogUtil.d("MainActivity", "\u8bbe\u7f6e\u81ea\u52a8\u66dd\u5149...")
                } else {
                    mUsbSerialControl?.setExposureTime(-1, false)
                    mSerialPortControl?.setExposureTime(-1, false)
                    LogUtil.d("MainActivity", "\u53d6\u6d88\u81ea\u52a8\u66dd\u5149...")
                }
            }
        }
    }

}
