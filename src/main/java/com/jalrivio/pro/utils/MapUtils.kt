/*
 * Converts coordinates between WGS84 and GCJ-02 and does the spherical geometry used for mission
 * planning: great-circle distance, route length, distance labels, degree spans for a metric
 * distance, polygon area in square kilometres, and conversion between latitude/longitude and a
 * local north/east plane. wgs2GCJ adds the offset that delta builds from transformLat and
 * transformLon, unless outOfChina reports the point lies outside its box. gcj2WGSExactly inverts
 * that offset by bisection over repeated wgs2GCJ calls. The Double distance is the base for the
 * Map2D overload and distanceByLatLng. No method here writes any field, so calls need no order.
 */
package com.jalrivio.pro.utils

import com.amap.api.maps.model.LatLng
import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import java.math.BigDecimal
import java.util.Locale
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 坐标转换工具
 * GPS --->GCJ
 * WGS --->GCJ
 */
object MapUtils {
    /**
     * Used only by delta, transformLat and transformLon; the distance, area and span methods use
     * Math.PI instead.
     */
    private var PI = 3.14159265358979324
    /**
     * AXIS and OFFSET are read only by delta, where they scale the transform results into
     * latitude-dependent degree offsets.
     */
    private var AXIS = 6378245.0
    private var OFFSET = 0.00669342162296594323

    private val X_PI = 3.14159265358979324 * 3000.0 / 180.0
    // 地球半径
    private const val CONSTANTS_RADIUS_OF_EARTH = 6371000
    // 海平面大气密度,15摄氏度时
    private const val CONSTANTS_AIR_DENSITY_SEA_LEVEL_15C = 1.225f
    // 0度的绝对值（开尔文):
    private const val CONSTANTS_ABSOLUTE_NULL_CELSIUS = -273.15f
    // 大气气体常数取决于气体成分
    private const val CONSTANTS_AIR_GAS_CONST = 287.1f
    // 自由落体加速度
    private const val CONSTANTS_ONE_G = 9.80665f

    /**
     * Used by the two local-plane conversions, while distance and the area math multiply by
     * Math.PI / 180 inline.
     */
    private const val M_DEG_TO_RAD = 0.01745329251994329576923690768489
    private const val M_RAD_TO_DEG = 57.295779513082320876798154814105
    /**
     * Float.MIN_VALUE is the smallest positive float, so the near-zero branches in the local-plane
     * conversions run only when the central angle is zero or vanishingly small.
     */
    private val epsilon = Float.MIN_VALUE
    private const val TAG = "MapUtils"


    /**
     * At least two characters wide with one decimal place, used for both the km and m labels.
     */
    const val FORMAT = "%2.1f"

    /**
     * 获取 狭义的两点距离
     * @param latA 经纬度 A点纬度
     * @param logA 经纬度 A点经度
     * @param latB 经纬度 B点纬度度
     * @param logB 经纬度 B点经度
     * @return 狭义的两点距离 米
     */
    fun distance(latA: Double, logA: Double, latB: Double, logB: Double): Double {
        // 将角度转换为弧度
        val radLatA = latA * Math.PI / 180
        // Spherical law of cosines: this gives the cosine of the central angle between the two
        // points.
        val radLatB = latB * Math.PI / 180
        var cosAngle = cos(radLatA) * cos(radLatB) * cos((logA - logB) * Math.PI / 180) + sin(radLatA) * sin(radLatB)
        // Rounding can push the cosine just past ±1 for equal or opposite points, where acos would
        // give NaN, so it is clamped.
        if (cosAngle > 1) {
            cosAngle = 1.0
        }
        if (cosAngle < -1) {
            cosAngle = -1.0
        }
        // Arc length is the angle times the 6371000 m radius; two points one degree of latitude
        // apart give 0.017453 rad, about 111195 m.
        return acos(cosAngle) * CONSTANTS_RADIUS_OF_EARTH
    }

    /**
     * 两点距离 米，两点须为同一坐标系
     */
    fun distance(pointA: Map2D, pointB: Map2D): Double {
        // Unwraps both points into the Double overload; no datum conversion happens here.
        return distance(pointA.latitude, pointA.longitude, pointB.latitude, pointB.longitude)
    }

