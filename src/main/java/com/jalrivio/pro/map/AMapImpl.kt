package com.jalrivio.pro.map

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.model.TileOverlay
import com.amap.api.maps.model.TileOverlayOptions
import com.amap.api.maps.model.TileProvider
import com.amap.api.maps.model.UrlTileProvider
import com.jalrivio.pro.R
import com.jalrivio.pro.bean.Line
import com.jalrivio.pro.bean.ScanAreaParam
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.config.MissionWayPointMode
import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.MapUtils
import com.jalrivio.pro.utils.MissionUtil
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.LinkedList

/**
 * 高德地图
 */
class AMapImpl(mapView: MapView?, val drawFlyPointListener: MapListener.DrawFlyPointListener) : MapListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener, AMap.OnMarkerDragListener {

    /**
     * The MapView handed in may be null; then mAMap is null too, most map calls below are skipped
     * through safe calls, and no scan-area helper is created.
     */
    val mapView: MapView?

    var mAMap: AMap?

    /**
     * 是否在视频界面
     */
    var isVideoOnFront: Boolean = false
    /**
     * Set to null before every map clear so that updateDronePosition adds a fresh marker instead
     * of moving one the clear already removed.
     */
    var mPositionMark: Marker? = null  //无人机位置图标
    /**
     * Created on the first updateMyLocation call and only moved afterwards.
     */
    private var mLocationMark: Marker? = null  //我的位置图标
    /**
     * Nulled before every map clear for the same reason as mPositionMark, so moveToHomePosition
     * adds a new home marker.
     */
    var mHomeMark: Marker? = null  //家的位置图标


    /**
     * Never null and seeded from defaultMap2D, so every redraw's mHomeLatLng?.also block always
     * runs and a home marker is always drawn, even before a real home point arrives.
     */
    var mHomeLatLng: LatLng = LatLng(defaultMap2D.latitude, defaultMap2D.longitude)  //家的位置
    /**
     * Stays null until the first updateDronePosition call; until then every redraw skips the drone
     * marker.
     */
    var mDroneLatLng: LatLng? = null  //飞机位置
    /**
     * Last yaw passed to updateDronePosition; redraws read it with !!, which holds because it
     * starts at 0f and is only ever assigned a non-null Float.
     */
    var mYaw: Float? = 0f //飞机方向
    /**
     * Passed back into updateDronePosition on each redraw, so a redraw during flight appends the
     * current position to the track once more.
     */
    private var mIsFlying: Boolean = false //飞机是否飞行
    val mAirLineWidth: Float = 12f
    val mAirLineColor: Int = Color.parseColor("#E47A2F")
    val mDistanceTxtColor: Int = Color.parseColor("#00FFFF")
    /**
     * The three icon descriptors are built once in init and reused for every marker add or icon
     * reset.
     */
    var mHomeBitmapDescIcon: BitmapDescriptor? = null //家的位置图标 bitmapDescriptor
    var mDroneBitmapDescIcon: BitmapDescriptor? = null //飞机的位置图标 bitmapDescriptor
    private var myLocationBitmapDescIcon: BitmapDescriptor? = null

    //是否多个navPoint模式标志位
    private var isMultiplicity: Boolean = false

    //是否允许点图
    var isMapOnClickEnabled: Boolean = false

    /**
     * 是否加入国外地图支持
     */
    var isAddForeign: Boolean = false
    /**
     * 无人机飞行轨迹线
     */
    var mFlyTrackLine: Polyline? = null


    /**
     * Positions collected while the drone reports flying; it is emptied as soon as a non-flying
     * update arrives or when clearFlyTrackLine runs.
     */
    private val mFlyTrackPointQueue: LinkedList<LatLng> by lazy {
        LinkedList<LatLng>()
    }   //飞行轨迹点的队列

    /**
     * Keeps the most recent dashed route line from drawAirLineOnMap; a full map clear removes the
     * line it refers to.
     */
    var mLastPolyline: Polyline? = null   //航线

    val mFlyTrackLineColor: Int = Color.parseColor("#FFE74646")

    val mFlyTrackAirLineWidth: Float = 6f

    /**
     * Tiles are 256 by 256; getTileUrl yields a URL only while isAddForeign is true and
     * AppConfig.mapType is 0, and a null result means that tile is not fetched.
     */
    private val mTileOverlay: TileProvider by lazy {
        object : UrlTileProvider(TILE_WIDTH, TILE_HEIGHT) {
            override fun getTileUrl(x: Int, y: Int, z: Int): URL? {
                if (!isAddForeign) {  //如果不加国外支持地图
                    return null
                }
                val url: URL?
                var imagePath: String? = null

                if (AppConfig.mapType == 0) {
                    // The three %d slots of TILE_URL are filled with x, y and z in that order,
                    // formatted with the default locale.
                    imagePath = java.lang.String.format(TILE_URL, x, y, z)
                    LogUtil.d("mTileOverlay", "==================MyUrlTileProvider2000")
                }

                try {
                    if (imagePath != null) {
                        url = imagePath.let { URL(it) }
                    } else {
                        url = null
                    }
                } catch (e: MalformedURLException) {
                    // A malformed URL is rethrown as an unchecked AssertionError, so it propagates
                    // out of getTileUrl rather than turning into a null tile.
                    throw AssertionError(e)
                }
                return url
            }
        }
    }

    /**
     * The polygon drawArea keeps; it is replaced on every added point and removed by the redraw
     * and reset methods.
     */
    private var mAreaPolygon: Polygon? = null


