/*
 * Lets the user pick routes from imported KML and JSON files and returns them as one waypoint
 * list. initData reads the KmlJsonBean extra, parses the first KML file into the missions node
 * list, then parses each JSON file and appends it as a child of a KML node, and the list backs a
 * tree adapter in the RecyclerView. The KML step must run first, because the JSON step does
 * nothing while missions is null. On confirm, checked nodes become waypoints, each gets the typed
 * speed, and the list is returned with RESULT_OK, while map lifecycle calls are passed on to
 * MapController.
 */
package com.jalrivio.pro.power

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.maps.MapView
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseActivity
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.data.drone.mission.file.MissionFileParserFactory
import com.jalrivio.pro.map.MapController
import com.jalrivio.pro.map.MapListener
import com.jalrivio.pro.power.bean.KmlJsonBean
import com.jalrivio.pro.power.treelist.Node
import com.jalrivio.pro.ui.MainActivity
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.ToastUtils
import java.io.File

class KmlImportEditActivity : BaseActivity(), MapListener.DrawFlyPointListener, View.OnClickListener {
    companion object {
        const val TAG = "KmlImportEditActivity"
        const val KEY_FILES = "files"
    }

    private var fl_map: LinearLayout? = null
    private var tv_confirm: TextView? = null
    private var tv_cancel: TextView? = null
    private var rv_files: RecyclerView? = null

    private var mAmapView: MapView? = null

    private var mapController: MapController? = null