    /**
     * 航线总长度 米：从 home 出发依次经过 points 中各点，不含返航段
     */
    fun distanceByLatLng(points: List<LatLng>, home: LatLng): Float {
        // Legs run from home to the first point, then point to point; an empty list gives 0, and
        // the sum stays Double until the final narrowing to Float.
        var total = 0.0
        var pre = home
        for (point in points) {
            total += distance(pre.latitude, pre.longitude, point.latitude, point.longitude)
            pre = point
        }
        return total.toFloat()
    }

    /**
     * 单位符换算
     */
    fun distanceUnitConverter(distance: Float): String {
        // At and above 1000 m both branches print kilometres, so 1111 becomes "1.1 km" and 1000
        // becomes "1.0 km". Anything smaller, negative values and NaN included, prints metres,
        // such as "199.0 m". Locale.US keeps the decimal separator a dot.
        return when {
            distance > 1000.0f -> // 1111米 -> 1.1公里
                String.format(Locale.US, "$FORMAT km", distance / 1000)
            distance == 1000.0f -> // 1000米 -> 1.0公里
                String.format(Locale.US, "$FORMAT km", distance / 1000)
            else -> // 199米 -> 199.0米
                String.format(Locale.US, "$FORMAT m", distance)
        }
    }

    /**
     * WGS84 to GCJ02
     */
    fun wgs2GCJ(wgLat: Double, wgLon: Double): DoubleArray {
        // Latitude goes at index 0 and longitude at index 1, the layout gcj2WGSExactly reads and
        // returns.
        val latlng = DoubleArray(2)
        // Points outside the box are returned unchanged.
        if (outOfChina(wgLat, wgLon)) {
            latlng[0] = wgLat
            latlng[1] = wgLon
            return latlng
        }
        val d = delta(wgLat, wgLon)
        latlng[0] = wgLat + d[0]
        latlng[1] = wgLon + d[1]
        return latlng
    }

    /**
     * GCJ02 to WGS84
     */
    fun gcj2WGSExactly(gcjLat: Double, gcjLon: Double): DoubleArray {
        // The search window spans 0.01 degree on each side of the input on each axis, so the WGS84
        // answer is assumed to lie within that distance.
        val initDelta = 0.01
        // Both axes must land within 1e-9 degree of the target before the loop stops early.
        val threshold = 0.000000001
        val wgs = doubleArrayOf(gcjLat - initDelta, gcjLon - initDelta)//二分查找的下界
        val gcj = doubleArrayOf(gcjLat + initDelta, gcjLon + initDelta)//二分查找的上界
        var mid: DoubleArray
        var i = 0.0
        while (true) {
            mid = doubleArrayOf((wgs[0] + gcj[0]) / 2, (wgs[1] + gcj[1]) / 2)//中间值
            val tmp = wgs2GCJ(mid[0], mid[1])//把中间值代入 中得到 预测GCJ-02值(tmp),反推出误差大小
            val delLat = tmp[0] - gcjLat//求出误差
            val delLon = tmp[1] - gcjLon

            if (abs(delLat) < threshold && abs(delLon) < threshold)//如果误差极小,返回
                break
            if (delLat > 0)//否则如果误差落在既定的阈值上下,就分别赋值给wgs(GCJ-02偏小),gcj(GCJ-02偏大)
                gcj[0] = mid[0]
            else
                wgs[0] = mid[0]
            // Longitude is bisected separately by the same rule; each axis halves its own window
            // every pass, which relies on wgs2GCJ growing with its input near the answer.
            if (delLon > 0)
                gcj[1] = mid[1]
            else
                wgs[1] = mid[1]
            // After 10000 passes the loop gives up and returns the latest midpoint, even if the
            // threshold was not met.
            i += 1
            if (i > 10000) {
                break
            }
        }
        return mid
    }

