/*
 * Lets the user draw a scan area on an AMap map by tapping vertices, then turns that area into a
 * back-and-forth survey route. Each tapped point goes into latLngList and gets one draggable
 * marker, and the polygon is redrawn after every change. Selecting, deleting and dragging a vertex
 * all work through the MarkStatus stored on its marker. completeDrawArea converts the vertices to
 * NED pairs relative to mHomeLatLng, optionally offsets them by the border distance, lays parallel
 * passes rotated by gridAngle, clips the passes to the area's edges and chains them into
 * commitLatLngList with home first. refreshAll and drawPolyline only show a route after that has
 * run, and drawState records whether the area is being edited or has been committed.
 */
package com.jalrivio.pro.map

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.jalrivio.pro.R
import com.jalrivio.pro.bean.MapLine
import com.jalrivio.pro.bean.Point2D
import com.jalrivio.pro.bean.ScanAreaParam
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.utils.LineUtils
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.MapUtils
import com.jalrivio.pro.utils.MissionUtil
import com.jalrivio.pro.utils.ToastUtils
import java.math.BigDecimal
import java.util.LinkedList
import kotlin.math.cos
import kotlin.math.sin

/**
 * Keeps the map overlays together with the lists behind them. Every NED pair handled here is an
 * offset from mHomeLatLng, so home must stay the same between building a route and converting its
 * points back to LatLng. latLngList is kept in tap order, and index i there matches markerList[i]
 * and the MarkStatus.index on that marker. indexSelectMarker is -1 when no vertex is selected.
 */
class MapScanAreaHelper(private var mAMap: AMap, private val context: Context?) {

    //扫描区域参数
    var scanAreaParam: ScanAreaParam? = null
    //扫描区域的点
    var latLngList = LinkedList<LatLng>()


    /**
     * 重新计算考虑航线留边后的区域数据
     */
    var latLngDisList = LinkedList<LatLng>()

    //扫描区域的标记
    private var markerList = LinkedList<Marker>()

    /**
     * Distance labels between consecutive route points, rebuilt by drawDistanceOnMap and removed
     * whenever the route is rebuilt or reset.
     */
    private var markerTextList = LinkedList<Marker>()

    //提交的扫描区域的航点数据
    var commitLatLngList = LinkedList<LatLng>()

    //当前选中的扫描区域标记索引
    var indexSelectMarker = -1

    //当前地图绘制扫描区域状态， -1：初始状态，0：提交绘制扫描区状态，1 ：重新设置扫描区状态
    var drawState = -1

    //默认反转
    var isReverse = true

    //当前Home点数据
    var mHomeLatLng = LatLng(AMapImpl.defaultMap2D.latitude, AMapImpl.defaultMap2D.longitude)

    //监听事件
    var listener: ScanAreaUiListener? = null

    //允许使用地图点击事件
    var isMapOnClickEnabled = false

    //多边形
    private var polygon: Polygon? = null
    /**
     * Outline of the area after the border offset, drawn only when borderDis is not 0.
     */
    private var polygonDis: Polygon? = null
    //航线
    private var mIntersectPolyline: Polyline? = null
    //获取扫描区域线集合
    private val mScanAreaLineQueue: ArrayList<MapLine> by lazy { ArrayList<MapLine>() }
    //获取相交直线集合
    private val mIntersectLines: LinkedList<MapLine> by lazy { LinkedList<MapLine>() }

    /**
     * Text colour of the distance labels built in getWaypointDistanceMark.
     */
    val mDistanceTxtColor = Color.parseColor("#00FFFF")

    /**
     * Callback for whatever shows this helper's state; updateUi passes the helper itself, so the
     * receiver reads lists, flags and indexes directly.
     */
    interface ScanAreaUiListener {
        fun updateUi(helper: MapScanAreaHelper)
    }
    /**
     * -------------------------------------------------------------------------------------
     * 绘制扫描区域
     * -------------------------------------------------------------------------------------
     */

    /**
     * 绘制多边形扫描区域
     */
    fun draw(latLng: LatLng) {
        // Taps are ignored unless drawing was enabled through mapOnClickEnabled.
        if (!isMapOnClickEnabled) return
        latLngList.add(latLng)
        val mPoint = Map2D(latLng.longitude, latLng.latitude)
        val missionWayPoint = MissionWayPoint()
        missionWayPoint.map2D = mPoint
        // Type 210 is neither 211 nor 208, so getOverlayBitmap gives it the plain numbered vertex
        // icon.
        missionWayPoint.wayPointType = 210
        // The new index is markerList.size before the add, which equals the vertex's position in
        // latLngList; the first vertex gets index 0 and the label "2".
        markerList.add(
            drawMarker(latLng, MarkStatus(markerList.size , missionWayPoint,false), markerList.size )
        )

        // The polygon appears from the third vertex on, and the listener is told about every new
        // vertex.
        drawPolygon()
        listener?.updateUi(this)
    }


