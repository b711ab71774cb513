package com.jalrivio.pro.map

import com.amap.api.maps.model.LatLng
import java.util.LinkedList

/**
 * Each call returns a new empty list, so callers never share one.
 */
internal object FlyTrackPointQueueFactory : () -> LinkedList<LatLng> {
    override fun invoke(): LinkedList<LatLng> {
        return LinkedList()
    }
}