    /**
     * Evaluates transformLat and transformLon relative to longitude 105 and latitude 35, then
     * divides by latitude-dependent terms from AXIS and OFFSET. The 180 / PI factor yields the
     * degree offsets that wgs2GCJ adds. This method does no box check of its own.
     */
    fun delta(wgLat: Double, wgLon: Double): DoubleArray {
        var latlng = DoubleArray(2)
        var dLat = transformLat(wgLon - 105.0, wgLat - 35.0)
        var dLon = transformLon(wgLon - 105.0, wgLat - 35.0)
        val radLat = wgLat / 180.0 * PI
        var magic = sin(radLat)
        magic = 1 - OFFSET * magic * magic
        var sqrtMagic = sqrt(magic)
        dLat = dLat * 180 / (AXIS * (1 - OFFSET) / (magic * sqrtMagic) * PI)
        // Dividing by cos(radLat) makes the longitude offset grow toward the poles and blow up at
        // ±90 degrees.
        dLon = dLon * 180 / (AXIS / sqrtMagic * cos(radLat) * PI)
        latlng[0] = dLat
        latlng[1] = dLon
        return latlng
    }

    /**
     * In both transforms, x is the longitude offset and y the latitude offset, as delta passes
     * them; abs keeps the square root real when x is negative.
     */
    private fun transformLat(x: Double, y: Double): Double {
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    private fun transformLon(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return ret
    }

    /**
     * True when the point lies outside the rectangle from longitude 72.004 to 137.8347 and
     * latitude 0.8293 to 55.8271; the edges count as inside.
     */
    fun outOfChina(lat: Double, lon: Double): Boolean {
        return lon < 72.004 || lon > 137.8347 || (lat < 0.8293 || lat > 55.8271)
    }


    /**
     * 根据中心点纬度和距离，计算该距离对应的纬度跨度和经度跨度
     * @param center 中心点坐标
     * @param distance 距离（单位：米）
     * @return Pair 纬度跨度和经度跨度（单位：度）
     */
    fun calculateLl(center: LatLng, distance: Int): Pair<Double, Double> {
        val lat = center.latitude
        val top = lat * Math.PI / 180
        // Degrees per metre is 360 over the circumference, 2π · 6378137 · cos(lat). For 1000 m at
        // the equator both spans come to about 0.008983°, and at 60° the longitude span doubles to
        // about 0.017966°.
        val longitude = 2 * Math.PI * 6378.137 * 1000 * cos(top) // 地球在该纬度的长度
        val latitude = 2 * Math.PI * 6378.137 * 1000 // 地球长度

        val longDegree = 360.0 / longitude * distance
        val latDegree = 360.0 / latitude * distance
        // First is the latitude span, second the longitude span; near the poles cos(lat)
        // approaches 0 and the longitude span grows without bound.
        return Pair(latDegree, longDegree)
    }

    /**
     * 获取扫描面积
     * @param ring 区域的点位信息依次封闭最终形成区域
     * @return 面积（平方公里）
     */
    fun getScanAreaOfRegion(ring: List<LatLng>): BigDecimal {
        val EARTH_EQUATORIAL_RADIUS = 6378137

        // Metres per degree along the equator, about 111319.49.
        val rad = EARTH_EQUATORIAL_RADIUS * (Math.PI / 180)
        // Fewer than three vertices cannot enclose an area, so 0 is returned.
        if (3 > ring.size) {
            return BigDecimal(0)
        }
        var sumArea = 0.0
        var lastPoint: LatLng
        var curPoint: LatLng
        for (i in 0 until ring.size - 1) {
            lastPoint = ring[i]
            curPoint = ring[i + 1]
            // Shoelace term on a projection where x = longitude · rad · cos(latitude) and y =
            // latitude · rad, both in metres.
            sumArea += (((lastPoint.longitude * rad * cos(lastPoint.latitude * (Math.PI / 180)))
                    * (curPoint.latitude * rad) - ((curPoint.longitude * rad)
                    * cos(curPoint.latitude * (Math.PI / 180))) * (lastPoint.latitude * rad)))

        }
        // Closing edge from the last vertex back to the first, so the ring need not repeat its
        // start; if it does, this term is zero.
        lastPoint = ring[ring.size - 1]
        curPoint = ring[0]
        sumArea += (((lastPoint.longitude * rad * cos(lastPoint.latitude * (Math.PI / 180)))
                * (curPoint.latitude * rad) - ((curPoint.longitude * rad) *
                cos(curPoint.latitude * (Math.PI / 180))) * (lastPoint.latitude * rad)))

        // The absolute value makes clockwise and counter-clockwise rings give the same area.
        // Dividing by 10^6 turns square metres into square kilometres and always terminates, so
        // divide needs no rounding mode. A NaN or infinite sum makes the BigDecimal constructor
        // throw.
        return BigDecimal(Math.abs(0.5 * sumArea)).divide(BigDecimal(1000 * 1000))
    }

    /**
     * 转换geographic地理坐标 转换为 Local tangent平面坐标
     * @param origin lat,lng 待转换的点
     * @param center lat,lng 作为原点的参考点
     * @return 以center为原点的北东坐标
     */
    fun convertGeoToNed(origin: LatLng, center: LatLng): Pair<Double, Double> {
        // The result is north then east in metres, with center at (0, 0). For a point 0.001° due
        // north of a center on the equator, c is 1.745e-5 rad, k is about 1, and the result is
        // about (111.19, 0).
        val sLat = origin.latitude * M_DEG_TO_RAD
        val sLon = origin.longitude * M_DEG_TO_RAD
        val eLon = center.longitude * M_DEG_TO_RAD
        val eLat = center.latitude * M_DEG_TO_RAD
        val slat = sin(sLat)
        val clat = cos(sLat)
        val sLon_eLon = sLon - eLon
        val csLon_eLon = cos(sLon_eLon)
        val sd = sin(eLat)
        val cd = cos(eLat)
        // c is the central angle between the two points. k = c / sin(c) scales the projection so
        // distances from center are kept (azimuthal equidistant). Rounding can put the cosine a
        // hair above 1 for a point at center, so it is held to -1..1.
        val c = acos((sd * slat + cd * clat * csLon_eLon).coerceIn(-1.0, 1.0))
        val k: Double
        // At the center itself c is 0 and c / sin(c) would be 0/0, so the scale is set to 1.
        if (abs(c) < epsilon) {
            k = 1.0
        } else {
            k = c / sin(c)
        }
        val x = (cd * slat - sd * clat * csLon_eLon) * k * CONSTANTS_RADIUS_OF_EARTH
        val y = k * clat * sin(sLon_eLon) * CONSTANTS_RADIUS_OF_EARTH
        return Pair(x, y)
    }

    /**
     * 转换Local tangent平面坐标 转换为 geographic地理坐标
     * @param x 北
     * @param y 东
     * @param center lat,lng 起始点所设置的原点
     * @return geographic地理坐标
     */
    fun convertNedToGeo(x: Double, y: Double, z: Double, center: LatLng): LatLng {
        // Inverse of convertGeoToNed on the same radius: x and y become angles, and c is the
        // angular distance from center; z is not used.
        val x_rad = x / CONSTANTS_RADIUS_OF_EARTH
        val y_rad = y / CONSTANTS_RADIUS_OF_EARTH
        val c = sqrt(x_rad * x_rad + y_rad * y_rad)
        val sin_c = sin(c)
        val cos_c = cos(c)
        val lat_rad = center.latitude * M_DEG_TO_RAD
        val lon_rad = center.longitude * M_DEG_TO_RAD
        val slat = sin(lat_rad)
        val clat = cos(lat_rad)
        // At zero distance both formulas would divide by c, so center is returned as is.
        val lat = if (abs(c) > epsilon) {
            asin(cos_c * slat + (x_rad * sin_c * clat) / c)
        } else {
            lat_rad
        }
        val lon =
            if (abs(c) > epsilon) lon_rad + atan2(y_rad * sin_c, c * clat * cos_c - x_rad * slat * sin_c) else lon_rad
        // This method does not wrap longitude back into −180..180 itself.
        return LatLng(lat * M_RAD_TO_DEG, lon * M_RAD_TO_DEG)
    }

    /**
     * True when both waypoints have a map2D whose latitude and longitude each differ by under
     * 0.000005 degrees, about 0.56 m of latitude; a missing map2D gives false. The inner abs calls
     * take Double, so they resolve to kotlin.math.abs rather than to this method.
     */
    fun abs(point1: MissionWayPoint, point2: MissionWayPoint): Boolean {
        return if (point1.map2D != null && point2.map2D != null) {
            abs(point1.map2D!!.latitude - point2.map2D!!.latitude) < 0.000005 && abs(point1.map2D!!.longitude - point2.map2D!!.longitude) < 0.000005
        } else {
            false
        }
    }
}