    private var files: KmlJsonBean? = null
    /**
     * Built only by loadJsonData when missions exists and stays null otherwise, so the click
     * listener set in initData and convertNode2ArrayPoint then do nothing.
     */
    private var adapter: com.jalrivio.pro.power.KmlTreeRecyclerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kml_import_edit)

        fl_map = findViewById(R.id.fl_map)
        tv_confirm = findViewById(R.id.tv_confirm)
        tv_cancel = findViewById(R.id.tv_cancel)
        rv_files = findViewById(R.id.rv_files)

        initView()
        initData()

        // Created after initView, because the MapView passed in is made there and would be null
        // before it.
        mapController = MapController(mAmapView, this)
        mapController?.onMapCreate(savedInstanceState)
        mAmapView?.map?.uiSettings?.isZoomControlsEnabled = true
    }

    private fun initView() {
        mAmapView = MapView(this)
        fl_map!!.addView(mAmapView)
        tv_confirm!!.setOnClickListener(this)
        tv_cancel!!.setOnClickListener(this)
    }

    /**
     * Tree nodes shown in the list: KML nodes first, then JSON route nodes appended after them;
     * null when no KML was parsed.
     */
    private var missions: ArrayList<Node<Int, ListMissionWayPoint>>? = null
    private fun initData() {
        files = intent.getSerializableExtra(KEY_FILES) as KmlJsonBean
        LogUtil.d(TAG, "\${datas.toString()}")
        rv_files!!.layoutManager = LinearLayoutManager(this)

        // 加载kml文件
        loadKmlData()

        // 加载Json文件
        loadJsonData()


        adapter?.setOnTreeNodeClickListener{
            node, position ->
            LogUtil.d(TAG, "position:$position, node:$node")
        }


    }

    /**
     * 将选中的Node 转化成List<MissionWayPoint>
     */
    private fun convertNode2ArrayPoint(): ArrayList<MissionWayPoint> {
        // Checked nodes are kept in allNodes order, so waypoints come out in tree order.
        // No tree (no KML loaded) means nothing is selected.
        val allNodes = adapter?.allNodes ?: return arrayListOf()
        val selectedNodes = arrayListOf<Node<Int, *>>()
        for (i in 0 until allNodes.size) {
            if (allNodes[i].isChecked) {
                selectedNodes.add(allNodes[i])
            }
        }
        val mis = arrayListOf<MissionWayPoint>()

        // Nodes without a bean are skipped, and altitude is truncated by toInt (35.8 becomes 35).
        // Child waypoints are added as the same objects, so the speed set in onClick also changes
        // those held in the tree.
        selectedNodes.filter { it.bean != null }.forEach {
            val datas = it.bean as ListMissionWayPoint
            // 没有子航点时，使用节点自身的位置作为航点
            if (datas.qGeoCoordinates.size == 0) {
                val p = MissionWayPoint()
                p.altitude = datas.altitude.toInt()
                p.map2D = datas.map2D
                mis.add(p)
            } else {
                mis.addAll(datas.qGeoCoordinates)
            }
        }

        LogUtil.d(TAG, "All Nodes :${selectedNodes.toString()}")
        LogUtil.d(TAG, "All Nodes Converted :${mis.toString()}")
        return mis
    }


    /**
     * 加载json
     */
    private fun loadJsonData() {
        val jsonFiles = files!!.jsonFiles
        // Six JSON files give three groups, i = 0..2; missions needs at least that many KML nodes.
        // Without a KML list there is nothing to join the routes to.
        val missionSize = if (missions == null) 0 else jsonFiles.size / 2
        for (i in 0 until missionSize) {
            // A file joins group i when the text after its last underscore, or the whole name if
            // there is none, contains i: route_2 gives 2 and joins group 2. With five files, only
            // groups 0 and 1 are read.
            val mis = jsonFiles.filter {
                it.nameWithoutExtension.substringAfterLast("_", it.nameWithoutExtension).contains(i.toString())
            }
            mis.forEach {
                // Each JSON node hangs under the i-th KML node, and its id is the list size at
                // that moment, so ids grow by one per added file.
                val pid = missions!![i].id
                val id = missions!!.size
                val name = it.nameWithoutExtension.substringAfterLast("/", it.nameWithoutExtension)
                val parseFile = MissionFileParserFactory.instance.createJsonImportParser()
                val ds = ListMissionWayPoint()
                // A file that holds no waypoints or does not parse is skipped.
                val points = try { parseFile.parseFile(it) } catch (e: Exception) { null }
                if (points != null) {
                    ds.qGeoCoordinates.addAll(points)
                    missions!!.add(Node(id, pid, name, ds))
                }
            }
        }
        if (missions != null) {
            // Built only here, after the JSON nodes are added, so the tree shows KML and JSON
            // nodes together.
            adapter = com.jalrivio.pro.power.KmlTreeRecyclerAdapter(rv_files, this, missions, 1, R.mipmap.tree_ex, R.mipmap.tree_ec)
            rv_files!!.adapter = adapter
            LogUtil.d(TAG, "Missions size: ${missions!!.size}, all datas:: ${missions!!.toString()}")
        }
    }

    /**
     * 加载 Kml
     */
    private fun loadKmlData() {
        val kmlFiles = files!!.kmlFiles
        // Only the first file whose name contains kml is parsed: since forEach is inline, the
        // return leaves loadKmlData, not just this lambda. A missing parser or a null parse result
        // leaves missions null.
        kmlFiles.forEach {
            val fileName = it.name
            if (fileName.contains("kml")) {
                val file = File(it.path)
                LogUtil.d(TAG, "file path:$file")
                val parseFile = MissionFileParserFactory.instance.createKmlImportParser()
                missions = parseFile?.parseFile(file)
                LogUtil.d(TAG, "kml Datas: $missions")
                return
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mapController?.onMapDestroy()
        missions?.clear()
    }

    override fun onResume() {
        super.onResume()
        mapController?.onMapResume()
    }

    override fun onPause() {
        super.onPause()
        mapController?.onMapPause()
    }

    /**
     * The map drawing callbacks are not used here and do nothing.
     */
    override fun onMapClick() {
    }

    override fun airLineDrawCompleteRemind() {
    }

    override fun updateWayPointCoord(missionWayPoint: MissionWayPoint, index: Int) {
    }

    override fun updateTotalFlyDistance(distance: Float, time: Float) {
    }

    override fun showDrawWayPoint() {
    }

    override fun showDrawScanArea() {
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                finish()
            }
            R.id.tv_confirm -> {
                // Speed is read from ed_speed when confirm is pressed; empty text shows a toast
                // and nothing is returned.
                val speedStr = findViewById<EditText>(R.id.ed_speed)
                val speed = speedStr.text.toString().trim()
                if (speed.length > 0) {
                    val ss = speed.toInt()
                    // With no checked node, or no tree, the list is empty and a toast asks for a
                    // route; otherwise each waypoint takes the speed and the list goes back under
                    // the points key with RESULT_OK.
                    val mis = convertNode2ArrayPoint()
                    if (mis.size > 0) {
                        mis.forEach {
                            it.speed = ss
                        }
                        val intent = Intent(this, MainActivity::class.java)
                        intent.putExtra("points", mis)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        ToastUtils.showShortToast(this, "请选择要执行的航线")
                    }
                } else
                    ToastUtils.showShortToast(this, "请设置飞行速度")
            }
        }
    }
}
