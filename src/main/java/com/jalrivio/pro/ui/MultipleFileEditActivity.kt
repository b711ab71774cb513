/*
 * Shows a list of imported mission files next to a map, lets the user check, delete or reverse
 * each file's way points, and hands the combined route back as the activity result. The points
 * parsed for each checked row are kept in mTotalMissionPointsMap, keyed by row position. mapToList
 * joins them in the map's insertion order, caches the result in missions, and the map is redrawn
 * from it. The adapter callbacks (load, delete, reserve) change that map and then redraw. On
 * confirm, optional speed and altitude values override the points, and the list, the mode and any
 * serializable scan-area parameter are returned.
 */
package com.jalrivio.pro.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.amap.api.maps.MapView
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseActivity
import com.jalrivio.pro.bean.MissionFile
import com.jalrivio.pro.bean.ScanAreaParam
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.config.MissionWayPointMode
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.data.drone.mission.file.MissionFileParser
import com.jalrivio.pro.data.drone.mission.file.MissionFileParserFactory
import com.jalrivio.pro.map.AMapImpl
import com.jalrivio.pro.map.MapController
import com.jalrivio.pro.map.MapListener
import com.jalrivio.pro.ui.adapter.MultipleFileImportEditListAdapter
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.RxJavaTransformer
import com.jalrivio.pro.utils.ToastUtils

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_multiple_file_edit.*

import java.io.Serializable
import java.util.LinkedList

/**
 * @ Description :  点击导入文件 的文件展示页面
 */
class MultipleFileEditActivity : BaseActivity(), MapListener.DrawFlyPointListener, MultipleFileImportEditListAdapter.OnMissionItemEventListener, View.OnClickListener {

    private var files: ArrayList<MissionFile>? = null
    private lateinit var mAmapView: MapView
    private var mapController: MapController? = null
    /**
     * Row position to the points parsed from that row's file. Insertion order decides the order of
     * the joined route, and load removes a key before re-adding it, so a row checked again moves
     * to the end.
     */
    private val mTotalMissionPointsMap: LinkedHashMap<Int, LinkedList<MissionWayPoint>> by lazy { LinkedHashMap<Int, LinkedList<MissionWayPoint>>() }
    private val mMissionFilePointsMap: LinkedHashMap<Int, LinkedList<MissionWayPoint>> by lazy { LinkedHashMap<Int, LinkedList<MissionWayPoint>>() }

    private var adapter: MultipleFileImportEditListAdapter? = null
    /**
     * The last list built by mapToList, which confirm reads. It stays null until the first
     * mapToList call, so confirming before anything is loaded sets no result.
     */
    private var missions: LinkedList<MissionWayPoint>? = null
    /**
     * 0 means way-point mode and 1 means scan-area mode. It is set by the radio group and by
     * parsing, and returned under KEY_MODE.
     */
    private var modeType = 0
    private var fileType = ".mission"

    /**
     * Scan-area parameters read from a row's param file. It is returned only when it is
     * Serializable, and initMissionTask clears it.
     */
    private var param: Any? = null

    companion object {
        const val TAG = "MultipleFileEditActivity"
        const val KEY_FILES = "files"
        const val FILE_TYPE = "file_type"
        const val KEY_POINTS = "points"
        const val KEY_MODE = "mode"
        const val KEY_PARAM = "KEY_PARAM"
    }

    /**
     * initView must run before the MapController is built, because it creates mAmapView, which the
     * controller needs. onMapCreate is called only after the controller exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isHide = false
        setContentView(R.layout.activity_multiple_file_edit)
        initView()
        initData()
        mapController = MapController(mAmapView, this)
        if (AppConfig.isLocationHome()) {
            mapController?.mapListener?.moveToHomePosition(AMapImpl.defaultMap2D, true)
        }
        mapController?.onMapCreate(savedInstanceState)
    }

    /**
     * The file list arrives as a serializable extra and is cast without a check. If the extra is
     * missing, no adapter is set and the list stays empty.
     */
    private fun initData() {
        val drawable = intent.getSerializableExtra(KEY_FILES)
        if (drawable != null) {
            files = drawable as ArrayList<MissionFile>
            rv_files.layoutManager = LinearLayoutManager(this)
            if (files != null) {
                adapter = MultipleFileImportEditListAdapter(files!!, this)
                adapter!!.listener = this
                rv_files.adapter = adapter
            }
        }
    }

