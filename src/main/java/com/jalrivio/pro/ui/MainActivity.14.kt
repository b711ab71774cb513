package com.jalrivio.pro.ui

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.amap.api.location.AMapLocationListener
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseActivity
import com.jalrivio.pro.config.MissionWayPointMode
import com.jalrivio.pro.contact.MainContact
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.impl.BreakpointFlyImpl
import com.jalrivio.pro.map.MapController
import com.jalrivio.pro.map.MapListener
import com.jalrivio.pro.ui.fragment.ControlSetupFragment
import com.jalrivio.pro.ui.fragment.DebugDroneParameterFragment
import com.jalrivio.pro.ui.fragment.FlySetupFragment
import com.jalrivio.pro.ui.listener.MissionDeleteTaskListener
import com.jalrivio.pro.ui.listener.ScanAreaListener
import com.jalrivio.pro.ui.widget.TaskPopupWindow
import com.jalrivio.pro.utils.DateFormatUtil
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.MapUtils
import com.jalrivio.pro.utils.ToastUtils
import com.galbedex.android.usbserial.USBMonitor
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection
import com.galbedex.fpvlibrary.video.FPVVideoClient
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() , View.OnClickListener , MainContact.View , MapListener.DrawFlyPointListener , SeekBar.OnSeekBarChangeListener,
    TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener,
    ScanAreaListener, MissionDeleteTaskListener, RadioGroup.OnCheckedChangeListener,
    USBMonitor.OnDeviceConnectListener,
    UsbSerialConnection.Delegate,
    FPVVideoClient.Delegate,
    SerialPortConnection.Delegate, AMapLocationListener {


    // 飞行距离，时间
    private var mFlyTotalDistance = 0f
    private var mFlySpeed = 0 // 速度
    private var mTime = 0f // 时间

    // Reading this lateinit property before it is assigned throws
    // UninitializedPropertyAccessException.
    private lateinit var flySetupFragment : FlySetupFragment // 飞行参数设置窗口
    private lateinit var  controllerFragment : ControlSetupFragment
    private var debugDroneParameterFragment : DebugDroneParameterFragment? = null // 飞行调试界面

    private var flyPointInfoPopup: TaskPopupWindow?= null
    private var mapController : MapController ?= null
    private var missionWayPoint : MissionWayPoint? = null // 航点
    // Holds the index last reported by updateWayPointCoord and is shown as given, not offset.
    private var index = 0 // 当前航点索引


    private var mBreakpointFlyImpl: BreakpointFlyImpl?= null // 保存断点信息



    override fun updateWayPointCoord(missionWayPoint : MissionWayPoint , index : Int) {
        // 航点发生了改变
        LogUtil.d("MainActivity", missionWayPoint.toString())
        LogUtil.d("MainActivity", "$index=$index")
        this.missionWayPoint = missionWayPoint
        // Stored before updateDelViewState runs, which is called below.
        this.index = index
        tv_current_way_point.text = index.toString()
        updateDelViewState() //更新DelView的状态
        tv_latitude.setText(missionWayPoint.map2D?.latitude.toString())
        tv_longitude.setText(missionWayPoint.map2D?.longitude.toString())

        seekbar_speed.progress = missionWayPoint.speed
        ed_speed.setText(missionWayPoint.speed.toString())

        seekbar_altitude.progress = missionWayPoint.altitude // 相对于家高度
        ed_altitude.setText(missionWayPoint.altitude.toString())

        seekbar_delay.progress = missionWayPoint.delay
        ed_delay?.setText(missionWayPoint.delay.toString())


        // 是否开启拍照
        takePhotoMission(missionWayPoint.isTakePhoto)
        cb_take_photo.isChecked = missionWayPoint.isTakePhoto
        ed_pitch.setText(missionWayPoint.pitch.toString())
        ed_yaw.setText(missionWayPoint.yaw.toString())
    }

    override fun updateTotalFlyDistance(distance: Float, time: Float) {
        mFlyTotalDistance = distance
        mTime  = time

        // 自动飞行航程和时间
        tv_fly_way_total_length?.text = MapUtils.distanceUnitConverter(distance)
        // With no fly speed the plan time is forced to "0 s" and the method returns early, so the
        // visibility below is left as it was.
        if (mFlySpeed <= 0) { // 飞行速度为0
            // 自动任务飞行时间
            tv_plan_fly_time?.text = 0.toString() + " s"
            return
        }
        // INVISIBLE keeps the view's space in the layout, so hiding the time does not shift
        // neighbouring views.
        tv_plan_fly_time?.visibility = if (mTime > 0 || mFlySpeed <= 0) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        // The time is passed on as a whole number, so any fraction is dropped before formatting.
        tv_plan_fly_time?.text = DateFormatUtil.convert_between(time.toLong())
    }

    override fun onMapClick() {
        LogUtil.d("MainActivity", "onMapClick")
        switchToMapUI()
    }

    override fun airLineDrawCompleteRemind() {
        ToastUtils.showShortToast(this, resources.getString(R.string.air_line_draw_complete))
    }

    override fun showRemindMsgPopup(drone : Drone) {
        // Both the warn type and the message must be present; a null on either throws.
        val type = drone.mDroneWarnText?.mWarnMessageType!!
        val str = drone.mDroneWarnText?.mWarnMessage!!
        showRemindMsgPopup(type, str)
    }

    override fun updateUploadWayPointStartRelatedUi(drone : Drone) {
        // Progress is fed the zero-based wayPointIndex, so the maximum is count - 1. For example,
        // 10 way points give a max of 9, and index 9 fills the bar. Throws if the way point
        // manager is null.
        plp_progress.setMaxProgressValue(drone.missionWayPointManager?.mTotalWayPointCount!! - 1f)
        LogUtil.d("MainActivity", "航点上传开始...maxCount=${drone.missionWayPointManager?.mTotalWayPointCount!!}")
    }

    override fun updateUploadWayPointProgressView(drone: Drone) {
        plp_progress.setParameterLoadProgress(drone.missionWayPointManager?.wayPointIndex)
        LogUtil.d("MainActivity", "航点上传进度...currentProgress=${drone.missionWayPointManager?.wayPointIndex!!}")
    }

    override fun updateUploadWayPointCompleteRelatedUi(drone: Drone) {
        plp_progress.setParameterLoadProgress(drone.missionWayPointManager?.wayPointIndex)
        plp_progress.setLoadCompleteProgress()

        // 上传航点至UAV成功, 存储迈航信息实例化下次自动断点续飞做准备
        mBreakpointFlyImpl?.recordSPMissionTask(getMDrone()!!.missionWayPointManager!!.upLoadMissionList)

        showRemindMsgPopup(
            0,
            resources.getString(R.string.upload_way_point_success) + "-> ${drone.missionWayPointManager?.wayPointIndex!!}"
        )
    }

    override fun updateDownWayPointStartRelatedUi(drone : Drone) {
        // Same zero-based maximum as the upload case, for example 10 points give 9.
        plp_progress.setMaxProgressValue(drone.missionWayPointManager?.mTotalWayPointCount!! - 1f)
        LogUtil.d("MainActivity", "航点下载开始...maxCount=${drone.missionWayPointManager?.mTotalWayPointCount!!}")
    }

    override fun updateDownWayPointProgressView(drone: Drone) {
        plp_progress.setParameterLoadProgress(drone.missionWayPointManager?.wayPointIndex)
        LogUtil.d("MainActivity", "航点下载进度...currentProgress=${drone.missionWayPointManager?.wayPointIndex!!}")
    }

    override fun updateDownWayPointCompleteRelatedUi(drone: Drone) {
        plp_progress.setParameterLoadProgress(drone.missionWayPointManager?.wayPointIndex)
        plp_progress.setLoadCompleteProgress()

        LogUtil.d("MainActivity", "missionWayPoints: ${getMDrone()?.missionWayPointManager?.missionWayPoints}")

        // 在地图上显示下载的航点
        getMDrone()?.missionWayPointManager?.missionWayPoints?.let {

            mapController?.scanAreaMode(MissionWayPointMode.MODE_WAY_POINT)


            mapController?.addWayPointListOnMap(it)
        }

        // 从UAV下载航点成功, 存储航点信息为下次自动断点续飞做准备
        mBreakpointFlyImpl?.recordSPMissionTask(getMDrone()!!.missionWayPointManager!!.missionWayPoints)
        flyPointInfoPopup?.dismiss()
        showRemindMsgPopup(
            0,
            resources.getString(R.string.down_way_point_success) + "-> ${drone.missionWayPointManager?.wayPointIndex!!}"
        )
    }

    override fun updateSetupFlyParameterRelatedUi(drone: Drone) {
        if (null != flySetupFragment) {
            // Unknown parameter ids give an empty label, so the result text then starts with ", ".
            flySetupFragment.showSetupFlyParameterResult("${getParameterDescFromId(drone.mDroneFlyParameter.mSetupParameter?.name) ?: ""}" + ", "
                    + resources.getString(R.string.fly_setup_success))
        }


        if (null != debugDroneParameterFragment) {
            debugDroneParameterFragment!!.showSetupFlyParameterResult(drone.mDroneFlyParameter.mSetupParameter)
        }
    }

    private fun getParameterDescFromId(paramId: String?): String? {

        // Only these four parameter ids have a readable label; any other id, or null, falls
        // through to null.
        when(paramId){
            //垂向高度距离
            "GF_MAX_VER_DIST"-> return getString(R.string.geo_height_hint)
            //地理围栏半径距离
            "GF_MAX_HOR_DIST"-> return getString(R.string.geo_radius_hint)
            //地理围栏触发动作
            "GF_ACTION"-> return getString(R.string.geo_trigger_mode_hint)
            //安全飞行高度
            "VT_SAFE_ALT"-> return getString(R.string.safe_alt_hint)
        }
        return null
    }

    override fun updateControlFragmentAASCalibration(drone: Drone) {
        controllerFragment?.showAASCalibrationRemind(drone)
    }

    /**
     * 将避障雷达值显示在对应TV
     */
    private fun showRadarInfo(tv : TextView, distance : Float) {

        val distanceShow = getMDrone()?.mRadarMeasureDistance?.getDistance(distance)

        tv.text = distanceShow
        tv.setTextColor(getRadarInfoTextViewColor(distance)) // 设置颜色
        LogUtil.d("MainActivity", "distance:$distance")
        // This log line also dereferences avoidDistance with !!, so it throws when radar data is
        // missing.
        LogUtil.d("MainActivity", "avoidDistance1:${getMDrone()?.mRadarMeasureDistance?.avoidDistance!!}")
    }

    private fun getRadarInfoTextViewColor(value: Float): Int {

        // Only a value strictly above avoidDistance is white. Equal or smaller is red, so with
        // avoidDistance 5 a reading of 5 shows red. Throws if there is no drone or no radar data.
        if (value > getMDrone()?.mRadarMeasureDistance?.avoidDistance!!) {
            // 白色
            return ContextCompat.getColor(this , R.color.white)
        } else {
            // 红色
            return ContextCompat.getColor(this , R.color.read)
        }
    }
}