    /**
     * 绘制Marker
     */
    fun drawMarker(latLng: LatLng, status: MarkStatus , index: Int): Marker {
        // The label is index + 2, matching getSaveMissionWayPoint, which puts home first; a vertex
        // with index 3 shows "5".
        val markerOptions = getMarkerOptions(latLng,getOverlayBitmap(status.missionWayPoint, status.isSelect, "${index + 2}"))
        val marker = mAMap.addMarker(markerOptions)
        // Attaching MarkStatus lets the click, drag and select handlers recover the vertex index
        // from the Marker alone.
        marker.`object` = status
        return marker
    }
    /**
     * The centre anchor puts the icon's middle on the point. Markers start draggable whatever
     * isMapOnClickEnabled is, until mapOnClickEnabled sets them.
     */
    fun getMarkerOptions(latLng: LatLng, bitmapDescriptor: BitmapDescriptor): MarkerOptions {
        val mp = MarkerOptions()
        mp.anchor(0.5f, 0.5f)
        mp.draggable(true)
        mp.position(latLng)
        mp.icon(bitmapDescriptor)
        mp.zIndex(4f)
        return mp
    }
    /**
     * 获取Marker图
     */
    fun getOverlayBitmap(
        missionWayPoint: MissionWayPoint,
        isSelect: Boolean,
        text: String
    ): BitmapDescriptor {
        // A new view is inflated on every call, and BitmapDescriptorFactory.fromView turns it into
        // the icon bitmap.
        val mView = View.inflate(context, R.layout.map_waypoint_view, null)
        val mTagTv: TextView = mView.findViewById(R.id.tv_mark)
        mTagTv.text = text
        val mTagIv: ImageView = mView.findViewById(R.id.iv_mark)
        // Type 211 gets the landing icon with "L". Type 208 returns the home icon resource without
        // using the inflated view. Any other type gets the normal or selected background with the
        // given text.
        if (missionWayPoint.wayPointType == 211) {
            mTagIv.setImageResource(R.drawable.map_waypoint_land)
            mTagTv.text = "L"
        } else if (missionWayPoint.wayPointType == 208) {
            return BitmapDescriptorFactory.fromResource(R.drawable.map_drone_home_icon)
        } else {
            if (isSelect) {
                mTagIv.setImageResource(R.drawable.map_waypoint_select_bg)
            } else {
                mTagIv.setImageResource(R.drawable.map_waypoint_bg)
            }
            mTagTv.text = text
        }
        return BitmapDescriptorFactory.fromView(mView)
    }

    /**
     * Used for both the tapped polygon and the border-offset polygon; the fill's 0x88 alpha leaves
     * the map visible beneath.
     */
    fun getPolygonOptions(latLngList: MutableIterable<LatLng>): PolygonOptions {
        return PolygonOptions().apply {
            addAll(latLngList)
            fillColor(Color.parseColor("#8833CC00"))
            strokeColor(0xFF000000.toInt())
            strokeWidth(2f)
            zIndex(7f)
        }
    }

    /**
     * 点击Marker事件
     */
    fun clickMarker(marker: Marker) {
        // In the committed state (0) markers cannot be selected, but the listener is still
        // notified.
        if (drawState != 0) {
            // Toggles the tapped marker. If it became selected while another was selected, the
            // previous one is toggled back off. Tapping the selected marker again returns -1,
            // which clears indexSelectMarker.
            val i = updateMarker(marker)
            if (i != -1 && indexSelectMarker >= 0) updateMarker(markerList[indexSelectMarker])
            indexSelectMarker = i
        }
        listener?.updateUi(this)
    }

    /**
     * Flips isSelect and redraws the icon. Returns the vertex index when the marker is now
     * selected, and -1 when it was deselected or has no MarkStatus.
     */
    fun updateMarker(marker: Marker): Int {
        val markStatus = getMarkStatus(marker) ?: return -1
        markStatus.isSelect = !markStatus.isSelect
        marker.icon = getOverlayBitmap(markStatus.missionWayPoint, markStatus.isSelect, "${markStatus.index + 2}")
        return if (markStatus.isSelect) markStatus.index else -1
    }

    /**
     * 获取状态
     */
    fun getMarkStatus(marker: Marker): MarkStatus? {
        // Null for markers whose object is missing or of another type.
        return marker.`object`?.let {
            if (it is MarkStatus) it
            else null
        }
    }

    /**
     * 拖动扫描区域航点后更新其位置
     */
    fun dragMarkerHandle(marker: Marker) {
        // Same gate as draw, so a drag only reshapes the area while editing is enabled.
        if(!isMapOnClickEnabled) return
        val point = marker.position
        val markStatus = getMarkStatus(marker) ?: return
        val i = markStatus.index
        // Rejects indexes outside latLngList.
        if (i < 0 || latLngList.size <= 0 || latLngList.size <= i) return
        // Replaces the vertex in place: remove at i, then insert back at i, or append when i was
        // the last index. With 4 vertices and i = 3, three remain after removal, so the point is
        // appended back at 3.
        latLngList.removeAt(i)
        if (latLngList.size > i) latLngList.add(i, point)
        else latLngList.add(point)
        // Only the polygon is redrawn; the marker already sits at its dragged position.
        drawPolygon()
    }

