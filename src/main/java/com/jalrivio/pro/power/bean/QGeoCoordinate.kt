/*
 * Pairs an optional map LatLng with an optional altitude; toString prints both, or null.
 */
package com.jalrivio.pro.power.bean

import com.amap.api.maps.model.LatLng

class QGeoCoordinate {
    var latLng : LatLng? = null
    var altitude : Double? = null
    override fun toString(): String {
        return "QGeoCoordinate(lat=${latLng?.latitude},longitude=${latLng?.longitude} altitude=$altitude)"
    }
}