    /**
     * For the ".mission" type, ll_et_content and the mode group are hidden, so that file type
     * never uses the radio-group mode switch.
     */
    private fun initView() {
        fileType = intent.getStringExtra(FILE_TYPE)

        if (".mission" == fileType) {//mission
            ll_et_content.visibility = View.GONE
            rg_multiple_mode.visibility = View.GONE
        }
        mAmapView = MapView(this)
        ed_altitude.setValue(AppConfig.MAX_FLY_ALTITUDE, 0)
        fl_map.addView(mAmapView)

        tv_confirm.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        // Checking area gives modeType 1 and the controller MODE_SCAN_POINT. Checking point gives
        // 0 and MODE_WAY_POINT. The current points are then redrawn under the new mode.
        rg_multiple_mode.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_multiple_area -> {
                    modeType = 1
                }

                R.id.rb_multiple_point -> {
                    modeType = 0
                }
            }
            when {
                mapController != null -> mapController?.scanAreaMode(if (modeType == 1) MissionWayPointMode.MODE_SCAN_POINT else MissionWayPointMode.MODE_WAY_POINT)
                else -> {
                }
            }

            if (mapController != null) {
                mapController?.addWayPointListOnMap(mapToList())
            }
        }

    }

    /**
     * A blank field leaves that value untouched. For example, speed "5" with a blank altitude sets
     * each point's speed to 5 and keeps each altitude. The points are changed in place, so the
     * lists in mTotalMissionPointsMap change as well. An empty route finishes with no result set.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_confirm -> {
                val speed = ed_speed.text.toString().trim()
                val altitude = ed_altitude.text.toString().trim()

                val alt = if (altitude.isNotEmpty()) altitude.toInt() else 0
                val speedValue = if (speed.isNotEmpty()) speed.toInt() else 0

                missions?.let {
                    if (missions!!.size > 0) {
                        missions?.forEach { missionWayPoint ->
                            if (altitude.isNotEmpty()) {
                                missionWayPoint.altitude = alt
                            }
                            if (speed.isNotEmpty()) {
                                missionWayPoint.speed = speedValue
                            }
                        }

                        val intent = Intent(this, MainActivity::class.java)
                        // The LinkedList is copied into an ArrayList before being put in the
                        // extra.
                        intent.putExtra(KEY_POINTS, ArrayList(it))
                        intent.putExtra(KEY_MODE, modeType)
                        if (param != null) {
                            if (param is Serializable) intent.putExtra(KEY_PARAM, param as Serializable)
                        }
                        setResult(Activity.RESULT_OK, intent)
                    }
                }
                finish()
            }
            R.id.tv_cancel -> {
                finish()
            }
        }
    }

    /**
     * Keys are row positions, so they must follow the adapter's rows. For example, with keys {0,
     * 2, 3}, deleting row 2 drops key 2 and renames key 3 to 2, giving {0, 2}. Deleting row 1
     * drops nothing and gives {0, 1, 2}.
     */
    override fun delete(position: Int) {
        files?.removeAt(position)
        mTotalMissionPointsMap.remove(position)
        // Rows below the deleted one move up one place, and so do their keys, in the same order.
        val moved = mTotalMissionPointsMap.entries.map { (if (it.key > position) it.key - 1 else it.key) to it.value }
        mTotalMissionPointsMap.clear()
        moved.forEach { mTotalMissionPointsMap[it.first] = it.second }
        if (files != null && adapter != null) {
            adapter?.setData(files!!)
        }
        if (mapController != null) {
            mapController?.addWayPointListOnMap(mapToList())
        }
    }

    /**
     * The row's old points are removed first, so checking a row parses its file again. In area
     * mode every other selection is cleared first, so a scan area stands alone. For ".mission"
     * files, modeType is reset to 0 before parsing, and parseMissionFile sets it back to 1 for a
     * scan file.
     */
    @Synchronized
    override fun load(isChecked: Boolean, position: Int) {//select
        mTotalMissionPointsMap.remove(position)
        if (isChecked) {
            val bean = files?.get(position)
            if (bean != null) {
                if (modeType == 1) {
                    initMissionTask(position)
                }
                when (fileType) {
                    ".mission" -> {
                        modeType = 0
                        parseMissionFile(bean, position)
                    }
                    else -> {
                        parseKmlFile(bean, position)
                    }
                }
            }
        } else {
            if (mTotalMissionPointsMap.size <= 0) {
                mapController?.removeWayPointTask()
                // confirm then returns no points
                mapToList()
            } else {
                mapController?.addWayPointListOnMap(mapToList())
            }
        }
    }

    /**
     * Clears every loaded point, the map's task and param, and resets the adapter's selection, so
     * a scan-area file can be loaded without other rows.
     */
    private fun initMissionTask(position: Int) {
        mTotalMissionPointsMap.clear()
        //重置为不选中 扫描区域
        adapter?.setAllSelect(false, position)
        mapController?.removeWayPointTask()
        param = null
    }

    /**
     * Parses on the calling thread. A null result leaves the row without points. A scan-mode file
     * first clears the other rows, then its points are stored and drawn. Its parameter file is
     * parsed into ScanAreaParam, which draws the area and becomes param.
     */
    private fun parseMissionFile(bean: MissionFile, position: Int) {
        if (bean.file != null) {
            val parse: MissionFileParser = MissionFileParserFactory.instance.createMissionImportParser()
            val points: LinkedList<MissionWayPoint>? = parse.parseFile(bean.file!!)
            if (points != null) {
                if (parse.parseFileMode() == MissionWayPointMode.MODE_SCAN_POINT) {
                    initMissionTask(position)
                }
                mTotalMissionPointsMap[position] = points
                mapController?.scanAreaMode(parse.parseFileMode())
                mapController?.addWayPointListOnMap(mapToList())
                if (MissionWayPointMode.MODE_SCAN_POINT == parse.parseFileMode()) {
                    this.modeType = 1
                    mapController?.scanAreaMode(MissionWayPointMode.MODE_SCAN_POINT)
                    val paramFile = files?.get(position)?.paramFile
                    val parseParamFile = parse.parseParamFile(paramFile, ScanAreaParam::class.java)
                    if (parseParamFile != null) {
                        mapController?.completeDrawArea(parseParamFile)
                        this.param = parseParamFile
                    }
                }
            }
        }
    }
    /**
     * Observable.just takes a value that has already been computed, so parseFile runs here on the
     * calling thread, and only the consumer is moved by applySchedulers. If the parser or its
     * result is null, just rejects the null item and the catch shows the toast. Unlike the mission
     * path, scan mode here does not clear the other rows or draw the area; it only stores param,
     * which may be null.
     */
    private fun parseKmlFile(bean: MissionFile, position: Int) {
        try {
            if (bean.file == null) return
            val parse: MissionFileParser? = MissionFileParserFactory.instance.createMissionParser(bean.file!!.name)
            val observable: Observable<LinkedList<MissionWayPoint>> = Observable.just(parse?.parseFile(bean.file!!))
            observable.compose(RxJavaTransformer.applySchedulers())
                    .subscribe(object : Consumer<LinkedList<MissionWayPoint>> {
                        override fun accept(missions: LinkedList<MissionWayPoint>?) {
                            if (missions != null && missions.size > 0) {
                                LogUtil.d(TAG, "missions0:$missions")
                                mTotalMissionPointsMap.put(position, missions)
                                val maps: LinkedList<MissionWayPoint> = mapToList()
                                LogUtil.d(TAG, "missions1:$maps")
                                mapController?.addWayPointListOnMap(maps)
                                if (parse != null && parse.parseFileMode() == MissionWayPointMode.MODE_SCAN_POINT) {
                                    val paramFile = files?.get(position)?.paramFile
                                    val parseParamFile = parse.parseParamFile(paramFile, ScanAreaParam::class.java)

                                    param = parseParamFile
                                }
                            }

                        }
                    })
        } catch (ex: Exception) {
            ex.printStackTrace()
            ToastUtils.showShortToast(this, "file parse error!!")
        }
    }

    /**
     * Joins the lists in key insertion order. For example, key 2 → [a, b] added before key 0 → [c]
     * gives [a, b, c]. The same MissionWayPoint objects are reused, not copied.
     */
    private fun mapToList(): LinkedList<MissionWayPoint> {
        val mapWayPoint = LinkedList<MissionWayPoint>()
        val iterator = mTotalMissionPointsMap.entries.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            mapWayPoint.addAll(next.value)
        }
        missions = mapWayPoint
        return mapWayPoint
    }

    /**
     * Reverses one row's points, for example [p1, p2, p3] becomes [p3, p2, p1]. Writing to an
     * existing key keeps that row's place in the joined route. A row with no loaded points is
     * ignored.
     */
    override fun reserve(isChecked: Boolean, position: Int) {
        val linkedList = mTotalMissionPointsMap[position]

        if (linkedList != null) {
            val reValue = LinkedList<MissionWayPoint>()
            for (i in (linkedList.size - 1) downTo (0))
                reValue.add(linkedList[i])
            mTotalMissionPointsMap[position] = reValue
            mapController?.addWayPointListOnMap(mapToList())
        }

    }

    /**
     * The map view's lifecycle follows the activity through onMapDestroy here and the resume,
     * pause and start overrides below.
     */
    override fun onDestroy() {
        super.onDestroy()
        mapController?.onMapDestroy()
        mMissionFilePointsMap?.clear()
        mTotalMissionPointsMap?.clear()
    }

    override fun onResume() {
        super.onResume()
        mapController?.onMapResume()
    }

    override fun onPause() {
        super.onPause()
        mapController?.onMapPause()
    }

    override fun onStart() {
        super.onStart()
        mapController?.onMapStart()

    }

    /**
     * These map callbacks have empty bodies, so drawing events from the map change nothing on this
     * page.
     */
    override fun airLineDrawCompleteRemind() {

    }

    override fun onMapClick() {

    }

    override fun updateWayPointCoord(missionWayPoint: MissionWayPoint, position: Int) {
    }

    override fun updateTotalFlyDistance(totalDistanceM: Float, totalTimeS: Float) {
    }

    override fun showDrawWayPoint() {
    }

    override fun showDrawScanArea() {
    }
}
