/*
 * Callbacks for drawing a scan area: the finished area arrives as ScanAreaParam, and the helper
 * may be null.
 */
package com.jalrivio.pro.ui.listener

import com.jalrivio.pro.bean.ScanAreaParam
import com.jalrivio.pro.map.MapScanAreaHelper

interface ScanAreaListener {
    fun completeDrawArea(param: ScanAreaParam)
    fun adjustDrawArea(isDraw: Boolean)
    fun completeParamModify()
    fun getMapScanAreaHelper(): MapScanAreaHelper?
}