    /**
     * 保存文件到本地
     *
     * @param bm
     * @param fileName
     */
    fun saveFile(bm: Bitmap, fileName: String, fileDirName: String) {
        // Writes the bitmap as a JPEG to AppConfig.MAP_CACHE plus fileDirName plus fileName; any
        // exception is printed and swallowed, so the caller gets no failure signal.
        LogUtil.d("TileMap", "保存瓦片地图至本地")
        try {
            val dir = File(AppConfig.MAP_CACHE + fileDirName)
            if (!dir.exists()) {
                // mkdir creates only the last directory level, so AppConfig.MAP_CACHE itself must
                // already exist.
                dir.mkdir()
            }
            // The path is plain string concatenation, so the file lands inside the created
            // directory only if fileDirName ends with a path separator.
            val myCaptureFile = File(AppConfig.MAP_CACHE + fileDirName + fileName)
            val bos = BufferedOutputStream(FileOutputStream(myCaptureFile))
            // Quality 80 on the 0 to 100 JPEG scale.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos)
            bos.flush()
            bos.close()
            // The bitmap is recycled here, so the caller must not draw or reuse it after saveFile
            // returns.
            bm.recycle()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 图片URL转换成文件流来获取图片
     *
     * @param path
     * @return
     */
    internal fun getImageStream(path: String): InputStream? {
        // Issues a GET and returns the response body stream only when the status is 200; any other
        // status gives null, as does any exception. The caller owns the returned stream and has to
        // close it.
        var inputStream: InputStream? = null
        try {
            val url = URL(path)
            LogUtil.d("TileMap", "请求网络连接:$path")
            val connection = url.openConnection() as HttpURLConnection
            // 5 * 1000 ms, that is a 5 second connect timeout.
            connection.connectTimeout = 5 * 1000
            connection.requestMethod = "GET"
            // Reading responseCode sends the request; the value is cached, so the check on the
            // next line does not send it again.
            LogUtil.d("TileMap", "responseCode:" + connection.responseCode)
            if (connection.responseCode == 200) {
                inputStream = connection.inputStream
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return inputStream
    }

    /**
     * 把字节流转换成图片
     *
     * @param inputStream
     * @return
     */
    internal fun getImageBitmap(inputStream: InputStream): Bitmap? {
        // Reads the whole stream in 4 KiB chunks, growing the byte array by copying the old
        // contents and the new chunk into a fresh array each pass, then decodes it; an empty
        // stream or undecodable bytes give null, and a read error decodes whatever was read before
        // it.
        var bm: Bitmap? = null
        LogUtil.d("TileMap", "下载瓦片地图")
        var out: ByteArray? = null

        val buf = ByteArray(1024 * 4)
        var length: Int
        try {
            while (true) {
                length = inputStream.read(buf)
                if (length == -1) {
                    break
                }
                // Example: a 10000 byte stream is read as 4096, 4096 and 1808 bytes, so out grows
                // to 4096, then 8192, then 10000.
                val outNew = ByteArray((out?.size ?: 0) + length)
                if (out != null) {
                    System.arraycopy(out, 0, outNew, 0, out!!.size)
                    System.arraycopy(buf, 0, outNew, out!!.size, length)
                } else {
                    System.arraycopy(buf, 0, outNew, 0, length)
                }
                out = outNew
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // With no bytes read, out stays null and decoding is skipped;
        // BitmapFactory.decodeByteArray itself returns null for bytes it cannot decode.
        if (null != out) {
            bm = BitmapFactory.decodeByteArray(out, 0, out!!.size)
        }

        return bm
    }

    /**
     * 根据图块数字编号获取
     *
     * @param tileX           图块横向编号
     * @param tileY           图块纵向编号
     * @param levelOfDetail   放大系数
     * @return 返回带有图块 X 和 Y 值以及缩放级别信息的字符串
     */
    internal fun tileXYToQuadKey(tileX: Int, tileY: Int, levelOfDetail: Int): String {

        // Builds one digit per zoom level, from the highest tile bit down. Example: tileX 3, tileY
        // 5, level 3 gives i=3: only y's bit is set, digit 2; i=2: only x's bit, digit 1; i=1:
        // both bits, digit 3; result "213".
        val quadKey = StringBuilder()
        var i: Int = levelOfDetail
        while (i >= 1) {
            var digit = '0'
            // Parsed as 1 shl (i - 1) because the infix shl binds looser than minus; at i = 3 the
            // mask is 4.
            val mask = 1 shl i - 1
            // The infix and binds tighter than !=, so this tests (tileX and mask) != 0.
            if (tileX and mask != 0) {
                digit++
            }
            // A set y bit adds two, so each digit is '0' plus the x bit plus twice the y bit and
            // lies in '0'..'3'.
            if (tileY and mask != 0) {
                digit++
                digit++
            }
            quadKey.append(digit)
            i--
        }
        return quadKey.toString()
    }

    /**
     * Created in init only when a MapView was given; while it is null every scan-area call through
     * ?. does nothing.
     */
    var scanAreaHelper: MapScanAreaHelper? = null


    /**
     * 是否设置扫描区域
     */
    var isScanAreaMode = MissionWayPointMode.MODE_WAY_POINT //默认为描点模式

    /**
     * Points added by drawArea; getScanAreaPointQueue hands out this live list, and the redraw and
     * reset methods empty it.
     */
    private val mScanAreaPointQueue: LinkedList<LatLng> by lazy {
        LinkedList<LatLng>()
    }

    /**
     * Emptied on every refreshAllWayPoint.
     */
    private val mScanAreaLineQueue: ArrayList<Line> by lazy {
        ArrayList<Line>()
    }

    /**
     * Applies the UI settings, registers this object as the map, marker and drag listener, builds
     * the scan helper and loads the icons; each map step is skipped when mAMap is null.
     */
    init {
        this.mapView = mapView
        this.mAMap = mapView?.map

        mAMap?.also {
            it.uiSettings.setLogoBottomMargin(-50)
        }
        //去掉放大缩小控件
        mAMap?.apply {
            uiSettings.isZoomControlsEnabled = false
        }

        //去掉地图旋转
        mAMap?.apply {
            uiSettings.isRotateGesturesEnabled = false
        }

        //去掉地图倾斜
        mAMap?.apply {
            uiSettings.isTiltGesturesEnabled = false
        }

        //取消路况
        mAMap?.apply {
            isTrafficEnabled = false
        }

        mAMap?.apply {
            // From here on every tap on the map reaches onMapClick.
            setOnMapClickListener(this@AMapImpl)
        }

        //Marker点击及拖拽监控事件
        mAMap?.apply {
            setOnMarkerClickListener(this@AMapImpl)
        }

        mAMap?.apply {
            setOnMarkerDragListener(this@AMapImpl)
        }

        if (mapView != null) {
            // The helper gets the same AMap and the view's context, so its markers share this map
            // and are wiped by the same clear calls.
            this.scanAreaHelper = MapScanAreaHelper(mapView.map, mapView!!.context)
        }

        //默认图标
        mHomeBitmapDescIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_drone_home_icon)
        // Every drone marker added or reset later uses this descriptor.
        mDroneBitmapDescIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_drone_icon)

        myLocationBitmapDescIcon = BitmapDescriptorFactory.fromResource(R.drawable.my_location)
    }

    /**
     * Routes a tap by mode: scan mode feeds the scan helper, any other mode goes to
     * addMarkerOnMap, which does its own gating.
     */
    override fun onMapClick(p0: LatLng) {
        LogUtil.d(TAG, "p0[${p0.latitude}, ${p0.longitude}]")

        //如果是选点模式
        if (isScanAreaMode == MissionWayPointMode.MODE_SCAN_POINT) {
            // While the video view is in front, a tap only notifies the listener and edits
            // nothing.
            if (this.isVideoOnFront) {
                drawFlyPointListener?.onMapClick()
                return
            }

            // isVideoOnFront is already false at this point, so in practice only
            // isMapOnClickEnabled decides whether the tap adds a scan-area point.
            if (isVideoOnFront || isMapOnClickEnabled) {
                //扫描区域
                this.scanAreaHelper?.draw(p0)
            }
        } else {
            addMarkerOnMap(p0)
        }
    }


    /**
     * Appends the point to mScanAreaPointQueue and redraws one polygon through all collected
     * points, removing the previous one first so only one exists; the outline is red, 4 px wide,
     * at zIndex 7.
     */
    private fun drawArea(latLng: LatLng) {

        mAreaPolygon?.also {
            it.remove()
        }

        mScanAreaPointQueue.add(latLng)

        val polylineOptions = PolygonOptions().apply {
            addAll(mScanAreaPointQueue)
            strokeColor(Color.RED)
            strokeWidth(4f)
            zIndex(7f)
        }
        mAreaPolygon = mAMap?.addPolygon(polylineOptions)
    }

    /**
     * 地图上添加航点
     */
    override fun addMarkerOnMap(p0: LatLng) {

        // Turns a tap into a type-210 waypoint appended to mWayPointQueue, inserting the takeoff
        // point first when the queue is empty; with the video view in front it only notifies the
        // listener.
        if (this.isVideoOnFront) {
            drawFlyPointListener?.onMapClick()
            return
        }

        // Taps add waypoints only while map clicks are enabled.
        if (isVideoOnFront || isMapOnClickEnabled) {
            // Once a queue of three or more ends with a type-211 point (drawn as L), further taps
            // are refused and the listener is reminded that the route is complete.
            if (mWayPointQueue != null && mWayPointQueue!!.size > 2) {

                val lastMission = mWayPointQueue!![mWayPointQueue!!.size-1]
                LogUtil.d(TAG, "lastMission:$lastMission")
                if (lastMission.getWayPointType() == 211) {
                    drawFlyPointListener?.airLineDrawCompleteRemind()
                    return
                }
            }

            //首个航点前先加入起飞点
            if (mWayPointQueue != null && mWayPointQueue!!.size == 0) {
                // Always true because mHomeLatLng is non-null; the first tap stores a type-208
                // point at the current home position in slot 0, with the default altitude, speed
                // and delay.
                if (mHomeLatLng != null) {

                    // Map2D takes longitude first and latitude second, as everywhere in this
                    // class.
                    val map2D = Map2D(mHomeLatLng.longitude, mHomeLatLng.latitude)
                    val mask = MissionWayPoint().apply {
                        altitude = AppConfig.DRAW_WAY_POINT_FLY_ALTITUDE  //默认相对高度
                        speed = AppConfig.DRAW_WAY_POINT_FLY_SPEED  //默认飞行速度
                        delay = AppConfig.DRAW_WAY_POINT_FLY_DELAY  //悬停时间
                        this.map2D = map2D
                        // Type 208 returns early in addWayPointOnMap, so the takeoff point is
                        // never drawn and consumes no label number.
                        setWayPointType(208)
                    }
                    mWayPointQueue?.add(mask)
                }
            }

            // The tapped point becomes a type-210 waypoint with the same defaults.
            val map2D = Map2D(p0.longitude, p0.latitude)
            val mask = MissionWayPoint().apply {
                altitude = AppConfig.DRAW_WAY_POINT_FLY_ALTITUDE  //默认相对高度
                speed = AppConfig.DRAW_WAY_POINT_FLY_SPEED  //默认飞行速度
                delay = AppConfig.DRAW_WAY_POINT_FLY_DELAY  //悬停时间
                this.map2D = map2D
                setWayPointType(210)
            }
            // Drawn before it is enqueued, so markIndex moves to this point's label and last()
            // below still returns the previous point. Example: first tap on an empty queue puts
            // the takeoff point in slot 0, labels the new marker 2 and then stores it in slot 1.
            addWayPointOnMap(mask)

            //连接两个航点间的距离
            if (mWayPointQueue?.size!! > 0) {
                //计算并绘制距离
                val lastLatLng = mWayPointQueue?.last()
                // Draws the dashed segment and a distance label from the previous last point to
                // the new one; on the first tap that previous point is the takeoff point at home.
                if (lastLatLng != null) {
                    drawRelatedToWayPoint(listOf(lastLatLng, mask))
                }
            }
            // After enqueuing, drawDistanceOnMap runs over the whole queue to recompute the total
            // distance and time and report them to the listener.
            mWayPointQueue?.add(mask)
            mWayPointQueue?.also {
                drawDistanceOnMap(it)
            }
        }
    }

    /**
     * 地图上添加航点
     */
    private fun addWayPointOnMap(p: MissionWayPoint): MissionWayPoint {

        // Types 208 and 209 are not drawn and take no number, and a point without a Map2D is
        // skipped; in both cases the point is returned unchanged.
        if (p.getWayPointType() == 208 || p.getWayPointType() == 209) {
            return p
        }

        if (p.getMap2D() == null) {
            return p
        }

        val markerOption = MarkerOptions().apply {
            position(LatLng(p.getMap2D()!!.latitude, p.getMap2D()!!.longitude))
            anchor(0.5f, 0.5f)
            zIndex(4f)
            // Markers can be dragged only while map clicks are enabled.
            draggable(isMapOnClickEnabled)
        }

        if (p.getWayPointType() == 211) {  //降落图标
            // A type-211 point consumes a number but shows the letter L.
            markIndex++
            if (p.isSelect()) {
                markerOption.icon(getWayPointMark("L", R.drawable.map_waypoint_select_bg))
            } else {
                markerOption.icon(getWayPointMark("L", R.drawable.map_waypoint_land))
            }

        } else if (p.getWayPointType() == 210) {
            // Pre-increment, so the label and the MarkStatus index agree. Example: with markIndex
            // at 1 the marker shows 2 and belongs to queue slot 1.
            val index = ++markIndex
            if (p.isSelect()) {
                markerOption.icon(getWayPointMark(index, R.drawable.map_waypoint_select_bg))
            } else {
                markerOption.icon(getWayPointMark(index, R.drawable.map_waypoint_bg))
            }
        } else if (p.getWayPointType() == 212) {

            // A type-212 point gets a numbered label on the land background and never the selected
            // background.
            markerOption.icon(getWayPointMark(++markIndex, R.drawable.map_waypoint_land))
        }

        // Points of any other type get the default icon and leave markIndex unchanged.
        val locationMarker = mAMap?.addMarker(markerOption)

        LogUtil.d(TAG, "markIndex:$markIndex")
        LogUtil.d(TAG, "latitude:${p.getMap2D()!!.getLatitude()}, longitude:${p.getMap2D()!!.getLongitude()}")

        locationMarker?.apply {
            // The marker's object holds MarkStatus(index, waypoint, selected); the click, drag and
            // navigation handlers read it back with a cast.
            `object` = MarkStatus(markIndex, p, p.isSelect())
        }
        if (p.isSelect()) {
            // A waypoint already flagged selected makes its new marker the selected marker; this
            // is how selection survives refreshAllWayPoint(false).
            mCurrentSelectMarker = locationMarker
        }

        return p
    }

    /**
     * 更新机上航点
     */
    override fun updateMarkerWayPoint(index: Int, mp: MissionWayPoint) {

        // index and mp are only logged; the map is rebuilt entirely from mWayPointQueue, in the
        // same sequence onMarkerDragEnd uses.
        LogUtil.d(TAG, "updateMarkerWayPoint====markIndex:$index")
        LogUtil.d(TAG, "updateMarkerWayPoint====latitude:${mp.getMap2D()?.getLatitude()}, longitude:${mp.getMap2D()?.getLongitude()}")
        LogUtil.d(TAG, "updateMarkerWayPoint====latitude:${mp.getMap2D()?.getLatitude()}, longitude:${mp.getMap2D()?.getLongitude()}")

        // Marker references are dropped before the clear so home and drone come back as new
        // markers.
        mPositionMark = null
        mHomeMark = null
        // Restarting at 1 makes the first drawn waypoint number 2 again, matching its slot plus
        // one.
        this.markIndex = 1
        this.mTotalFlyDistance = 0f

        // Cleared here and set again by moveToHomePosition when AppConfig.mapType is 0, which
        // re-adds the tile overlay.
        isAddForeign = false

        //清空内容重新绘制
        mAMap?.also { mAMap ->
            mAMap.clear()
        }

        //添加家的位置
        this.mHomeLatLng?.also {
            val map2D = Map2D(mHomeLatLng.longitude, mHomeLatLng.latitude)
            moveToHomePosition(map2D, false)
        }

        //添加飞机位置
        this.mDroneLatLng?.also {
            val map2D = Map2D(mDroneLatLng!!.longitude, mDroneLatLng!!.latitude)
            updateDronePosition(map2D, mYaw!!, mIsFlying, AppConfig.FLY_FOLLOW_MODE)
        }

        //绘制航点
        this.mWayPointQueue.apply {
            // Slot 0 is the takeoff point and is skipped.
            this?.forEachIndexed { i, it ->
                if (i != 0) {  //起点不用画出
                    addWayPointOnMap(it)
                }
            }
        }

        // Route line and distance labels need at least two points.
        if (this.mWayPointQueue != null && this.mWayPointQueue?.size ?: 0 > 1) {
            this.mWayPointQueue?.also {
                drawRelatedToWayPoint(it)
            }
        }
    }

    /**
     * Draws the dashed route first and then the distance labels, which also recompute and report
     * the totals.
     */
    private fun drawRelatedToWayPoint(it: List<MissionWayPoint>) {

        drawAirLineOnMap(it)

        drawDistanceOnMap(it)

    }

    /**
     * Total planned distance in meters, rebuilt from zero by each drawDistanceOnMap call.
     */
    var mTotalFlyDistance: Float = 0f
        set(totalFlyDistance) {
            field = totalFlyDistance
        }

    /**
     * Running label counter used while drawing; every redraw resets it to 1 so numbering restarts
     * at 2.
     */
    var markIndex: Int = 1

    /**
     * Total distance is the first point's altitude for the climb, plus the last point's altitude
     * for the descent, plus every horizontal leg; time comes from MissionUtil.flyTime with 3.0 for
     * the climb, 1.3 for the descent and each leg's start speed. Example: takeoff at 30 m, A 100 m
     * away, B 200 m beyond at 50 m gives 30 + 50 + 100 + 200 = 380 m.
     */
    private fun drawDistanceOnMap(myWayPoints: List<MissionWayPoint>) {  //绘制距离

        mTotalFlyDistance = 0f

        var totalTime = 0.0
        // With fewer than two points the total stays 0, no labels are drawn and the listener still
        // receives 0 distance and 0 time.
        if (myWayPoints.size > 1) {
            var preLatLng: Map2D? = myWayPoints[0].getMap2D()

            //起飞
            mTotalFlyDistance += myWayPoints.first().altitude.toFloat()
            totalTime += MissionUtil.flyTime(AppConfig.speedUp, 3.0, myWayPoints.first().altitude.toDouble())

            //降落
            mTotalFlyDistance += myWayPoints.last().altitude.toFloat()
            totalTime += MissionUtil.flyTime(AppConfig.speedUp, 1.3, myWayPoints.last().altitude.toDouble())

            for (i in 1 until myWayPoints.size) {
                val latLngPoint: Map2D? = myWayPoints[i].getMap2D()
                // A leg with a missing coordinate is skipped, and because preLatLng then becomes
                // null the following leg is skipped as well.
                if (preLatLng != null && latLngPoint != null) {
                    val calculatePointParam = calculateBetweenTwoPointParam(preLatLng, latLngPoint)
                    mTotalFlyDistance += calculatePointParam.first

                    // Each leg is timed with the speed of the point it starts from.
                    totalTime += MissionUtil.flyTime(AppConfig.speedUp, myWayPoints[i - 1].speed.toDouble(), calculatePointParam.first.toDouble())

                    if (mAMap != null) {
                        // Each leg's label sits at its midpoint, not draggable, at zIndex 4.
                        mAMap!!.addMarker(
                                MarkerOptions().position(LatLng(calculatePointParam.second.latitude, calculatePointParam.second.longitude))
                                        .icon(getWaypointDistanceMark(calculatePointParam.first))
                                        .zIndex(4f)
                                        .draggable(false)
                        )
                    }
                }
                preLatLng = latLngPoint
            }
        }

        // The listener receives meters and time, both as Float.
        drawFlyPointListener?.apply {
            this.updateTotalFlyDistance(this@AMapImpl.mTotalFlyDistance, totalTime.toFloat())
        }
    }

    /**
     * 依据航点绘制航线
     */
    private fun drawAirLineOnMap(myWayPoints: List<MissionWayPoint>) {  //绘制航线

        //连接航点
        val llArr = ArrayList<LatLng>()
        // Points without coordinates are left out and the line joins the remaining ones in queue
        // order.
        myWayPoints.forEach {
            if (it.getMap2D() == null) {
                return@forEach
            } else {
                llArr.add(LatLng(it.getMap2D()!!.latitude, it.getMap2D()!!.longitude))
            }
        }

        // Dashed line, 12 px, orange, at zIndex 4; the reference is kept in mLastPolyline.
        mLastPolyline = mAMap?.addPolyline(PolylineOptions().addAll(llArr)
                .width(mAirLineWidth)
                .color(mAirLineColor)
                .zIndex(4f)
                .setDottedLine(true)
        )
    }

    /**
     * 计算两点间在地图上的数据
     * 计算中间点坐标
     */
    private fun calculateBetweenTwoPointParam(m0: Map2D, m1: Map2D): Pair<Float, Map2D> {

        // The midpoint is the plain average of both longitudes and both latitudes. Example:
        // (114.0, 22.0) and (114.2, 22.4) give (114.1, 22.2).
        val calcPoint = Map2D((m1.longitude + m0.longitude) / 2, (m1.latitude + m0.latitude) / 2)

        //计算距离
        val twoPointDistance = calculateLineDistance(m0, m1)

        LogUtil.d(TAG, "calcPoint[${calcPoint.longitude}, ${calcPoint.latitude}]")

        LogUtil.d(TAG, "twoPointDistance=$twoPointDistance")
        // first is the leg length in meters, second its midpoint.
        return Pair(twoPointDistance, calcPoint)
    }


    /**
     * 当前选中的航点
     */
    var mCurrentSelectMarker: Marker? = null

    //是否多个navPoint模式标志位
    override fun setMultiplicityWayPointMode(isMultiplicity: Boolean) {
        this.isMultiplicity = isMultiplicity
    }


    /**
     * 点击航点
     */
    override fun onMarkerClick(clickedMarker: Marker): Boolean { //选点标记

        // Every branch returns true, marking the click as handled; with the video view in front
        // the click is only forwarded to the listener.
        if (this.isVideoOnFront) {
            drawFlyPointListener?.onMapClick()
            return true
        }

        //扫描区域选点
        if (isScanAreaMode == MissionWayPointMode.MODE_SCAN_POINT) {
            // In scan mode the helper handles the marker and the listener is told to show the
            // scan-area view.
            this.scanAreaHelper?.also {
                it.clickMarker(clickedMarker)
            }
            //展示
            drawFlyPointListener?.showDrawScanArea()
            return true
        }

        // Outside scan mode the marker's MarkStatus index is its queue slot plus one; markers
        // without one (home, drone, distance labels) are left alone.
        val markStatus = clickedMarker.`object` as? MarkStatus ?: return true
        val markStatusIndex = markStatus.getIndex()
        val isSelect = markStatus.isSelect()
        val missionWayPoint = markStatus.getMissionWayPoint()

        LogUtil.d(TAG, "$missionWayPoint")
        LogUtil.d(TAG, "markStatusIndex:$markStatusIndex")
        LogUtil.d(TAG, "isSelect:$isSelect")

        // A MarkStatus without a waypoint leaves the state as it is.
        if (missionWayPoint == null) {
            return true
        }

        //还原上次位置
        mCurrentSelectMarker?.also {
            // The hard cast holds because mCurrentSelectMarker is only ever assigned waypoint
            // markers, which all carry a MarkStatus.
            val markStatusPre = it.`object` as MarkStatus

            val missionWayPointPre = markStatusPre.getMissionWayPoint()
            val preIndex = markStatusPre.getIndex()

            LogUtil.d(TAG, "preIndex:$preIndex")
            LogUtil.d(TAG, "isSelect:${markStatusPre.isSelect()}")
            // Clicking another marker resets the previous one's icon and clears its flag in both
            // its MarkStatus and its queue slot; clicking the same marker again skips this, and
            // the toggle below handles it.
            if (preIndex != markStatusIndex) {
                if (missionWayPointPre.getWayPointType() == 211) {
                    mCurrentSelectMarker?.also { marker ->
                        marker.setIcon(getWayPointMark("L", R.drawable.map_waypoint_land))
                    }
                } else {
                    mCurrentSelectMarker?.also { marker ->
                        marker.setIcon(getWayPointMark(preIndex, R.drawable.map_waypoint_bg))
                    }
                }

                markStatusPre.setSelect(false)
                mWayPointQueue?.also { //真实航点 预选假航点的选择状态展示
                    it[preIndex - 1]?.setSelect(false)
                }
            }
        }

        //选中当前航点
        if (isSelect) {
            // A second click on a selected marker unselects it, restores the normal icon and
            // leaves nothing selected. Example: marker 3 selected and clicked again goes back to
            // the plain 3 icon.
            if (missionWayPoint.getWayPointType() == 211) {
                clickedMarker?.setIcon(getWayPointMark("L", R.drawable.map_waypoint_land))
            } else {
                clickedMarker?.setIcon(getWayPointMark(markStatusIndex, R.drawable.map_waypoint_bg))
            }

            mCurrentSelectMarker = null
        } else {
            // Otherwise the clicked marker gets the selected background and becomes the current
            // selection.
            if (missionWayPoint.getWayPointType() == 211) {
                clickedMarker?.setIcon(getWayPointMark("L", R.drawable.map_waypoint_select_bg))
            } else {
                clickedMarker?.setIcon(getWayPointMark(markStatusIndex, R.drawable.map_waypoint_select_bg))
            }
            mCurrentSelectMarker = clickedMarker
        }

        // The MarkStatus flag is flipped here.
        markStatus.setSelect(!markStatus.isSelect())

        mWayPointQueue?.also { //选中替换真实航点的选择状态
            // The queue's own flag is flipped separately, so the two stay in step only if they
            // matched before the click.
            it[markStatusIndex - 1]?.setSelect(!it[markStatusIndex - 1].isSelect)
        }

        //点击航点
        drawFlyPointListener?.apply {
            // Both listener calls run on every waypoint click, including one that unselects.
            showDrawWayPoint()
        }

        //展示修改航点参数对话框
        drawFlyPointListener?.updateWayPointCoord(missionWayPoint, markStatusIndex)

        return true
    }

    /**
     * 设置选中的航点参数
     */
    override fun setupSelectedWayPointParam(missionWayPoint: MissionWayPoint) {

        // Locates the edited waypoint in the queue by identity and stores it in the selected
        // marker's MarkStatus; when it is the first user waypoint, its altitude, delay, speed and
        // takeoff altitude are also copied to the takeoff point.
        LogUtil.d(TAG, "$missionWayPoint")
        mCurrentSelectMarker?.also {
            val markStatusPre = it.`object` as MarkStatus

            // The slot is the edited waypoint's own: after a delete or a drag the selected marker
            // can still name another waypoint's slot.
            val preIndex = mWayPointQueue!!.indexOfFirst { wp -> wp === missionWayPoint } + 1

            // indexOfFirst gives -1 when the object is absent, so k becomes 0 and nothing is
            // written.
            val k = preIndex
            if (k > 0 && k <= mWayPointQueue?.size!!) {
                markStatusPre.setMissionWayPoint(missionWayPoint)

                LogUtil.d(TAG, "k: $k")

                val wp: MissionWayPoint? = mWayPointQueue?.get(preIndex - 1)
                wp?.setAltitude(missionWayPoint.getAltitude())
                wp?.setDelay(missionWayPoint.getDelay())
                wp?.setSpeed(missionWayPoint.getSpeed())
                wp?.setTakeOffAltitude(missionWayPoint.getTakeOffAltitude())

                // Slot index 2 is the first user waypoint. Example: setting it to 50 m also sets
                // the takeoff point in slot 0 to 50 m, so the climb counted by drawDistanceOnMap
                // follows it.
                if (preIndex == 2) {
                    mWayPointQueue?.get(0)?.setAltitude(missionWayPoint.getAltitude())
                    mWayPointQueue?.get(0)?.setDelay(missionWayPoint.getDelay())
                    mWayPointQueue?.get(0)?.setSpeed(missionWayPoint.getSpeed())
                    mWayPointQueue?.get(0)?.setTakeOffAltitude(missionWayPoint.getTakeOffAltitude())
                }
            }
        }
    }

    /**
     * 移除航点
     */
    override fun removeWayPoint() {
        // Deleting needs a selected marker; without one it only logs an error.
        if (mCurrentSelectMarker == null) {
            LogUtil.e(TAG, "没有被选中航点，航点删除失败")
            return
        }

        // A queue holding only the takeoff point is left untouched.
        if (mWayPointQueue?.size ?: 0 > 1) {
            if (mCurrentSelectMarker != null) {

                val markStatusPre = mCurrentSelectMarker!!.`object` as MarkStatus

                val preIndex = markStatusPre.getIndex()

                // The selected marker's index minus one is its queue slot.
                mWayPointQueue?.removeAt(preIndex - 1)

                // A lone land point is dropped with its last waypoint. Example: [T, A, L] with A
                // deleted becomes [T, L], then [T].
                if (mWayPointQueue?.size == 2 && mWayPointQueue?.get(1)?.getWayPointType() == 211) {
                    mWayPointQueue?.removeAt(1)
                }

                // The new last point is flagged selected and reported with index equal to the
                // queue size, which is its slot plus one.
                mWayPointQueue?.last()?.also {
                    it.setSelect(true)

                    //删除航点时刷新下航点坐标修改参数
                    drawFlyPointListener?.apply {
                        updateWayPointCoord(it, mWayPointQueue?.size!!)
                    }
                }
            }

            // With only the takeoff point left, nothing stays selected.
            if (mWayPointQueue?.size ?: 0 <= 1) mCurrentSelectMarker = null

            // Passing false keeps the select flags, so the redraw makes the newly flagged last
            // point the selected marker.
            refreshAllWayPoint(false)
        }
    }

    /**
     * 移除航点
     */
    override fun removeWayPointTask() {   //清除航点

        // Resets counters, empties the waypoint and scan queues, the scan helper, the selection
        // and the area polygon, clears the map and redraws only home; the drone marker returns on
        // the next updateDronePosition because mPositionMark is null, and the flight track points
        // are kept.
        markIndex = 1
        mTotalFlyDistance = 0f

        mWayPointQueue?.also {
            it.clear()
        }

        mScanWayPointQueue?.also {
            it.clear()
        }

        scanAreaHelper?.also {
            it.clear()
        }

        mCurrentSelectMarker = null

        mPositionMark = null
        isAddForeign = false

        mAreaPolygon?.also {
            it.remove()
        }
        mScanAreaPointQueue?.also {
            it.clear()
        }

        //清空内容重新绘制
        mAMap?.also { mAMap ->
            mAMap.clear()
        }

        mHomeMark = null

        //添加家的位置
        this.mHomeLatLng?.also {
            val map2D = Map2D(mHomeLatLng!!.longitude, mHomeLatLng!!.latitude)
            moveToHomePosition(map2D, false)
        }

    }

    /**
     * 获取航线长度标记
     */
    private fun getWaypointDistanceMark(distance: Float): BitmapDescriptor {

        // Inflates a fresh label view on every call and renders it to a descriptor with
        // BitmapDescriptorFactory.fromView; the text comes from MapUtils.distanceUnitConverter.
        val inflater = LayoutInflater.from(mapView?.context)
        val distanceView = inflater.inflate(R.layout.map_two_point_distance_view, null)
        distanceView?.also {
            it.findViewById<TextView>(R.id.tv_distance)?.apply {
                setTextColor(mDistanceTxtColor)
                text = MapUtils.distanceUnitConverter(distance)
            }
        }

        return BitmapDescriptorFactory.fromView(distanceView)
    }

    /**
     * 获取航点图标数字
     */
    private fun getWayPointMark(markIndex: Int, bgResId: Int): BitmapDescriptor {

        // Inflates map_waypoint_view, puts the number in tv_mark and the given background in
        // iv_mark, and renders the view to an icon.
        val inflater = LayoutInflater.from(mapView?.context)

        val waypointView = inflater.inflate(R.layout.map_waypoint_view, null)
        val wayPointMarkTv: TextView? = waypointView?.findViewById(R.id.tv_mark) as TextView?
        wayPointMarkTv?.setText(markIndex.toString())
        val wayPointMarkIcon: ImageView? = waypointView?.findViewById(R.id.iv_mark) as ImageView?
        wayPointMarkIcon?.setImageResource(bgResId)

        return BitmapDescriptorFactory.fromView(waypointView)
    }

    /**
     * 获取航点图标字母
     */
    private fun getWayPointMark(letter: String, bgResId: Int): BitmapDescriptor {

        // Same as the numeric overload with a letter label; this class uses it only for L.
        val inflater = LayoutInflater.from(mapView?.context)

        val waypointView = inflater.inflate(R.layout.map_waypoint_view, null)
        val wayPointMarkTv: TextView? = waypointView?.findViewById(R.id.tv_mark) as TextView?
        wayPointMarkTv?.setText(letter)
        val wayPointMarkIcon: ImageView? = waypointView?.findViewById(R.id.iv_mark) as ImageView?
        wayPointMarkIcon?.setImageResource(bgResId)

        return BitmapDescriptorFactory.fromView(waypointView)
    }

    /**
     * 航点拖动
     */
    override fun onMarkerDragStart(p0: Marker?) {

    }

    /**
     * Only scan-mode markers are updated while the drag is still moving; waypoint markers are
     * handled when the drag ends.
     */
    override fun onMarkerDrag(marker: Marker?) {

        if (marker == null) {
            return
        }

        //如果是扫描模式
        if (isScanAreaMode == MissionWayPointMode.MODE_SCAN_POINT) {
            this.scanAreaHelper?.also {
                it.dragMarkerHandle(marker)
            }
        }
    }

    /**
     * Scan mode hands the drop to the helper; otherwise the dropped position is written into the
     * waypoint and the whole map is rebuilt.
     */
    override fun onMarkerDragEnd(p0: Marker) {

        //如果是扫描模式
        if (isScanAreaMode == MissionWayPointMode.MODE_SCAN_POINT) {
            this.scanAreaHelper?.also {
                it.dragMarkerHandle(p0)
            }

            return
        }
        val position = p0.position

        // Only waypoint markers are draggable here, since home, drone, location and distance
        // markers are created with draggable false.
        val markStatus = p0.`object` as MarkStatus
        val markIndex = markStatus.getIndex()

        //需要更新mWayPointQueue中航点参数
        val drotList = mWayPointQueue
        // This is the queue's own Map2D, changed in place, so any other waypoint that shares the
        // same Map2D moves with it.
        val map2D = drotList?.get(markIndex - 1)?.map2D

        //更新航点参数
        map2D?.latitude = position.latitude
        map2D?.longitude = position.longitude

        LogUtil.d(TAG, "markIndex:$markIndex")
        LogUtil.d(TAG, "latitude:${position?.latitude}, longitude:${position?.longitude}")
        LogUtil.d(TAG, "latitude:${map2D?.getLatitude()}, longitude:${map2D?.getLongitude()}")

        //位置变换需要更新
        mPositionMark = null
        mHomeMark = null
        this.markIndex = 1
        this.mTotalFlyDistance = 0f

        isAddForeign = false

        //清空内容重新绘制
        mAMap?.also { mAMap ->
            mAMap.clear()
        }

        //添加家的位置
        this.mHomeLatLng?.also {
            val map2D = Map2D(mHomeLatLng.longitude, mHomeLatLng.latitude)
            moveToHomePosition(map2D, false)
        }

        //添加飞机位置
        this.mDroneLatLng?.also {
            val map2D = Map2D(mDroneLatLng!!.longitude, mDroneLatLng!!.latitude)
            updateDronePosition(map2D, mYaw!!, mIsFlying, AppConfig.FLY_FOLLOW_MODE)
        }

        //绘制航点
        this.mWayPointQueue.apply {
            this?.forEachIndexed { i, it ->
                if (i != 0) {  //起点不用画出
                    addWayPointOnMap(it)
                }
            }
        }

        if (this.mWayPointQueue != null && this.mWayPointQueue?.size ?: 0 > 1) {
            this.mWayPointQueue?.also {
                drawRelatedToWayPoint(it)
            }
        }

        //刷新下航点坐标修改参数
        drawFlyPointListener?.apply {
            // drotList is the same list as mWayPointQueue, so this reports the moved waypoint with
            // its index.
            val miss = drotList!![markIndex - 1]
            updateWayPointCoord(miss, markIndex)
        }
    }

    /**
     * 加载地图
     */
    override fun onMapCreate(savedInstanceState: Bundle?) {
        // Forwards onCreate to the MapView and starts on the normal map type.
        mapView?.onCreate(savedInstanceState)

        setupMapShowType(1)
    }

    /**
     * The overload without a Bundle does nothing.
     */
    override fun onMapCreate() {}

    /**
     * 保存地图状态
     *
     * @param outState
     */
    override fun onMapSaveInstanceState(outState: Bundle?) {
        // The host must forward its lifecycle calls through these methods for the MapView to work.
        mapView?.also {
            it.onSaveInstanceState(outState)
        }
    }

    /**
     * mapType 0 layers in the URL tile overlay; any other value removes it and shows satellite
     * imagery.
     */
    override fun onMapStart() {
        if (AppConfig.mapType == 0) {
            addForeignMapSupport()
        } else {
            tileOverlay?.also { tileOverlay ->
                tileOverlay.remove()
            }
            mAMap?.also {
                it.setMapType(AMap.MAP_TYPE_SATELLITE)
            }
        }
    }

    /**
     * 开始活动
     */
    override fun onMapResume() {
        mapView?.also {
            it.onResume()
        }
    }

    /**
     * 暂停地图
     * 必须重写以下方法
     */
    override fun onMapPause() {
        mapView?.also {
            it.onPause()
        }
    }

    /**
     * 停止活动
     */
    override fun onMapStop() {
        // Stopping removes the tile overlay; onMapStart adds it again when mapType is 0.
        tileOverlay?.also { tileOverlay ->
            tileOverlay.remove()
        }
    }

    /**
     * 销毁地图
     * 必须重写以下方法
     */
    override fun onMapDestroy() {
        mapView?.also {
            it.onDestroy()
        }
    }

    /**
     * 内存警告
     */
    override fun onMapLowMemory() {
        mapView?.also {
            it.onLowMemory()
        }
    }

    /**
     * A full redraw that also drops the selection and clears every waypoint's select flag.
     */
    override fun mapClear() {
        refreshAllWayPoint(true)
    }

    /**
     * 重绘当前地图上无人机图标位置和飞行轨迹
     */
    override fun updateDronePosition(map2D: Map2D, yaw: Float, isFlying: Boolean, followMode: Int) {

        // Stores yaw, flying state and position so later redraws can repeat this call.
        this.mYaw = yaw
        this.mIsFlying = isFlying

        val position = LatLng(map2D.getLatitude(), map2D.getLongitude())
        mDroneLatLng = position

        //首次或者更新无人机位置信息
        if (mPositionMark == null) {
            // Added once at zIndex 8, above waypoints at 4 and home at 2; later calls only move,
            // rotate and re-icon it.
            mPositionMark = mAMap?.addMarker(MarkerOptions()
                    .position(position)
                    .anchor(0.5f, 0.5f)
                    .icon(mDroneBitmapDescIcon)
                    .zIndex(8f)
                    .rotateAngle(-yaw)
                    .draggable(false)
            )

        } else {
            mPositionMark?.also {
                it.position = position
            }
            mPositionMark?.also {
                // The marker is rotated by the negated yaw.
                it.rotateAngle = (-(yaw))
            }
            mPositionMark?.also {
                it.setIcon(mDroneBitmapDescIcon)
            }
        }

        //绘制轨迹
        if (!isFlying) {
            // When not flying the collected points are discarded and the method returns before
            // drawing any track or moving the camera.
            mFlyTrackPointQueue?.also {
                it.clear()
            }
            return
        } else {
            mFlyTrackPointQueue?.add(position)

            //重绘轨迹
            mFlyTrackLine?.also { flyTrackLine ->
                flyTrackLine.remove()
            }
            // The track line is rebuilt from every collected point on each update: 6 px, red,
            // zIndex 4.
            mFlyTrackLine = mAMap?.addPolyline(PolylineOptions()
                    .addAll(mFlyTrackPointQueue)
                    .width(mFlyTrackAirLineWidth)
                    .zIndex(4f)
                    .color(mFlyTrackLineColor)
            )

            //每12个轨迹点移动一次视角
            if (mFlyTrackPointQueue.size % 12 == 0) {
                // Example: the 12th, 24th and 36th points recenter the camera even when followMode
                // is 0.
                val mapCameraUpdateFactory = CameraUpdateFactory.newLatLng(position)
                mAMap?.moveCamera(mapCameraUpdateFactory)
            }

            // With followMode 0 only the every-12th recenter happens; any other value recenters on
            // every update.
            if(followMode == 0){
                return
            }

            val mapCameraUpdateFactory = CameraUpdateFactory.newLatLng(position)
            mAMap?.moveCamera(mapCameraUpdateFactory)
        }
    }

    /**
     * 移动到HOME点位置
     */
    override fun moveToHomePosition(map2D: Map2D, isMoveHome: Boolean) {

        // Records home for this class and the scan helper, adds or moves the home marker,
        // reapplies the map source and optionally moves the camera to home.
        LogUtil.d(TAG, "moveToHomePosition")

        val position = LatLng(map2D.getLatitude(), map2D.getLongitude())
        // The scan helper receives the same LatLng.
        mHomeLatLng = position

        this.scanAreaHelper?.also {
            it.mHomeLatLng = position
        }

        if (mHomeMark == null) {
            mHomeMark = mAMap?.addMarker(MarkerOptions()
                    .position(position)
                    .anchor(0.5f, 0.5f)
                    .icon(mHomeBitmapDescIcon)
                    .zIndex(2f)
                    .draggable(false)
            )
        } else {
            mHomeMark?.also {
                it.position = position
            }
            mHomeMark?.also {
                it.setIcon(mHomeBitmapDescIcon)
            }
        }

        // Redraw methods clear isAddForeign before calling here, so this is where the tile overlay
        // comes back after a map clear.
        if (AppConfig.mapType == 0) {
            addForeignMapSupport()
        } else {
            tileOverlay?.also { tileOverlay ->
                tileOverlay.remove()
            }
            mAMap?.also {
                it.setMapType(AMap.MAP_TYPE_SATELLITE)
            }
        }


        // Example: a maxZoomLevel of 20 places the camera at zoom 16 with no tilt or bearing;
        // maxZoomLevel!! throws when there is no map.
        if (isMoveHome) {
            LogUtil.d(TAG, "maxZoomLevel:${mAMap?.maxZoomLevel}")

            val mapCameraUpdateFactory = CameraUpdateFactory.newCameraPosition(
                    CameraPosition(position, mAMap?.maxZoomLevel!! - 4f, 0f, 0f))
            mAMap?.also { mAMap ->
                mAMap.moveCamera(mapCameraUpdateFactory)
            }
        }
    }

    /**
     * The overlay currently on the map; each add removes the previous one first so only one exists
     * at a time.
     */
    private var tileOverlay: TileOverlay? = null

    /**
     * isAddForeign must be true before the overlay asks for tiles, otherwise the provider returns
     * null for every tile.
     */
    private fun addForeignMapSupport() {
        isAddForeign = true

        tileOverlay?.also { tileOverlay ->
            tileOverlay.remove()
        }

        // Disk caching is off and memory caching is on at 8388608 bytes (8 MiB); the zIndex of
        // -8888 keeps the tiles below the markers and lines drawn here at zIndex 2 to 8.
        val ncs = mAMap?.addTileOverlay(TileOverlayOptions()
                .tileProvider(mTileOverlay) // 设置瓦片图层的提供者
                .diskCacheEnabled(false)
                .diskCacheDir(Environment.getExternalStorageDirectory().absolutePath + "/")
                .diskCacheSize(104857600)
                .memoryCacheEnabled(true)
                .memCacheSize(8388608)
                .zIndex(-8888f)
        )
        this.tileOverlay = ncs
    }

    /**
     * 0 follows AppConfig.mapType as onMapStart does, 1 removes the overlay and shows the normal
     * map, and any other value changes nothing.
     */
    override fun setupMapShowType(mapType: Int) {
        when (mapType) {
            0 -> {
                if (AppConfig.mapType == 0) {
                    addForeignMapSupport()
                } else {
                    tileOverlay?.also { tileOverlay ->
                        tileOverlay.remove()
                    }
                    mAMap?.also {
                        it.setMapType(AMap.MAP_TYPE_SATELLITE)
                    }
                }
            }
            1 -> {
                tileOverlay?.also { tileOverlay ->
                    tileOverlay.remove()
                }
                mAMap?.also {
                    it.setMapType(AMap.MAP_TYPE_NORMAL)
                }

            }
        }
    }

    /**
     * Replaces the shown mission with the given list: resets counters, clears the map and area
     * polygon, redraws the drone, draws the points through the scan helper or as waypoints, adds
     * home last and moves the camera to an overview.
     */
    override fun addWayPointListOnMap(myWayPoints: LinkedList<MissionWayPoint>) {

        mCurrentSelectMarker = null
        this.markIndex = 1
        this.mTotalFlyDistance = 0f

        mPositionMark = null
        mHomeMark = null

        isAddForeign = false

        //清空内容重新绘制
        mAMap?.also { mAMap ->
            mAMap.clear()
        }

        mAreaPolygon?.also {
            it.remove()
        }
        mScanAreaPointQueue?.also {
            it.clear()
        }


        //添加飞机位置
        this.mDroneLatLng?.also {
            val map2D = Map2D(mDroneLatLng!!.longitude, mDroneLatLng!!.latitude)
            updateDronePosition(map2D, mYaw!!, mIsFlying, AppConfig.FLY_FOLLOW_MODE)
        }


        if (isScanAreaMode == MissionWayPointMode.MODE_SCAN_POINT) {
            this.scanAreaHelper?.also {
                it.clear()
            }

            this.scanAreaHelper?.also {
                // Helper clicks are switched on for the replay and off afterwards, so the helper
                // ends with clicks disabled whatever its setting was before.
                it.mapOnClickEnabled(true)
            }
            myWayPoints.forEach {
                it.getMap2D()?.also {
                    this.scanAreaHelper?.also { helper ->
                        helper.draw(LatLng(it.latitude, it.longitude))
                    }
                }
            }
            this.scanAreaHelper?.also {
                it.refreshAll()
            }
            this.scanAreaHelper?.also {
                it.mapOnClickEnabled(false)
            }
        } else {

            // The caller's list is kept by reference, so later edits here change that same list.
            this.mWayPointQueue = myWayPoints
            //绘制航点
            this.mWayPointQueue.apply {
                // Every entry is passed on, including slot 0; addWayPointOnMap skips 208 and 209
                // itself.
                this?.forEachIndexed { i, it ->
                    addWayPointOnMap(it)
                }
            }

            //绘制航线和距离
            this.mWayPointQueue.apply {
                this?.also {
                    if (it.size > 1) {
                        drawRelatedToWayPoint(it)
                    }
                }
            }
        }

        //添加家的位置
        this.mHomeLatLng?.also {
            val map2D = Map2D(mHomeLatLng.longitude, mHomeLatLng.latitude)
            moveToHomePosition(map2D, false)
        }

        // Needs more than two points to move the camera.
        drawOverView(myWayPoints)
    }

    /** 绘制区域俯视图
     *
     */
    private fun drawOverView(myWayPoints: LinkedList<MissionWayPoint>){

        //更新视角
        if(myWayPoints.size > 2){
            // Centers on the middle element. Example: 5 points center on index 2, at maxZoomLevel
            // minus 4.
            val map2D = myWayPoints[myWayPoints.size / 2].map2D
            var calcPoint: LatLng? = null
            map2D?.let {
                calcPoint = LatLng(map2D.latitude, map2D.longitude)
            }

            // A middle point without coordinates leaves the camera where it is.
            calcPoint ?: return

            val mapCameraUpdateFactory = CameraUpdateFactory.newCameraPosition(
                    CameraPosition(calcPoint!!, mAMap?.maxZoomLevel!! - 4f, 0f, 0f))
            mAMap?.also { mAMap ->
                mAMap.moveCamera(mapCameraUpdateFactory)
            }
        }
    }

    /**
     * 更新航点
     */
    private fun restMarkerStatus(marker: Marker?) { //航点选中改为不选中

        // Clears the select flag of the queue slot that the given marker's MarkStatus points to.
        if (this.mWayPointQueue == null) {
            return
        }

        marker?.also {
            val markStatust = marker.`object` as MarkStatus
            val markIndex = markStatust.getIndex()
            mWayPointQueue?.also {
                val waypoint = it[markIndex - 1]
                if (waypoint != null) {
                    waypoint.setSelect(false)
                }
            }
        }
    }

    /**
     * Central redraw: drops marker references, resets counters, empties the area queues, clears
     * the map and redraws home, drone, then scan or waypoint content and finally the flight track;
     * isAll also clears the selection and every waypoint's flag.
     */
    override fun refreshAllWayPoint(isAll: Boolean) {

        mPositionMark = null
        mHomeMark = null
        this.markIndex = 1
        this.mTotalFlyDistance = 0f

        isAddForeign = false

        mAreaPolygon?.also {
            it.remove()
        }
        mScanAreaPointQueue?.also {
            it.clear()
        }

        mScanAreaLineQueue?.also {
            it.clear()
        }

        //清空内容重新绘制
        mAMap?.also { mAMap ->
            mAMap.clear()
        }

        //添加家的位置
        this.mHomeLatLng?.also {
            val map2D = Map2D(mHomeLatLng.longitude, mHomeLatLng.latitude)
            moveToHomePosition(map2D, false)
        }

        //添加飞机位置
        this.mDroneLatLng?.also {
            val map2D = Map2D(mDroneLatLng!!.longitude, mDroneLatLng!!.latitude)
            updateDronePosition(map2D, mYaw!!, mIsFlying, AppConfig.FLY_FOLLOW_MODE)
        }


        // With isAll false the selected marker reference is kept and addWayPointOnMap sets it
        // again from the surviving flags.
        if (isAll) {
            mCurrentSelectMarker = null
        }

        // Scan mode redraws only the helper's content; the waypoint queue is not drawn.
        if (isScanAreaMode == MissionWayPointMode.MODE_SCAN_POINT) {
            this.scanAreaHelper?.also {
                it.refreshAll()
            }
        } else {
            //绘制航点
            this.mWayPointQueue.apply {
                this?.forEachIndexed { i, it ->
                    if (i != 0) {  //起点不用画出
                        // Flags are cleared before drawing, so no marker comes back selected.
                        if (isAll) {
                            it.setSelect(false)
                        }
                        addWayPointOnMap(it)
                    }
                }
            }

            this.mWayPointQueue.also {
                if(it != null){
                    if (it.size > 1) {
                        drawRelatedToWayPoint(it)
                    }
                    // Runs even for zero or one points, so the listener receives a total of 0
                    // then.
                    drawDistanceOnMap(it)
                }
            }
        }

        // The track is redrawn only with more than two points, and here at mAirLineWidth (12 px)
        // rather than the 6 px used during live updates.
        if (mFlyTrackPointQueue.size > 2) {
            mFlyTrackLine = mAMap?.addPolyline(PolylineOptions()
                    .addAll(mFlyTrackPointQueue)
                    .width(mAirLineWidth)
                    .zIndex(4f)
                    .color(mFlyTrackLineColor)
            )
        }
    }

    /**
     * Straight-line distance in meters from AMapUtils, with each Map2D turned into a LatLng.
     */
    override fun calculateLineDistance(map2D0: Map2D, map2D1: Map2D): Float {
        return AMapUtils.calculateLineDistance(LatLng(map2D0.latitude, map2D0.longitude),
                LatLng(map2D1.latitude, map2D1.longitude))
    }

    /**
     * 航点
     */
    var mWayPointQueue: LinkedList<MissionWayPoint>? = LinkedList<MissionWayPoint>()

    /**
     * Null until setWayPointList runs in scan mode; getWayPointList may append a closing land
     * point to it.
     */
    var mScanWayPointQueue: LinkedList<MissionWayPoint>? = null

    /**
     * 获取航点列表
     */
    override fun getWayPointList(): LinkedList<MissionWayPoint>? {

        // In scan mode with drawn points it returns the scan queue; with no points it empties the
        // scan queue and redraws the drone, and in every other case it returns mWayPointQueue.
        if (isScanAreaMode == MissionWayPointMode.MODE_SCAN_POINT) {

            this.scanAreaHelper?.also {
                val list = it.commitLatLngList
                if (list != null) {
                    if (list.size <= 0) {
                        mScanWayPointQueue?.also {
                            it.clear()
                        }

                        //添加飞机位置
                        this.mDroneLatLng?.also {
                            val map2D = Map2D(mDroneLatLng!!.longitude, mDroneLatLng!!.latitude)
                            updateDronePosition(map2D, mYaw!!, mIsFlying, AppConfig.FLY_FOLLOW_MODE)
                        }
                    } else {
                        mScanWayPointQueue?.apply {
                            // A closing type-211 point is appended only when the scan queue has
                            // more than one point and does not already end with one, so repeated
                            // calls add it once.
                            if (size > 1) {
                                if (mScanWayPointQueue?.last()?.getWayPointType() == 211) {
                                    return@apply
                                }
                                val firstWayPoing = mScanWayPointQueue?.first()
                                // The closing point takes the first point's altitude, speed and
                                // coordinate.
                                val endPoint = MissionWayPoint().apply {
                                    if (firstWayPoing != null) {
                                        altitude = firstWayPoing.getAltitude()  //默认相对高度
                                        speed = firstWayPoing.getSpeed()  //默认飞行速度
                                        map2D = firstWayPoing.getMap2D()
                                        setWayPointType(211)
                                    }
                                }
                                mScanWayPointQueue?.add(endPoint)
                            }
                        }
                        // Falls back to mWayPointQueue when no scan queue was ever set.
                        return mScanWayPointQueue ?: mWayPointQueue
                    }
                }
            }
        }
        return mWayPointQueue
    }

    /**
     * 设置航点列表
     */
    override fun setWayPointList(ms: LinkedList<MissionWayPoint>?) {
        // The list is kept by reference in whichever queue matches the current mode.
        if (isScanAreaMode == MissionWayPointMode.MODE_SCAN_POINT) {
            this.mScanWayPointQueue = ms
        } else {
            this.mWayPointQueue = ms
        }
    }

    /**
     * 获取扫描范围
     */
    override fun getScanAreaPointQueue(): LinkedList<LatLng> {
        // The live queue filled by drawArea, not a copy.
        return mScanAreaPointQueue
    }

    /**
     * 获取总距离
     */
    override fun getTotalFlyDistance(): Float? {
        return this.mTotalFlyDistance
    }


    /**
     * 上一个航点
     */
    override fun preWayPoint(preIndex: Int) {
        // preIndex is only logged; the move is driven by the selected marker's MarkStatus index.
        LogUtil?.d(TAG, "preIndex=$preIndex")
        //选中上一个航点坐标
        if (mCurrentSelectMarker != null && mWayPointQueue != null) {
            val markStatus = mCurrentSelectMarker!!.`object` as MarkStatus
            val curIndex = markStatus.getIndex()
            curIndex.apply {
                // Indexes 1 and 2 cannot step back, so the selection never reaches the takeoff
                // point. Example: at index 4, slot 3 is unselected, slot 2 selected and the index
                // becomes 3.
                if (this < 3) {
                    return
                } else {
                    mWayPointQueue?.also {
                        it[markStatus.getIndex() - 1]?.setSelect(false)
                    }
                    mWayPointQueue?.also {
                        it[markStatus.getIndex() - 2]?.apply {
                            setSelect(true)
                            markStatus.setIndex(markStatus.getIndex() - 1)
                            markStatus.setSelect(true)
                            markStatus.setMissionWayPoint(this)

                            mCurrentSelectMarker?.also {
                                it.`object` = markStatus
                            }
                            //刷新下航点坐标修改参数
                            drawFlyPointListener?.updateWayPointCoord(this, markStatus.getIndex())
                        }
                    }

                    // The redraw turns the newly flagged waypoint into the selected marker.
                    refreshAllWayPoint(false)
                }
            }
        }
    }

    /**
     * 下一个航点
     */
    override fun nextWayPoint(nextIndex: Int) {
        // nextIndex is only logged; the selected marker's MarkStatus index decides the move.
        LogUtil?.d(TAG, "nextIndex=$nextIndex")
        LogUtil?.d(TAG, "preIndex=$nextIndex")
        //选中下一个航点坐标
        if (mCurrentSelectMarker != null && mWayPointQueue != null) {
            val markStatus = mCurrentSelectMarker!!.`object` as MarkStatus
            val curIndex = markStatus.getIndex()
            curIndex.apply {
                // Example: with 4 points, index 3 moves to index 4 by selecting slot 3; at index 4
                // the check 5 > 4 stops.
                if (this + 1 > mWayPointQueue?.size!!) {
                    return
                } else {
                    mWayPointQueue?.also {
                        it[markStatus.getIndex() - 1]?.setSelect(false)
                    }
                    mWayPointQueue?.also {
                        it[markStatus.getIndex()]?.apply {
                            setSelect(true)
                            markStatus.setIndex(markStatus.getIndex() + 1)
                            markStatus.setSelect(true)
                            markStatus.setMissionWayPoint(this)

                            mCurrentSelectMarker?.also {
                                it.`object` = markStatus
                            }

                            //刷新下航点坐标修改参数
                            drawFlyPointListener?.updateWayPointCoord(this, markStatus.getIndex())
                        }
                    }
                    refreshAllWayPoint(false)
                }
            }
        }
    }

    /**
     * 地图是否可点击 是航点设置中可点击
     */
    override fun mapOnClickEnabled(isEnabled: Boolean) {
        // The flag gates waypoint taps and marker dragging here and is forwarded to the scan
        // helper as well.
        this.isMapOnClickEnabled = isEnabled
        //扫描区域
        this.scanAreaHelper?.also {
            this.scanAreaHelper!!.mapOnClickEnabled(isEnabled)
        }
    }

    /**
     * 是否在视频界面
     */
    override fun videoOnFront(isOnFront: Boolean) {
        // While true, map and marker taps only notify the listener.
        isVideoOnFront = isOnFront
    }




    /**
     * 设置降落航点参数
     */
    override fun setLandWayPoint(currentWaypointCounts: Int): Int {
        // Returns -1 when the queue is empty, the count differs from its size, the last point is
        // already type 211, or, unless AppConfig.FLY_LAND_POINT_AUTO is 1, the last point is not
        // selected; otherwise returns 1.
        LogUtil.d(TAG, "index:$currentWaypointCounts")
        mWayPointQueue?.apply {
            if (size < 1 || currentWaypointCounts != size) {
                return -1
            } else { //在最后追加降落航点

                if (mWayPointQueue!![currentWaypointCounts - 1].getWayPointType() == 211) {
                    return -1
                }

                if (AppConfig.FLY_LAND_POINT_AUTO != 1) {
                    if (!mWayPointQueue!![currentWaypointCounts - 1].isSelect) {
                        return -1
                    }
                }

                get(0)?.also { firstWayPoint ->
                    LogUtil.d(TAG, "${firstWayPoint}?")

                    val endPoint = MissionWayPoint().apply {
                        // A copy, so dragging the land point leaves the takeoff point in place.
                        map2D = firstWayPoint.getMap2D()?.let { Map2D(it.longitude, it.latitude).apply { MAP_TYPE = it.MAP_TYPE } }
                        // The land point takes the last waypoint's altitude, speed, delay, pitch
                        // and yaw. Example: [T, A, B] with B selected and count 3 becomes [T, A,
                        // B, L].
                        altitude = get(currentWaypointCounts - 1).getAltitude()  //默认相对高度
                        speed = get(currentWaypointCounts - 1).getSpeed()  //默认飞行速度
                        delay = get(currentWaypointCounts - 1).getDelay()  //悬停时间

                        pitch = get(currentWaypointCounts - 1).getPitch()
                        yaw = get(currentWaypointCounts - 1).getYaw()  //朝向

                        setWayPointType(211)
                    }
                    mWayPointQueue?.add(endPoint)

                }

                // The redraw with true clears every selection after the append.
                refreshAllWayPoint(true)
            }
        }
        // Also reached when mWayPointQueue is null, so 1 alone does not prove a point was added.
        return 1
    }

    /**
     * 更新降落航点
     */
    override fun updateMissionMarkFromIndex(updateLandWayPoint: MissionWayPoint): Int? {

        // Marks the first waypoint for which MapUtils.abs returns true as type 212 and selected,
        // redraws and returns its slot; returns -1 when none matches.
        mWayPointQueue?.forEachIndexed { index, missionWayPoint ->
            if (MapUtils.abs(updateLandWayPoint, missionWayPoint)) {
                missionWayPoint.setWayPointType(212)
                missionWayPoint.setSelect(true)
                refreshAllWayPoint(false)
                return index
            }
        }
        return -1
    }

    /**
     * 设置扫描区域模式
     */
    override fun scanAreaMode(isScanAreaMode: MissionWayPointMode) {
        this.isScanAreaMode = isScanAreaMode
    }

    /**
     * 扫描区域区域完成画区域
     */
    override fun completeDrawArea(scanAreaParam: ScanAreaParam): LinkedList<LatLng>? {
        // Returns the helper's point list; with more than 400 points it is returned without
        // drawing the route or distances and map clicks stay on, otherwise both are drawn and map
        // clicks are switched off.
        this.scanAreaHelper?.also {
            val value = this.scanAreaHelper!!.completeDrawArea(scanAreaParam)
            if (value != null) {
                if (value.size > 400) {
                    return value
                }

                this.scanAreaHelper?.also {
                    it.drawPolyline()
                }

                this.scanAreaHelper?.also {
                    it.drawDistanceOnMap()
                }

                //关闭地图点击
                mapOnClickEnabled(false)
                return value
            }
        }
        return null
    }

    /**
     * Returns the helper only in scan mode, null in any other mode.
     */
    fun getMapScanAreaHelper(): MapScanAreaHelper? {
        return if (isScanAreaMode == MissionWayPointMode.MODE_SCAN_POINT) {
            this.scanAreaHelper
        } else {
            null
        }
    }

    override fun getCurrentZoom(): Float {
        // 0 when there is no map or camera position.
        return mAMap?.cameraPosition?.zoom ?: 0f
    }

    /**
     * 禁飞区范围
     */
    private var mNoFlyZoneCircle: Circle? = null

    /**
     * 添加禁飞区
     * @param radius 半径
     * @param map2D 圆心
     */
    override fun addNoFlyZone(radius: Int, map2D: Map2D) {

        // Only one circle exists at a time; the previous one is removed before the new one is
        // added.
        mNoFlyZoneCircle?.also {
            it.remove()
        }

        val center = LatLng(map2D.latitude, map2D.longitude)
        mNoFlyZoneCircle = mAMap?.addCircle(CircleOptions().apply {
            center(center)
            // AMap circle radii are in meters.
            radius(radius.toDouble())
            strokeColor(Color.RED)
            zIndex(4f)
            strokeWidth(3f)
        })
    }

    override fun removeNoFlyZone() {
        mNoFlyZoneCircle?.also {
            it.remove()
        }
    }

    /**
     * 更新我的位置 暂时
     */
    override fun updateMyLocation(map2D: Map2D) {

        // Adds the location marker on the first call, then only moves it and resets its icon.
        LogUtil.d(TAG, "更新我的位置信息")
        //首次或者更新我的位置信息
        val position = LatLng(map2D.latitude, map2D.longitude)

        if (mLocationMark == null) {
            mLocationMark = mAMap?.addMarker(MarkerOptions()
                    .position(position)
                    .anchor(0.5f, 0.5f)
                    .icon(myLocationBitmapDescIcon)
                    .zIndex(8f)
                    .draggable(false)
            )

        } else {
            mLocationMark?.also {
                it.position = position
            }
            mLocationMark?.also {
                it.setIcon(myLocationBitmapDescIcon)
            }
        }
    }

    /**
     * Empties the track points and removes the drawn track line.
     */
    override fun clearFlyTrackLine() {
        mFlyTrackPointQueue?.also {
            it.clear()
        }
        mFlyTrackLine?.also {
            it.remove()
        }
    }

    companion object {

        val TAG = "AMapImpl"

        /**
         * Map2D takes longitude first, then latitude.
         */
        val defaultMap2D = Map2D(114.057939, 22.543527) //深圳

        /**
         * Template for the URL tile provider, filled with x, y and z in that order.
         */
        val TILE_URL = "http://mt0.google.cn/vt/lyrs=s@198&hl=zh-CN&gl=cn&src=app&x=%d&y=%d&z=%d&s="
        /**
         * Tile size in pixels, passed to the UrlTileProvider.
         */
        val TILE_WIDTH = 256
        val TILE_HEIGHT = 256
    }
}
