/*
 * Builds AMap marker options whose icons are drawn from an inflated waypoint layout, and keeps the
 * waypoint markers currently placed on the given map. getOverlayBitmap sets the label text and
 * picks a drawable from a type code. The home, land, take-off and numbered-waypoint helpers all
 * pass through getOverlayBitmap and then the three-argument getMarkerOptions. refreshMark calls
 * clearMark before adding markers, so markerListMap holds only the markers from the latest
 * refresh. setMarkerDrag changes the draggable flag on those same markers.
 */
package com.jalrivio.pro.map

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.jalrivio.pro.App
import com.jalrivio.pro.R
import com.jalrivio.pro.ui.listener.MapActionListener
import java.util.LinkedHashMap
import java.util.LinkedList

class BaseMapAction(var mAMap: AMap) : MapActionListener<AMap> {

    private var markerLatLngMap: LinkedHashMap<Int, LinkedList<LatLng>> = linkedMapOf()

    /**
     * Markers added by refreshMark, in the order of their points; clearMark removes each one from
     * the map and then empties the list.
     */
    private var markerListMap: LinkedList<Marker> = LinkedList<Marker>()

    /**
     * Public variant that always makes the marker draggable; otherwise it matches the private
     * overload. The anchor (0.5, 0.5) centres the icon on the point, and the z-index is 4.
     */
    fun getMarkerOptions(latLng: LatLng, bitmapDescriptor: BitmapDescriptor): MarkerOptions {
        val options = MarkerOptions()
        options.anchor(0.5f, 0.5f)
        options.draggable(true)
        options.position(latLng)
        options.icon(bitmapDescriptor)
        options.zIndex(4f)
        return options
    }

    companion object {

        /**
         * Type codes read by getOverlayBitmap; any other value, such as the 0 used for numbered
         * waypoints, selects the default waypoint background.
         */
        const val MP_HOME = 208
        const val MP_LAND = 209
        const val MP_SELECT = 210
        const val MP_TAKE_FLY = 211
    }

    private fun getHomeMarkerOptions(latLng: LatLng): MarkerOptions {
        // Home marker with an empty label; it cannot be dragged.
        return getMarkerOptions(latLng, getOverlayBitmap(MP_HOME, ""), false)
    }

    private fun getWayMarkerOptions(latLng: LatLng, text: String, drag: Boolean): MarkerOptions {
        return getMarkerOptions(latLng, getOverlayBitmap(0, text), drag)
    }

    private fun getLandMarkerOptions(latLng: LatLng): MarkerOptions {
        // Land marker labelled "L"; it cannot be dragged.
        return getMarkerOptions(latLng, getOverlayBitmap(MP_LAND, "L"), false)
    }

    private fun getTakeFlyMarkerOptions(latLng: LatLng, text: String): MarkerOptions {
        return getMarkerOptions(latLng, getOverlayBitmap(MP_TAKE_FLY, text), false)
    }

    private fun getMarkerOptions(latLng: LatLng, bitmapDescriptor: BitmapDescriptor, drag: Boolean): MarkerOptions {
        val options = MarkerOptions()
        options.anchor(0.5f, 0.5f)
        options.draggable(drag)
        options.position(latLng)
        options.icon(bitmapDescriptor)
        options.zIndex(4f)
        return options
    }

    private fun getOverlayBitmap(type: Int, text: String): BitmapDescriptor {
        // A fresh view is inflated with the application context on every call, so each marker gets
        // its own rendered icon.
        val inflate = View.inflate(App.instance, R.layout.map_waypoint_view, null)
        val tvMark = inflate.findViewById<TextView>(R.id.tv_mark)
        tvMark.text = text
        val ivMark = inflate.findViewById<ImageView>(R.id.iv_mark)
        ivMark.setImageResource(when (type) {
            MP_HOME -> {
                R.drawable.map_drone_home_icon
            }

            MP_LAND -> {
                R.drawable.map_waypoint_land
            }

            MP_TAKE_FLY -> {
                R.drawable.map_waypoint_land
            }

            MP_SELECT -> {
                R.drawable.map_waypoint_select_bg
            }

            else -> R.drawable.map_waypoint_bg
        })
        // The inflated view, with its text and image already set, is rendered into the descriptor
        // returned here.
        return BitmapDescriptorFactory.fromView(inflate)
    }

    /**
     * 重新加载航点的标志
     *
     * @param latLngs
     */
    private fun refreshMark(start: Int, latLngs: LinkedList<LatLng>?, drag: Boolean) {
        // Old markers are removed first, so repeated refreshes never stack duplicate markers.
        clearMark()
        if (latLngs != null) {
            // Labels count from start, while the marker object keeps the zero-based index. For
            // example, with start = 1 and three points, the labels are 1, 2 and 3 and the objects
            // are 0, 1 and 2.
            latLngs.forEachIndexed { index, latLng ->
                val wayMarker = mAMap.addMarker(getWayMarkerOptions(latLng, (index + start).toString(), drag))
                wayMarker.`object` = index
                markerListMap.add(wayMarker)
            }
        }
    }

    /**
     * 地图上清除航点的标记
     */
    private fun clearMark() {
        if (markerListMap != null) {
            for (marker in markerListMap) {
                marker.remove()
            }
            // Emptied after removal so that later refreshes and setMarkerDrag do not touch markers
            // already taken off the map.
            markerListMap.clear()
        }
    }

    /**
     * 设置标记可拖动
     */
    private fun setMarkerDrag(drag: Boolean) {
        if (markerListMap != null) {
            for (marker in markerListMap) {
                marker.isDraggable = drag
            }
        }
    }

}