    /**
     * 绘制多边形
     */
    private fun drawPolygon() {
        // The old polygon is removed first so only one outline exists; fewer than 3 vertices leave
        // none.
        polygon?.remove()
        if (latLngList.size >= 3)
            polygon = mAMap.addPolygon(getPolygonOptions(latLngList))
    }
    /**
     * Same as drawPolygon, for the border-offset vertices.
     */
    private fun drawPolygonDis() {
        polygonDis?.remove()
        if (latLngDisList.size >= 3)
            polygonDis = mAMap.addPolygon(getPolygonOptions(latLngDisList))
    }
    /**
     * -------------------------------------------------------------------------------------
     * 完成轨迹绘制
     * -------------------------------------------------------------------------------------
     */
    /**
     * 完成轨迹绘制  得到中心点又重新旋转生成航点后  结合参数进行提交
     */
    fun completeDrawArea(scanAreaParam: ScanAreaParam): LinkedList<LatLng>? {
        // The parameters are stored for flyTime. Lines, passes and the route from any earlier
        // completion are cleared so everything is rebuilt from scratch.
        this.scanAreaParam = scanAreaParam
        mScanAreaLineQueue.clear()
        mIntersectLines.clear()
        commitLatLngList.clear()
        markerTextList.forEach { it.remove() }  //删除航点距离显示
        mIntersectPolyline?.remove()
        //****************************************第一部分    3
        //根据航线留边情况更新 区域航线
        val pairList = getOutSideLatLng(scanAreaParam.borderDis)
        generateScanAreaLineQueue(pairList)
        // A bounding box needs at least 2 points; otherwise no route is built and null is
        // returned.
        val tempRect = getExtremumFromPointQueue(pairList) ?: return null
        // Through drawRect this also switches drawState to 0 and notifies the listener.
        val drawRect = drawRect(tempRect, 3f)
        // Centre of the box in NED, the pivot for every rotation below; a box from (0,0) to
        // (100,40) gives (50,20).
        var newCenter = Pair((tempRect.first.first + tempRect.second.first).div(2), (tempRect.first.second + tempRect.second.second).div(2))
        //日志显示中心点坐标
        LogUtil.d("MapDrawHelper", "中心点的坐标x = ${newCenter.first}")
        LogUtil.d("MapDrawHelper", "中心点的坐标y = ${newCenter.second}")
        val latLngDeviation = MapUtils.convertNedToGeo(newCenter.first, newCenter.second, 0.0, mHomeLatLng)
        //原中心点偏移距离
        if(latLngDeviation!=null)scanAreaParam.deviantCoordinate = MapUtils.calculateLl(latLngDeviation, scanAreaParam.turnoverArea.toInt())
        //区域面积
        // 调用AMap的计算方法来计算面积（以平方米为单位）
        val area = AMapUtils.calculateArea(if(scanAreaParam.borderDis==0) latLngList else latLngDisList)
        LogUtil.d(AMapImpl.TAG, "scanAreaOfRegion: $area m²")
        //单位：平方米-保留2位小数
        scanAreaParam.scanAreaOfRegion = BigDecimal(area.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toFloat()
        LogUtil.d(AMapImpl.TAG, "扫描区域面积:${scanAreaParam.scanAreaOfRegion} m²")
        //****************************************第二部分    len
        val rotatePairList : ArrayList<Pair<Double, Double>> = arrayListOf()
        // The box corners are rotated by gridAngle around the centre and added to the area points,
        // so the next box encloses both the area and the rotated box.
        if (drawRect != null) {
            for (item in drawRect) {
                val tempLatLngToNed = MapUtils.convertGeoToNed(item, mHomeLatLng)
                if (tempLatLngToNed != null) {
                    rotatePairList.add(rotatePoint(tempLatLngToNed, newCenter, (scanAreaParam.gridAngle)))
                }
            }
        }
        pairList.addAll(rotatePairList)
        val rotateLatLngList = LinkedList<LatLng>()
        for (rotateItem in rotatePairList) {
            MapUtils.convertNedToGeo(rotateItem.first, rotateItem.second, 0.0, mHomeLatLng)?.let {
                rotateLatLngList.add(it)
            }
        }
        // Passes are laid across the full width of this enlarged box.
        val tempRect2 = getExtremumFromPointQueue(pairList) ?: return null
        drawRect(tempRect2, 1f)
        //****************************************第三部分
        //获取航高地速及分辨率等种参数（返回一个数组 ，分别是航行间距，和触发间距）
        val params = calcDrawParam(scanAreaParam)
        scanAreaParam.gridSpacing = params[0]//航带间距
        scanAreaParam.cameraTriggerDistance = params[1]//触发间距
        LogUtil.d("MapDrawHelper","params = ${params[0]}")
        //距离起始
        var yStart = tempRect2.first.second + params[0]/2
        //线集合
        val newLineList = LinkedList<MapLine>()
        //生成扫描区域内所有直线
        while (params[0] / 2 > 0) {
            // The loop condition never changes inside the loop; only the break ends it. Each pass
            // is a horizontal line across the box at height yStart, rotated by gridAngle about the
            // centre. With minY 0, maxY 50 and spacing 20, passes sit at 10, 30 and 50, then 50 +
            // 10 >= 50 stops the loop.
            val tempLine = MapLine()
            tempLine.pointS = rotatePoint(Pair(tempRect2.first.first, yStart), newCenter, (scanAreaParam.gridAngle))
            tempLine.pointE = rotatePoint(Pair(tempRect2.second.first, yStart), newCenter, (scanAreaParam.gridAngle))
            newLineList.add(tempLine)
            if (yStart + params[0].div(2) >= tempRect2.second.second) break
            yStart += params[0]
        }
        //将生成的线转换为 LatLng 坐标
        val tempList = newLineList
        for (item in tempList) {
            if (item.pointE != null) {
                val latLng = item.pointE?.let { MapUtils.convertNedToGeo(it.first, it.second, 0.0, mHomeLatLng) }
            }
            if (item.pointS != null) {
                val latLng = item.pointS?.let { MapUtils.convertNedToGeo(it.first, it.second, 0.0, mHomeLatLng) }
            }
        }
        //****************************************第四部分
        for (newItem in newLineList) {
            // Clips each pass to the area. The first two crossings with the area's edges, in edge
            // order, become the pass's ends. A pass crossing fewer than two edges is dropped, and
            // crossings after the second are ignored.
            var reLine2 = MapLine()
            for (oldItem in mScanAreaLineQueue) {
                val interPoint = LineUtils.getCrossPoint(newItem, oldItem)
                if (interPoint != null) {
                    if (reLine2.pointS == null) {
                        reLine2.pointS = Pair(interPoint.first, interPoint.second)
                    } else if (reLine2.pointE == null) {
                        reLine2.pointE = Pair(interPoint.first, interPoint.second)
                        // Each clipped pass goes through LineUtils.addXY with turnoverArea and
                        // gridAngle before it is stored.
                        mIntersectLines.add(LineUtils.addXY(reLine2, scanAreaParam.turnoverArea, (scanAreaParam.gridAngle)))
                    }
                }
            }
        }
        //****************************************第五部分
        val trackPoint = getMinDistanceForHome(mIntersectLines)
        if(trackPoint!=null)
        {
            val trackPointList = generateTrackPoints(trackPoint,scanAreaParam)
            //是否需要反转路径
            if(AMapUtils.calculateLineDistance(mHomeLatLng,trackPointList.first) > AMapUtils.calculateLineDistance(mHomeLatLng,trackPointList.last))
                trackPointList.reverse()
            if(!isReverse)  trackPointList.reverse()
            // Home is always the first route point.
            trackPointList.add(0,mHomeLatLng)
            commitLatLngList.addAll(trackPointList)
            // A committed route clears any vertex selection.
            updateSelectMarker()
            // The path length from MapUtils.distanceByLatLng plus twice customAltitude.
            scanAreaParam.flyDistance = MapUtils.distanceByLatLng(commitLatLngList, mHomeLatLng) + scanAreaParam.customAltitude.toFloat() * 2
            flyTime(mHomeLatLng, commitLatLngList)
            return commitLatLngList
        }
        // Null when no pass crossed the area.
        return null
    }
    /**
     * 计算飞行时间
     */
    private fun flyTime(mHomeLatLng: LatLng, list: LinkedList<LatLng>) {
        // Needs a route beyond the home point, and stored parameters.
        if (list.size <= 1 || scanAreaParam==null) return
        var time = 0.0
        var latLng: LatLng? = mHomeLatLng
        // Starts from home; since the route's first point is also home, the first leg has zero
        // length.
        for (item in list) {
            time += MissionUtil.flyTime(AppConfig.speedUp, scanAreaParam!!.speed, AMapUtils.calculateLineDistance(latLng, item).toDouble())
            latLng = item
        }
        // Adds the return leg from the last point to home, then two legs of customAltitude length
        // at fixed speeds 1.3 and 3.0.
        time += MissionUtil.flyTime(AppConfig.speedUp, scanAreaParam!!.speed, AMapUtils.calculateLineDistance(latLng, mHomeLatLng).toDouble())
        time += MissionUtil.flyTime(AppConfig.speedUp, 1.3, scanAreaParam!!.customAltitude)
        time += MissionUtil.flyTime(AppConfig.speedUp, 3.0, scanAreaParam!!.customAltitude)

        // toLong drops any fraction of the total.
        scanAreaParam?.time=time.toLong()
    }
    /**
     * 获取在原区域基础上进行留边计算 计算出新多边形
     * @param dis :留边距离  为0时，不处理
     */
    private fun getOutSideLatLng(dis: Int): ArrayList<Pair<Double, Double>> {
        // The NED list and latLngDisList are rebuilt, and the old offset outline removed, on every
        // call.
        latLngDisList.clear()
        polygonDis?.remove()
        val pairList = ArrayList<Pair<Double, Double>>()
        // Without a border the tapped vertices are used as they are.
        if(dis==0){
            for (latLng in latLngList) {
                pairList.add(MapUtils.convertGeoToNed(latLng, mHomeLatLng)!!)
            }
        }else{
            latLngDisList.clear()
            // Point2D.computeLine offsets the vertices by dis. If it returns null the result is
            // empty, and completeDrawArea then returns null.
            val dl = Point2D().computeLine(latLngList, mHomeLatLng, dis.toDouble())
            if (dl != null) {
                for (point2D in dl) {
                    pairList.add(Pair(point2D.x, point2D.y))
                    //记录留边后的点
                    latLngDisList.add(MapUtils.convertNedToGeo(point2D.x, point2D.y, 0.0, mHomeLatLng)!!)
                }
            }
            // Drawn even when fewer than 3 points came back, in which case no outline appears.
            drawPolygonDis()
        }
        return pairList
    }

    /**
     * Above 400 route points only the polygon is redrawn, and the existing markers, route and
     * labels are left in place. Otherwise every vertex marker is rebuilt from latLngList.
     */
    fun refreshAll() {
        if (commitLatLngList.size > 400) drawPolygon()
        else {
            //清除扫描区域标记
            markerList.forEach { it.remove() }
            polygonDis?.remove()
            markerList.clear()
            // Indexes are reassigned from 0, so after a deletion the remaining vertices are
            // renumbered, and the one at indexSelectMarker is drawn as selected.
            latLngList.forEachIndexed { index, latLng ->
                val mPoint = Map2D(latLng.longitude, latLng.latitude)
                val missionWayPoint = MissionWayPoint()
                missionWayPoint.map2D = mPoint
                missionWayPoint.wayPointType = 210
                markerList.add(
                    drawMarker(latLng,
                        MarkStatus(markerList.size, missionWayPoint, index == indexSelectMarker),markerList.size)
                )
            }
            drawPolygon()
            drawPolygonDis()
            // The route and its labels come from commitLatLngList, so they draw nothing until
            // completeDrawArea succeeds.
            drawPolyline()
            drawDistanceOnMap()
        }
    }

    /**
     * 点线集
     */
    fun drawPolyline() {
        // Draws the whole route, home included, as one blue line.
        mIntersectPolyline = mAMap?.addPolyline(
            (PolylineOptions().addAll(commitLatLngList).width(8f).color(Color.BLUE).zIndex(7f))
        )
    }

    /**
     * 在地图上绘制航点间距离文本
     */
    fun drawDistanceOnMap() {
        // Old labels are removed first. n route points give n - 1 labels, each at the midpoint of
        // its leg.
        markerTextList.forEach { it.remove() }
        markerTextList.clear()
        for (i in 1 until commitLatLngList.size) {
            val m = calculateBetweenTwoPointParam(commitLatLngList[i - 1], commitLatLngList[i])
            // No label can be inflated without a Context, so none are drawn.
            if (context != null) {
                val markerOption = MarkerOptions()
                    .position(LatLng(m.second.latitude, m.second.longitude))
                    .icon(getWaypointDistanceMark(context, m.first))
                    .zIndex(5f)
                    .draggable(false)
                val marker = mAMap.addMarker(markerOption)
                markerTextList.add(marker)
            }
        }
    }

    /**生成区域多边形的所有边*/
    private fun generateScanAreaLineQueue(pairList: ArrayList<Pair<Double, Double>>) {
        // Each point is joined to the next and the last back to the first, which closes the
        // outline; 3 points give edges 0-1, 1-2 and 2-0. Fewer than 2 points give no edges.
        if(pairList.size > 1){
            var i = 0
            for (start in pairList) {
                if(++i < pairList.size){
                    val mapLine = MapLine()
                    mapLine.pointS = start
                    mapLine.pointE = pairList[i]
                    mScanAreaLineQueue.add(mapLine)
                }else{
                    val mapLine = MapLine()
                    mapLine.pointS = start
                    mapLine.pointE = pairList[0]
                    mScanAreaLineQueue.add(mapLine)
                }
            }
        }
    }

    /**获取多边形的最小、最大X/Y值 */
    private fun getExtremumFromPointQueue(pair: ArrayList<Pair<Double, Double>>): Pair<Pair<Double, Double>,Pair<Double, Double>>? {
        // Returns ((minX, minY), (maxX, maxY)) from one pass over the points, seeded with the
        // first point.
        if(pair.size < 2) return null
        var minX: Double
        var minY: Double
        var maxX: Double
        var maxY: Double
        pair[0].let {
            minX = it.first
            minY = it.second
            maxX = it.first
            maxY = it.second

            for (point2D in pair) {
                LogUtil.d(AMapImpl.TAG, "point: $point2D")
                if (minX > point2D.first) minX = point2D.first
                if (minY > point2D.second) minY = point2D.second
                if (maxX < point2D.first) maxX = point2D.first
                if (maxY < point2D.second) maxY = point2D.second
            }
            LogUtil.d("MapDrawHelper", "minX = $minX")
            LogUtil.d("MapDrawHelper", "minY = $minY")
            LogUtil.d("MapDrawHelper", "maxX = $maxX")
            LogUtil.d("MapDrawHelper", "maxY = $maxY")

            return Pair(Pair(minX, minY), Pair(maxX, maxY))
        }
        return null
    }

    /**绘制矩形*/
    private fun drawRect(pair: Pair<Pair<Double, Double>, Pair<Double, Double>>?,zIndex:Float): LinkedList<LatLng>? {
        // Corners go (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY); a corner that fails to
        // convert is skipped.
        pair?:return null
        val latLngList = LinkedList<LatLng>()
        MapUtils.convertNedToGeo(pair.first.first, pair.first.second, 0.0, mHomeLatLng)?.let {
            latLngList.add(it)
        }
        MapUtils.convertNedToGeo(pair.second.first, pair.first.second, 0.0, mHomeLatLng)?.let {
            latLngList.add(it)
        }
        MapUtils.convertNedToGeo(pair.second.first, pair.second.second, 0.0, mHomeLatLng)?.let {
            latLngList.add(it)
        }
        MapUtils.convertNedToGeo(pair.first.first, pair.second.second, 0.0, mHomeLatLng)?.let {
            latLngList.add(it)
        }
        // Every call marks the area as committed and notifies the listener.
        setOnDrawSate(0)
        return latLngList
    }

    /**点p基于o逆时针旋转angle*/
    private fun rotatePoint(p: Pair<Double, Double>, o: Pair<Double, Double>, angle: Double): Pair<Double, Double> {
        // A standard 2D rotation about o: p (1,0) with o (0,0) and angle 90 gives about (0,1).
        val radians = (Math.PI / 180) * angle
        val newX = (p.first - o.first) * cos(radians) - (p.second - o.second) * sin(radians) + o.first
        val newY = (p.second - o.second) * cos(radians) + (p.first - o.first) * sin(radians) + o.second
        LogUtil.d(AMapImpl.TAG, "radians:$radians")
        LogUtil.d(AMapImpl.TAG, "center: $o")
        LogUtil.d(AMapImpl.TAG, "origin: $p")
        LogUtil.d(AMapImpl.TAG, "gridAngle: $angle")
        LogUtil.d(AMapImpl.TAG, "rotateAfterPoint: frist = $newX")
        LogUtil.d(AMapImpl.TAG, "rotateAfterPoint: second = $newY")
        return Pair(newX, newY)
    }

    /**计算地图绘制要用到的参数*/
    private fun calcDrawParam(scanAreaParam: ScanAreaParam): DoubleArray {
        LogUtil.d(AMapImpl.TAG, scanAreaParam.toString())
        // Any non-positive focal length, sensor size or image size returns [0, 0].
        if (scanAreaParam.focalLength <= 0 || scanAreaParam.sWidth <= 0 || scanAreaParam.sHeight <= 0 || (scanAreaParam.pWidth <= 0 || scanAreaParam.pHeight <= 0)) {
            return DoubleArray(2)
        }
        LogUtil.d(AMapImpl.TAG, scanAreaParam.toString())
        //地面分辨率与航高互相换算
        val altitude = scanAreaParam.customAltitude
        var groundResolution = scanAreaParam.groundResolution
        // Either the altitude sets the resolution or the resolution sets the altitude, and the
        // derived value is written back. pWidth * groundResolution / 100 gives metres, so
        // groundResolution works as centimetres per pixel. Altitude 100, sWidth 13.2 and focal 8.8
        // give a 150 m footprint width, about 2.74 per pixel with pWidth 5472.
        if(scanAreaParam.isAltitudeSelect){
            groundResolution = altitude * scanAreaParam.sWidth * 100 / (scanAreaParam.pWidth * scanAreaParam.focalLength)
            scanAreaParam.groundResolution = groundResolution
        }else{
            scanAreaParam.customAltitude = scanAreaParam.pWidth * groundResolution * scanAreaParam.focalLength / (scanAreaParam.sWidth * 100)
        }

        // Pass spacing is the footprint width times the part that does not overlap: 150 m with
        // sideOverlap 70 gives 45 m. The trigger distance does the same with pHeight and
        // frontalOverlap.
        val gridSpacing = scanAreaParam.pWidth * groundResolution / 100 * ((100.0 - scanAreaParam.sideOverlap) / 100.0)
        val triggerDistance = scanAreaParam.pHeight * groundResolution / 100 * ((100.0 - scanAreaParam.frontalOverlap) / 100.0) //单位m
        return doubleArrayOf(gridSpacing, triggerDistance)
    }

    /**获得与home点距离最短的航线段,从哪一端开始生成航点 */
    private fun getMinDistanceForHome(list: LinkedList<MapLine>): Pair<Int,LatLng>? {
        // Candidates are, in order, first.S, first.E, last.S and last.E, indexed 0 to 3 when all
        // are present. generateTrackPoints maps index 0 to case 1, and so on.
        if (list.size <= 0) return null
        val queue = LinkedList<Pair<Double, Double>>()
        list.first.pointS?.let {
            queue.add(it)
        }
        list.first.pointE?.let {
            queue.add(it)
        }
        list.last.pointS?.let {
            queue.add(it)
        }
        list.last.pointE?.let {
            queue.add(it)
        }
        if (queue.size <= 0) return null
        var indexMini = 0
        // Seeded with the first candidate's distance, or 0 when it cannot be converted, in which
        // case index 0 is kept.
        var minDistance: Float = MapUtils
            .convertNedToGeo(queue[0].first, queue[0].second, 0.0, mHomeLatLng)?.let {
            calculateLineDistance(
                Map2D(mHomeLatLng.longitude, mHomeLatLng.latitude),
                Map2D(it.longitude, it.latitude)
            )
        } ?: 0f
        var minLatLng: LatLng? = getLatLngToNed(queue[0])
        // Only a strictly smaller distance replaces the current best, so ties keep the earlier
        // candidate.
        queue.forEachIndexed { index, point ->
            getLatLngToNed(point)?.let {
                val distance = calculateLineDistance(Map2D(mHomeLatLng.longitude,mHomeLatLng.latitude),
                    Map2D(it.longitude,it.latitude))
                if (distance < minDistance) {
                    minDistance = distance
                    indexMini = index
                    minLatLng = getLatLngToNed(point)
                }
            }
        }
        return Pair(indexMini, minLatLng!!)
    }

    /**生成航点 */
    private fun generateTrackPoints(p: Pair<Int, LatLng>,scanAreaParam: ScanAreaParam?): LinkedList<LatLng> {
        LogUtil.d(AMapImpl.TAG, scanAreaParam.toString())
        val trackPoints = LinkedList<LatLng>()
        // Both helpers append the converted point to trackPoints.
        val addStartPoint = { latLng: LatLng ->
            if(scanAreaParam?.deviantCoordinate?.first !=null){
                trackPoints.add(LatLng(latLng.latitude, latLng.longitude))
            }else{
                trackPoints.add(latLng)
            }
        }
        val addEndPoint = { latLng: LatLng ->
            if(scanAreaParam?.deviantCoordinate?.first !=null){
                trackPoints.add(LatLng(latLng.latitude, latLng.longitude))
            }else{
                trackPoints.add(latLng)
            }
        }

        // Passes are walked in alternating directions so that consecutive passes join end to end.
        // Cases 1 and 2 go forward from the first pass, and cases 3 and 4 go backward from the
        // last pass. Each pass's direction is chosen by the parity of its distance from the pass
        // the route starts on.
        when (p.first + 1) {
            // Starts at the first pass's start: odd passes run start to end, even passes end to
            // start.
            1 -> { //1  v    |
                mIntersectLines.forEachIndexed { index, line ->
                    if ((index + 1) % 2 == 0) { //2 4 6
                        // A point that fails to convert is skipped, so a pass can add one point or
                        // none.
                        line.pointE?.let {
                            getLatLngToNed(it)?.let { it1 -> addEndPoint(it1) }
                        }
                        line.pointS?.let {
                            getLatLngToNed(it)?.let{it2 -> addStartPoint(it2)}
                        }
                    } else { //1 3 5
                        line.pointS?.let {
                            getLatLngToNed(it)?.let { it1 ->  addStartPoint(it1)}
                        }
                        line.pointE?.let {
                            getLatLngToNed(it)?.let { it1 -> addEndPoint(it1)}
                        }
                    }
                }
            }
            // Starts at the first pass's end: odd passes run end to start, even passes start to
            // end.
            2 -> { //1 v-
                mIntersectLines.forEachIndexed { index, line ->
                    if ((index + 1) % 2 == 0) { //2 4 6
                        line.pointS?.let {
                            getLatLngToNed(it)?.let { it1 ->  addStartPoint(it1)}
                        }
                        line.pointE?.let {
                            getLatLngToNed(it)?.let { it1 ->  addEndPoint(it1)}
                        }
                    } else { //1 3 5
                        line.pointE?.let {
                            getLatLngToNed(it)?.let { it1 ->  addEndPoint(it1)}
                        }
                        line.pointS?.let {
                            getLatLngToNed(it)?.let { it1 ->  addStartPoint(it1)}
                        }
                    }
                }
            }
            3 -> { //3  v    |
                for (index in mIntersectLines.size - 1 downTo 0) {
                    val line = mIntersectLines[index]
                    if ((mIntersectLines.size - index) % 2 == 1) { // last, last - 2, ...: start to end
                        line.pointS?.let {
                            getLatLngToNed(it)?.let { it1 ->  addStartPoint(it1)}
                        }
                        line.pointE?.let {
                            getLatLngToNed(it)?.let { it1 ->  addEndPoint(it1)}
                        }
                    } else { // the others: end to start
                        line.pointE?.let {
                            getLatLngToNed(it)?.let { it1 ->  addEndPoint(it1)}
                        }
                        line.pointS?.let {
                            getLatLngToNed(it)?.let { it1 ->  addStartPoint(it1)}
                        }
                    }
                }
            }
            4 -> { //4 -v    |
                for (index in mIntersectLines.size - 1 downTo 0) {
                    val line = mIntersectLines[index]
                    if ((mIntersectLines.size - index) % 2 == 0) { // last - 1, last - 3, ...: start to end
                        line.pointS?.let {
                            getLatLngToNed(it)?.let { it1 ->  addStartPoint(it1)}
                        }
                        line.pointE?.let {
                            getLatLngToNed(it)?.let { it1 ->  addEndPoint(it1)}
                        }
                    } else { // last, last - 2, ...: end to start
                        line.pointE?.let {
                            getLatLngToNed(it)?.let { it1 ->  addEndPoint(it1)}
                        }
                        line.pointS?.let {
                            getLatLngToNed(it)?.let { it1 ->  addStartPoint(it1)}
                        }
                    }
                }
            }
        }
        return trackPoints
    }

    /**计算两点之间的直线距离*/
    fun calculateLineDistance(start: Map2D, end: Map2D): Float {
        // Map2D is built with longitude first throughout, so its fields are read by name; the
        // result is AMap's straight-line distance in metres.
        val sLatLng = LatLng(start.latitude, start.longitude)
        val eLatLng = LatLng(end.latitude, end.longitude)
        return AMapUtils.calculateLineDistance(sLatLng, eLatLng)
    }

    /**
     * 删除航线
     */
    fun clearLine() {
        // Removes only the route line; the distance labels and commitLatLngList stay.
        if (mIntersectPolyline != null) mIntersectPolyline?.remove()
    }

    /**
     * 更新选中marker
     */
    private fun updateSelectMarker() {
        // Deselects the selected vertex marker and resets the index; does nothing without a valid
        // index.
        if (indexSelectMarker in 0 until markerList.size) {
            updateMarker(markerList[indexSelectMarker])
            indexSelectMarker = -1
        }
    }

    /**
     * 封装航点数据
     */
    fun getMissionWayPoint(latLng: LatLng, wayPointType: Int): MissionWayPoint {
        // Builds a waypoint at latLng with the given type and with altitude, speed and delay taken
        // from AppConfig.
        val mPoint = Map2D(latLng.longitude, latLng.latitude)
        val missionWayPoint = MissionWayPoint().apply {
            altitude = AppConfig.DRAW_WAY_POINT_FLY_ALTITUDE
            altitude = AppConfig.DRAW_WAY_POINT_FLY_ALTITUDE
            speed = AppConfig.DRAW_WAY_POINT_FLY_SPEED
            delay = AppConfig.DRAW_WAY_POINT_FLY_DELAY
            map2D = mPoint
            this.wayPointType = wayPointType
        }
        return missionWayPoint
    }

    /**
     * 计算两点经纬度的中间点经纬度
     * @param m0 第一个点
     * @param m1 第二个点
     * @return 距离米, 返回中心LatLng点
     */
    fun calculateBetweenTwoPointParam(m0: LatLng, m1: LatLng): Pair<Float, LatLng> {
        // The midpoint averages latitudes and longitudes, so (30, 120) and (30.002, 120.004) give
        // (30.001, 120.002). The distance is AMap's, in metres.
        val calcPoint = LatLng((m0.latitude + m1.latitude) / 2, (m0.longitude + m1.longitude) / 2)
        val twoPointDistance = AMapUtils.calculateLineDistance(m0, m1) //米
        LogUtil.d(AMapImpl.TAG, "calcPoint[" + calcPoint.longitude + ", " + calcPoint.latitude + "]")
        LogUtil.d(AMapImpl.TAG, "twoPointDistance=$twoPointDistance")
        return Pair(twoPointDistance, calcPoint)
    }
    /**
     * 获取航点的标记，主要显示航点与航点之间的距离数值
     */
    fun getWaypointDistanceMark(context: Context, distance: Float): BitmapDescriptor {
        // Inflated on every call and rendered to a bitmap; MapUtils.distanceUnitConverter formats
        // the metres for display.
        val inflater = LayoutInflater.from(context)
        val layout: View? = inflater.inflate(R.layout.map_two_point_distance_view, null)
        val distanceTv: TextView? = layout?.findViewById(R.id.tv_distance)
        distanceTv?.setTextColor(mDistanceTxtColor)
        distanceTv?.text = MapUtils.distanceUnitConverter(distance)
        return BitmapDescriptorFactory.fromView(layout)
    }

    fun getLatLngToNed(ned: Pair<Double, Double>): LatLng? {
        // Turns an NED pair relative to mHomeLatLng into LatLng; returns null when MapUtils cannot
        // convert it.
        return MapUtils.convertNedToGeo(ned.first, ned.second, 0.0, mHomeLatLng)
    }

    /**
     * 是否添加原中心点偏移后的坐标
     */
    fun getLatLngToNed(ned: Pair<Double, Double>,scanAreaParam:ScanAreaParam,isAdd:Boolean): LatLng? {
        // Shifts only the first coordinate by deviantCoordinate.first, added or subtracted as
        // isAdd says, before conversion. Returns null when no deviation is stored.
        val deviation = scanAreaParam.deviantCoordinate
        if(deviation==null) return null
        return if(isAdd)
            MapUtils.convertNedToGeo(ned.first + deviation.first, ned.second, 0.0, mHomeLatLng)
        else
            MapUtils.convertNedToGeo(ned.first - deviation.first, ned.second, 0.0, mHomeLatLng)
    }

    fun clear() {
        drawState = -1
        indexSelectMarker = -1
        // mAMap.clear() removes every overlay on the map, so the lists are emptied to match, and
        // drawState -1 returns to the initial state.
        mAMap.clear()
        latLngDisList.clear()
        markerList.clear()
        latLngList.clear()
        commitLatLngList.clear()
        markerTextList.clear()
        if(mIntersectPolyline!=null) mIntersectPolyline!!.remove()
    }

    /**
     * 删除标记
     */
    fun deleteMarker() {
        // While the area is committed, deleting only clears the selection.
        if (drawState == 0) {
            updateSelectMarker()
            return
        }
        // Removing the vertex and then rebuilding every marker in refreshAll keeps marker indexes
        // aligned with latLngList.
        if (indexSelectMarker in 0 until latLngList.size) {
            latLngList.removeAt(indexSelectMarker)
            indexSelectMarker = -1
            refreshAll()
        } else {
          // With no vertex selected, the toast_delete_scan message is shown instead.
          context?.let { ToastUtils.showShortToast(it, context.getString(R.string.toast_delete_scan)) }
        }
        listener?.updateUi(this)
    }

    /**
     * 允许拖动标记
     */
    fun mapOnClickEnabled(isEnabled: Boolean) {
        // Also sets drag on the existing vertex markers, so tapping and dragging are switched on
        // and off together.
        isMapOnClickEnabled = isEnabled
        markerList.forEach { it.isDraggable = isEnabled }
    }

    /**
     * 更改绘制状态
     */
    fun setOnDrawSate(state: Int) {
        // The listener is notified before the state 1 clean-up below runs.
        drawState = state
        listener?.updateUi(this)

        // A reset drops the offset outline, the route and the labels but keeps the tapped vertices
        // and their markers, so the area can be edited again.
        if (state == 1) { //重设安全区域
            latLngDisList.clear()
            polygonDis?.remove()
            polygonDis=null
            commitLatLngList.clear()
            mIntersectPolyline?.remove()
            markerTextList.forEach { it.remove() }  //删除航点距离显示
        }
    }


    /**
     * 获取保存的MissionWayPoint数据
     */
    fun getSaveMissionWayPoint(): LinkedList<MissionWayPoint> {
        // Home goes first, then the vertices in tap order, which is why marker labels start at 2.
        val latLngs = ArrayList<LatLng>()
        latLngs.add(mHomeLatLng)
        latLngs.addAll(latLngList)
        return MissionUtil.getMissionList(latLngs)
    }

    /**
     * 反转
     */
    fun reverse() {
        // Takes effect on the next completeDrawArea, which is where the route direction is
        // decided.
        isReverse = !isReverse
    }
}
