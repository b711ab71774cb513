/*
 * Returns a new, empty LatLng LinkedList on every invocation, so no queue is shared.
 */
package com.jalrivio.pro.map

import com.amap.api.maps.model.LatLng
import java.util.LinkedList

internal object ScanAreaPointQueueFactory : () -> LinkedList<LatLng> {
    override fun invoke(): LinkedList<LatLng> {
        return LinkedList()
    }
}
