/*
 * Holds a mutable latitude/longitude pair with data-class equality and copy.
 */
package com.jalrivio.pro.bean

data class LatLng(
    var lat: Double,
    var lng: Double,
)
